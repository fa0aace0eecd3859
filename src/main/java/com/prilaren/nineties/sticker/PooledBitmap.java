/*
 * Wraps a Bitmap together with a set of integer reference ids, and reuses wrapper objects through
 * a static free list. obtain takes the last pooled wrapper or makes a new one, then attaches the
 * bitmap. release, or removing the last reference, recycles the bitmap, clears it and returns the
 * wrapper to the pool.
 */
package com.prilaren.nineties.sticker;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PooledBitmap {
    /**
     * Free list shared by every thread; all access locks on the list itself.
     */
    private static final List<PooledBitmap> POOL = new ArrayList<>();

    public String key;
    private Bitmap bitmap;
    /**
     * Plain HashSet, changed outside the POOL lock.
     */
    private Set<Integer> refs = new HashSet<>();

    // The constructor is private
    private PooledBitmap() {}

    // This is the only way to get an instance of PooledBitmap
    public static PooledBitmap obtain(Bitmap bitmap) {
        PooledBitmap re;
        synchronized (POOL) {
            if (POOL.size() > 0) {
                // Takes from the end of the list so the removal shifts no elements.
                re = POOL.get(POOL.size() - 1);
                POOL.remove(POOL.size() - 1);
            } else {
                re = new PooledBitmap();
            }
            re.bitmap = bitmap;
            return re;
        }
    }

    public void release() {
        // Clear all references and recycle the bitmap
        if (refs.size() > 0) {
            refs.clear();
        }
        if (null != bitmap && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        bitmap = null;
        // Add the object back to POOL if not exists
        synchronized (POOL) {
            // The contains check keeps a wrapper from being pooled twice when both release and
            // removeRef empty it.
            if (!POOL.contains(this)) {
                POOL.add(this);
            }
        }
    }

    public void addRef(Integer na) {
        refs.add(na);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void removeRef(Integer na) {
        refs.remove(na);
        // Also triggers when the set is already empty and the id was never added.
        if (refs.size() == 0) {
            if (null != bitmap && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            bitmap = null;
            synchronized (POOL) {
                if (!POOL.contains(this)) {
                    POOL.add(this);
                }
            }
        }
    }
}
