/*
 * The kinds of timeline attachment, stored in Attachment.type.
 */
package com.prilaren.nineties.attachment;

public enum AttachmentType {
    ATTACHMENT_STICKER,
    ATTACHMENT_SOUND,
    ;
}
