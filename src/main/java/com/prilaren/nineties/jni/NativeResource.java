/*
 * Two-call contract for native objects: create a handle, and destroy one by handle.
 */
package com.prilaren.nineties.jni;

public interface NativeResource {

    long nativeInit();

    void nativeDestroy(long obj);
}
