/*
 * The base timeline item, with an id, a type, a start and a duration. The end is derived and left
 * out of JSON. Ids come from a static set shared by all instances, which addAttachment and
 * removeAttachment reserve and release.
 */
package com.prilaren.nineties.attachment.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.prilaren.nineties.attachment.AttachmentType;

import java.util.HashSet;
import java.util.Set;

public abstract class Attachment {
    private static Set<Integer> usedIds = new HashSet<>();

    public Integer attachId;
    public AttachmentType type;
    private long start;
    private long duration;
    @JsonIgnore
    private long end;

    public Attachment() {
    }

    /**
     * Returns the lowest positive id not in use and reserves it. Example: used {1, 2, 4} gives 3.
     */
    public static int nextId() {
        int id = 1;
        while (usedIds.contains(id)) {
            id++;
        }
        usedIds.add(id);
        return id;
    }

    public static void reserveId(Integer id) {
        usedIds.add(id);
    }

    public static void releaseId(Integer id) {
        usedIds.remove(id);
    }

    public void setStart(long start) {
        this.start = start;
        // The end is recomputed on both setters, so it always equals start + duration.
        this.end = this.start + this.duration;
    }

    public long getStart() {
        return start;
    }

    public void setDuration(long duration) {
        this.duration = duration;
        this.end = this.start + this.duration;
    }

    public long getDuration() {
        return duration;
    }
}
