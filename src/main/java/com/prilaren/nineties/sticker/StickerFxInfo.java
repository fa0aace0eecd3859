/*
 * Sticker attachment whose type defaults to FX. It adds an image path, a label and an id, plus an
 * ordered list of frame paths that Jackson leaves out of JSON.
 */
package com.prilaren.nineties.sticker;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.prilaren.nineties.attachment.StickerType;
import com.prilaren.nineties.attachment.model.StickerAttachment;

import java.util.List;

public class StickerFxInfo extends StickerAttachment {
    public String imagePath;
    @JsonIgnore
    public List<String> frames; // fx动画图片路径
    public String label;
    /** Which sticker of the path view it is. */
    public int id;

    public StickerFxInfo() {
        stickerType = StickerType.STICKER_FX;
    }
}
