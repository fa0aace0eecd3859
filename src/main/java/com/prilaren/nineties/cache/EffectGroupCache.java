/*
 * Caches one BlendFilter per integer key, so each key builds its filter once and later calls reuse
 * it. Every method synchronizes on the instance. preload() fills keys 0 to 18. release() calls
 * release() on each cached filter and empties the map, so the next getOrCreate builds new filters.
 */
package com.prilaren.nineties.cache;

import com.prilaren.nineties.filter.BlendFilter;

import java.util.HashMap;

public class EffectGroupCache {
    private HashMap<Integer, BlendFilter> cache = new HashMap<>();

    public BlendFilter getOrCreate(int effectHashCode) {
        synchronized (this) {
            BlendFilter blendFilter = cache.get(effectHashCode);
            if (blendFilter == null) {
                blendFilter = new BlendFilter(effectHashCode);
                cache.put(effectHashCode, blendFilter);
            }
            return blendFilter;
        }
    }

    public void preload() {
        synchronized (this) {
            // 预加载滤镜组
            for (int i = 0; i <= 18; i++) {
                if (!cache.containsKey(i)) {
                    cache.put(i, new BlendFilter(i));
                }
            }
        }
    }

    public void release() {
        synchronized (this) {
            for (BlendFilter blendFilter : cache.values()) {
                blendFilter.release();
            }
            cache.clear();
        }
    }
}
