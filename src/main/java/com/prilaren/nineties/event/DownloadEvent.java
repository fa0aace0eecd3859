/*
 * Pairs a download's target object with an untyped extra value, both public.
 */
package com.prilaren.nineties.event;

public class DownloadEvent {
    public Object target;
    public Object extra;

    public DownloadEvent(Object target, Object extra) {
        this.target = target;
        this.extra = extra;
    }
}
