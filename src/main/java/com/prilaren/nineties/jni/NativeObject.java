/*
 * Owns one native handle, which nativeInit creates during construction. release destroys it once
 * and sets it to 0, and subclasses check that value before each native call.
 */
package com.prilaren.nineties.jni;

public abstract class NativeObject implements NativeResource {
    protected long handle;
    protected NativeObject() {
        handle = nativeInit();
    }

    public void release() {
        if (handle == 0) {
            return;
        }
        nativeDestroy(handle);
        handle = 0;
    }
}
