/*
 * Receives one asynchronously produced value; the crash record manager calls it from its worker
 * thread.
 */
package com.prilaren.crash;

public interface ResultCallback<T> {
    void onResult(T result);
}
