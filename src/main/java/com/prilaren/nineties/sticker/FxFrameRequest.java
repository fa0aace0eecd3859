/*
 * Carries one frame-preload job: a sticker id, the shared list of frame paths, the index of the
 * frame to fetch and a loop flag; copyFrom copies every field by reference.
 */
package com.prilaren.nineties.sticker;

import java.util.List;

public class FxFrameRequest {
    public int stickerId;
    public List<String> frames;
    public int frameIndex;
    public boolean loop = true;

    public FxFrameRequest() {}
    public FxFrameRequest(int id, List<String> frames, int index) {
        stickerId = id;
        this.frames = frames;
        frameIndex = index;
    }

    public void copyFrom(FxFrameRequest src) {
        stickerId = src.stickerId;
        frames = src.frames;
        frameIndex = src.frameIndex;
        loop = src.loop;
    }
}
