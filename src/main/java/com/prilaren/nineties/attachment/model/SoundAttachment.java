/*
 * A sound clip on the timeline with a source, a volume and a playback speed. Volume and speed
 * default to 1.
 */
package com.prilaren.nineties.attachment.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.prilaren.nineties.attachment.AttachmentType;

public class SoundAttachment extends Attachment {
    public int soundIndex;
    public boolean locked;
    public boolean hidden;
    @JsonIgnore
    public Integer groupId;

    public String title; // 素材名
    public String path;
    public long sourceLength;

    public float volume;
    public float speed; // 播放速度

    public SoundAttachment() {
        super();
        this.type = AttachmentType.ATTACHMENT_SOUND;
        volume = 1f;
        speed = 1f;
    }

    @Override
    public long getDuration() {
        // Divides the stored duration by the speed. Example: a stored 4000 at speed 2 gives 2000.
        return (long) (super.getDuration() / speed);
    }
}
