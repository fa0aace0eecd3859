/*
 * Converts between attachment time and timeline pixels, and gives the timeline width.
 */
package com.prilaren.nineties.attachment;

public interface TimeScale {
    int timeToPixel(long time);

    long pixelToTime(int pixel);

    int getTimelineWidth();
}
