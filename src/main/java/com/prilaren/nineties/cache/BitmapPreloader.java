/*
 * Keeps a cache of downscaled frame bitmaps for animated stickers, keyed by file path and
 * reference-counted by sticker id, plus a background thread that keeps the frames near each
 * sticker's current frame loaded. Callers register a sticker's frame list with setFrameList, call
 * start, and then enqueue a request whenever the frame changes. The worker drains those requests,
 * acquiring nearby frames and releasing slightly farther ones under the sticker's id. Nested locks
 * are taken in the order frameListMap, bitmapCache, then a single PooledBitmap.
 */
package com.prilaren.nineties.cache;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.text.TextUtils;

import com.prilaren.nineties.sticker.FxFrameRequest;
import com.prilaren.nineties.sticker.PooledBitmap;
import com.prilaren.utils.EncryptShaderUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BitmapPreloader implements Runnable {

    private static BitmapPreloader instance = new BitmapPreloader();

    /**
     * volatile because stop clears it from another thread while the worker polls it.
     */
    private volatile boolean running = false;

    /**
     * isCurrentWorker compares against this, so a thread left from an earlier start/stop cycle
     * leaves its loops once a newer worker replaces it.
     */
    private volatile Thread worker;

    private final Map<String, PooledBitmap> bitmapCache;
    /**
     * FIFO of pending requests, with at most one per stickerId because enqueue merges duplicates;
     * also the monitor the worker waits on.
     */
    private final List<FxFrameRequest> taskQueue;
    /**
     * The worker compares the stored list by reference to detect a list that was replaced or
     * removed after the request was enqueued.
     */
    private final Map<Integer, List> frameListMap;

    private BitmapPreloader() {
        bitmapCache = new HashMap<>();
        taskQueue = new ArrayList<>();
        frameListMap = new HashMap<>();
    }

    public static BitmapPreloader getInstance() {
        return instance;
    }

    /**
     * Lookup only: no reference is added, so another sticker's release can drop the entry at any
     * time.
     */
    public PooledBitmap getCachedBitmap(String filePath) {
        if (filePath == null) {
            return null;
        }
        synchronized (bitmapCache) {
            return bitmapCache.get(filePath);
        }
    }

    public void releaseBitmap(int id, String path) {
        synchronized (bitmapCache) {
            PooledBitmap bitmap = bitmapCache.get(path);
            if (bitmap == null) {
                // 缓存区不存在的图片
                return;
            }
            synchronized (bitmap) {
                // 从pooledBitmap中移除对应的id
                bitmap.removeRef(id);
                if (bitmap.getBitmap() == null) {
                    // 如果pooledBitmap已经被回收, 从bitmapCache中移除对应的缓存
                    bitmapCache.remove(path);
                }
            }
        }
    }

    /**
     * A request still queued for the same sticker is overwritten in place with copyFrom, so only
     * the newest position is processed; otherwise the task is appended and a waiting worker is
     * woken.
     */
    public void enqueue(FxFrameRequest task) {
        synchronized (taskQueue) {
            for (FxFrameRequest request : taskQueue) {
                if (request.stickerId == task.stickerId) {
                    synchronized (request) {
                        request.copyFrom(task);
                        return;
                    }
                }
            }
            taskQueue.add(task);
            taskQueue.notify();
        }
    }

    public void setFrameList(Integer stickerId, List<String> frames) {
        synchronized (frameListMap) {
            if (frames == null) {
                frameListMap.remove(stickerId);
            } else {
                frameListMap.put(stickerId, frames);
            }
        }
    }

    public Bitmap loadScaledBitmap(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        path = EffectResourceManager.getInstance().getFrameFile(path).getPath();
        Bitmap bitmap = EncryptShaderUtil.instance.getImageFromFullPath(path);
        if (bitmap == null) {
            return null;
        }

        float max = 480f;
        // srcMax holds the shorter side; only images whose shorter side exceeds 480 are scaled,
        // keeping aspect ratio, e.g. 1080x1920 gets ratio 480/1080, about 480x853.
        float srcMax = Math.min(bitmap.getWidth(), bitmap.getHeight());
        if (srcMax > max) {
            float ratio = max / srcMax;
            Matrix matrix = new Matrix();
            matrix.setScale(ratio, ratio);
            Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0,
                bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            bitmap.recycle();
            bitmap = scaledBitmap;
        }
        return bitmap;
    }

    /**
     * Returns the cached entry with id added as a holder, or decodes and caches a new one; null
     * when decoding fails.
     */
    public PooledBitmap acquireBitmap(int id, String path) {
        PooledBitmap pooledBitmap;
        synchronized (bitmapCache) {
            pooledBitmap = bitmapCache.get(path);
            if (pooledBitmap != null) {
                synchronized (pooledBitmap) {
                    pooledBitmap.addRef(id);
                }
                return pooledBitmap;
            }
        }
        // Decoding runs outside the bitmapCache lock so other cache users are not blocked during
        // file I/O.
        Bitmap bitmap = loadScaledBitmap(path);
        if (bitmap != null) {
            pooledBitmap = PooledBitmap.obtain(bitmap);
            pooledBitmap.addRef(id);
            pooledBitmap.key = path;
            synchronized (bitmapCache) {
                bitmapCache.put(path, pooledBitmap);
            }
            return pooledBitmap;
        }
        return null;
    }

    /**
     * running is set before the thread starts so its first isCurrentWorker check passes;
     * synchronized so concurrent calls start one worker.
     */
    public synchronized void start() {
        if (running) {
            return;
        }
        worker = new Thread(this);
        running = true;
        worker.start();
    }

    private boolean isCurrentWorker() {
        return running && worker == Thread.currentThread();
    }

    /**
     * Same per-frame release as releaseBitmap, done under one bitmapCache lock; null or empty
     * lists return without calling gc.
     */
    public void releaseFrames(Integer stickerId, List<String> frames) {
        if (frames == null || frames.size() == 0) {
            return;
        }
        synchronized (bitmapCache) {
            for (String frame : frames) {
                PooledBitmap bitmap = bitmapCache.get(frame);
                if (bitmap == null) {
                    // 缓存区不存在的图片
                    continue;
                }
                synchronized (bitmap) {
                    // 从pooledBitmap中移除对应的id
                    bitmap.removeRef(stickerId);
                    if (bitmap.getBitmap() == null) {
                        // 从缓存区移除已经不再需要它的图片
                        bitmapCache.remove(frame);
                    }
                }
            }
        }
        // 完成清空操作之后, gc
        System.gc();
    }

    /**
     * Notifying taskQueue wakes a waiting worker so it sees running false and exits; every cached
     * bitmap is then released and the cache emptied, whatever references remain.
     */
    public void stop() {
        running = false;

        synchronized (taskQueue) {
            taskQueue.notifyAll();
        }

        synchronized (bitmapCache) {
            for (PooledBitmap pooledBitmap : bitmapCache.values()) {
                pooledBitmap.release();
            }
            bitmapCache.clear();
        }

        System.gc();
    }

    @Override
    public void run() {
        // Waits while the queue is empty; an interrupt is only logged and the loop re-checks
        // isCurrentWorker.
        while (isCurrentWorker()) {
            synchronized (taskQueue) {
                if (taskQueue.size() == 0) {
                    try {
                        taskQueue.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            while (isCurrentWorker()) {
                FxFrameRequest task = null;
                synchronized (taskQueue) {
                    if (taskQueue.size() > 0) {
                        task = taskQueue.get(0);
                        taskQueue.remove(0);
                    }
                }
                if (task == null) {
                    break;
                }

                List<String> strList = task.frames;

                int fIndex;
                // frameIndex is read under the request's lock because enqueue may be overwriting
                // it with copyFrom at the same moment.
                synchronized (task) {
                    fIndex = task.frameIndex;
                }
                // Indices wrap modulo the list size, so task.frames must be non-empty; the load
                // range runs from prevIndex to nextIndex, wrapping past the end.
                final int prevIndex = (fIndex - 1 + strList.size()) % strList.size(); // 上一帧
                final int nextIndex = (fIndex + 2) % strList.size(); // 后两帧

                // Lists over 10 frames use an outer window of 5 back and 5 ahead, others 4 back
                // and 3 ahead; allFrames holds when that window plus the current frame covers the
                // list, i.e. 8 frames or fewer (4+3+1 = 8).
                final int offset1 = strList.size() > 10 ? 5 : 4;
                final boolean allFrames = offset1 + (strList.size() > 10 ? 5 : 3) + 1 >= strList.size();
                final int beginIndex1 = (fIndex - offset1 + strList.size()) % strList.size(); // 上offset
                final int endIndex1 = (fIndex + (strList.size() > 10 ? 5 : 3)) % strList.size(); // 下offset
                // 在beginIndex1~endIndex1范围内的帧: 处于prevIndex~nextIndex的加载, 其余释放

                int index = 0;
                for (String str : strList) {
                    if (isCurrentWorker()) {
                        synchronized (frameListMap) {
                            // Abandons this request once the sticker's registered list is no
                            // longer this same list object.
                            if (frameListMap.get(task.stickerId) != strList) {
                                break;
                            }
                            // Example with 20 frames at index 0: load range 19..2 and outer window
                            // 15..5 both wrap, so frames 19, 0, 1, 2 are acquired, 15-18 and 3-5
                            // released, and 6-14 left as they are.
                            if (allFrames || (beginIndex1 > endIndex1 && (index >= beginIndex1 || index <= endIndex1))
                                    || (beginIndex1 < endIndex1 && index >= beginIndex1 && index <= endIndex1)) {
                                if ((prevIndex >= nextIndex && (index >= prevIndex || index <= nextIndex))
                                        || (prevIndex < nextIndex && index >= prevIndex && index <= nextIndex)) {
                                    acquireBitmap(task.stickerId, str);
                                } else {
                                    releaseBitmap(task.stickerId, str);
                                }
                            }
                            index++;
                        }
                    } else {
                        break;
                    }
                }
            }
        }
    }
}
