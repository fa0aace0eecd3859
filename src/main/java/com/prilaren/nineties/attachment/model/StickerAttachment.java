/*
 * A sticker attachment, which gets the sticker type and a default duration of 6 * 1000000 time
 * units.
 */
package com.prilaren.nineties.attachment.model;

import com.prilaren.nineties.attachment.AttachmentType;
import com.prilaren.nineties.attachment.StickerType;

public class StickerAttachment extends Attachment {
    public StickerType stickerType;

    public StickerAttachment() {
        this.type = AttachmentType.ATTACHMENT_STICKER;
        this.setDuration(6 * 1000000L);
    }

}
