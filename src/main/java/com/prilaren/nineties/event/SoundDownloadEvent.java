/*
 * DownloadEvent subtype that adds no state; only its class distinguishes it.
 */
package com.prilaren.nineties.event;

public class SoundDownloadEvent extends DownloadEvent {
    public SoundDownloadEvent(Object target, Object extra) {
        super(target, extra);
    }
}
