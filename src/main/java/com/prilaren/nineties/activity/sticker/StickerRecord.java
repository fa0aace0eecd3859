package com.prilaren.nineties.activity.sticker;

import com.prilaren.nineties.widget.StickerView;

import java.util.ArrayList;
import java.util.List;

/**
 * One stroke of a sticker: its time range and the positions it passed through.
 */
public class StickerRecord {
    public int id;
    public long startTime;
    public long endTime;
    public String text;
    public StickerView view;
    public int layer;
    /** Colour of the sticker's range on the seek bar. */
    public int barColor;
    /**
     * Sampled in time order by recordPoint.
     */
    public List<TimedPoint> points = new ArrayList<>();
    public boolean visible;
}
