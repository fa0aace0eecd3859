/*
 * One sampled sticker position and the timeline time it was taken.
 */
package com.prilaren.nineties.activity.sticker;

/**
 * 时间戳点
 */
public class TimedPoint {
    public float x;
    public float y;
    public long time;
}
