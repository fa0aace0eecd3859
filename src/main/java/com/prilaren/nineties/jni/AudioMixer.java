/*
 * Native mixer for sound attachments. Each added sound gets an id from a static set shared by
 * every mixer instance, and the id is stored in the sound's groupId for later updates and removal.
 * Public times in microseconds go to native code in seconds. readFrame returns mixed bytes for a
 * given time; the exporter uses it to feed its audio track.
 */
package com.prilaren.nineties.jni;

import com.prilaren.nineties.attachment.model.SoundAttachment;

import java.util.HashSet;
import java.util.Set;

public class AudioMixer extends NativeObject {
    private static double timeScale = 1000000;
    /**
     * Ids currently in use, shared by all mixers; removing a sound releases its id for reuse.
     */
    private static Set<Integer> soundIds = new HashSet<>();

    /**
     * Returns the smallest positive id not in use and marks it taken; with ids 1, 2 and 4 in use
     * it returns 3.
     */
    public static int allocateId() {
        int id = 1;
        while (true) {
            if (!soundIds.contains(id)) {
                soundIds.add(id);
                break;
            }
            id++;
        }
        return id;
    }

    private static void releaseId(Integer id) {
        soundIds.remove(id);
    }

    public int addSound(SoundAttachment sound) {
        if (handle == 0) {
            return -1;
        }

        int id = allocateId();
        // On a negative native result the id is freed again and groupId is set to -1; otherwise
        // groupId holds the id.
        int res = nativeAddSound(handle, id, sound.path, sound.sourceLength / timeScale, sound.getStart() / timeScale, sound.getDuration() / timeScale, sound.volume, sound.speed, sound.locked, sound.hidden);
        if (res < 0) {
            releaseId(id);
            sound.groupId = -1;
        } else {
            sound.groupId = id;
        }
        return res;
    }

    public void removeSound(SoundAttachment sound) {
        if (handle == 0) {
            return;
        }
        // After removal the id may be handed out again, and groupId becomes -1.
        nativeDeleteSound(handle, sound.groupId);
        releaseId(sound.groupId);
        sound.groupId = -1;
    }

    public void updateSoundParam(SoundAttachment sound) {
        if (handle == 0) {
            return;
        }

        // Changes only volume and the locked and hidden flags; timing changes go through
        // updateSoundTime.
        nativeSetSoundParam(handle, sound.groupId, sound.volume, sound.locked, sound.hidden);
    }

    public void updateSoundTime(SoundAttachment sound) {
        if (handle == 0) {
            return;
        }

        nativeSetSoundTime(handle, sound.groupId, sound.sourceLength / timeScale, sound.getStart() / timeScale, sound.getDuration() / timeScale, sound.speed);
    }

    public void seekTo(long usec) {
        if (handle == 0) {
            return;
        }

        nativePreparePlay(handle, usec / timeScale);
    }

    public int getAudioCount() {
        if (handle == 0) {
            return 0;
        }

        return nativeGetAudioCount(handle);
    }

    /**
     * Returns null once the handle has been released.
     */
    public byte[] readFrame(long usec) {
        if (handle == 0) {
            return null;
        }

        return nativeReadFrame(handle, usec / timeScale);
    }

    private native int  nativeAddSound(long handle, int groupId, String path, double sourceLength, double start, double duration, float volume, float speed,  boolean locked, boolean hidden);

    private native void nativeDeleteSound(long handle, int groupId);

    private native void nativePreparePlay(long handle, double startUs);

    private native int  nativeGetAudioCount(long handle);

    private native byte[] nativeReadFrame(long handle, double usec);

    private native void nativeSetSoundParam(long handle, int groupId, float volume, boolean locked, boolean hidden);

    private native void nativeSetSoundTime(long handle, int groupId, double sourceLength, double start, double duration, float speed);

    @Override
    public native long nativeInit();

    @Override
    public native void nativeDestroy(long handle);
}
