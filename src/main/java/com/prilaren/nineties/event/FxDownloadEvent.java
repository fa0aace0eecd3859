/*
 * DownloadEvent subtype that adds no state; only its class distinguishes it.
 */
package com.prilaren.nineties.event;

public class FxDownloadEvent extends DownloadEvent {

    public FxDownloadEvent(Object target, Object extra) {
        super(target, extra);
    }
}
