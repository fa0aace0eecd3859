/*
 * The sticker variants a StickerAttachment can carry as its stickerType.
 */
package com.prilaren.nineties.attachment;

public enum StickerType {
    STICKER_TEXT,
    STICKER_COMIC_TEXT,
    STICKER_IMAGE,
    STICKER_CUSTOM_IMAGE,
    STICKER_FX, STICKER_VIDEO,
}
