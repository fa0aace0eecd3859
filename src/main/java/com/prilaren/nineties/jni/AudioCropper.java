/*
 * Wraps one native audio decoder opened on a file path. Public times are microseconds and are
 * divided by 1,000,000 before the native call, so 2,500,000 becomes 2.5. If the file cannot be
 * opened the handle is released, and after that each method returns 0 or null or does nothing.
 */
package com.prilaren.nineties.jni;

public class AudioCropper extends NativeObject {

    private static double timeScale = 1000000;

    /**
     * handle has already been created by the NativeObject constructor before this body runs.
     */
    public AudioCropper(String filePath) throws UnsatisfiedLinkError {
        if (nativeSetDataSource(handle, filePath) < 0) {
            release();
        }
    }

    public double getDuration() {
        if (handle == 0) {
            return 0;
        }

        return nativeGetDuration(handle);
    }

    public void seekTo(long usec) {
        if (handle == 0) {
            return;
        }

        nativePreparePlay(handle, usec / timeScale);
    }

    public short[] getPcmSamples(long startUs, long endUs, int samplesPer) {
        if (handle == 0) {
            return null;
        }

        return nativeGetPCMArray(handle, startUs / timeScale, endUs / timeScale, samplesPer);
    }

    public byte[] readFrame() {
        if (handle ==0) {
            return null;
        }
        
        return nativeReadFrame(handle);
    }

    private native int nativeSetDataSource(long handle, String filePath);

    private native double nativeGetDuration(long handle);

    private native void nativePreparePlay(long handle, double startUs);

    private native byte[] nativeReadFrame(long handle);

    private native short[] nativeGetPCMArray(long handle, double startUs, double endUs, int samplesPer);

    @Override
    public native long nativeInit();

    @Override
    public native void nativeDestroy(long handle);
}
