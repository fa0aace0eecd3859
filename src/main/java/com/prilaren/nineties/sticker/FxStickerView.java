/*
 * Shows a sticker either as a static image or as an animation built from frame paths whose bitmaps
 * come from a shared preloader cache. Callers pass data with setSticker, then use setStickerAnim
 * to start or stop playback. While playing, a background loop renders about every 40 ms:
 * renderFrame copies the cached frame into a view-owned buffer under a lock, and onDraw scales
 * that buffer into the view with its aspect ratio kept. setCurrentTime jumps to the frame for a
 * timestamp instead. start and stop register and unregister the frame list with the preloader.
 */
package com.prilaren.nineties.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.Log;

import androidx.appcompat.widget.AppCompatImageView;

import com.prilaren.nineties.util.BitmapUtil;
import com.prilaren.nineties.attachment.StickerType;
import com.prilaren.nineties.cache.BitmapPreloader;
import com.prilaren.nineties.util.LayoutUtil;
import com.prilaren.nineties.util.TaskExecutor;

public class FxStickerView extends AppCompatImageView implements Runnable {
    /**
     * Set by the first setSticker call; later calls overwrite its fields rather than replacing the
     * object.
     */
    private StickerFxInfo sticker;
    /**
     * Volatile because the UI thread writes it in stop and on detach, while the background loop
     * reads it.
     */
    private volatile boolean running = false;
    /**
     * Changed by both the background loop and setCurrentTime.
     */
    private int frameIndex;
    /**
     * Holds the size of the last copied frame; onDraw takes its aspect ratio from it.
     */
    private Rect srcRect = new Rect();
    private Rect dstRect = new Rect();
    /**
     * View-owned copy of the current frame, guarded by lock and rebuilt when the frame size
     * changes.
     */
    private Bitmap frameBitmap;
    private Canvas frameCanvas;
    private Bitmap staticBitmap;
    /**
     * Keeps the render thread's writes to frameBitmap and frameCanvas apart from reads in onDraw
     * and release on detach.
     */
    private final Object lock = new Object();

    public FxStickerView(Context context) {
        super(context);
    }

    /**
     * 返回是否成功渲染
     */
    private boolean renderFrame() throws NullPointerException {
        if (sticker.frames == null || sticker.frames.size() == 0) {
            return false;
        }

        // 越界保护
        frameIndex = Math.max(0, Math.min(sticker.frames.size() - 1, frameIndex));

        String path = sticker.frames.get(frameIndex);
        PooledBitmap bitmap = BitmapPreloader.getInstance().getCachedBitmap(path);
        // 动画帧预加载
        requestFrame();
        if (bitmap == null) {
            return false;
        }
        synchronized (lock) {
            // 实际绘制前更新绘图目标的引用，保证绘制时目标不为空
            synchronized (bitmap) {
                Bitmap b = bitmap.getBitmap();
                if (b == null || b.isRecycled()) {
                    return false;
                }
                // Frames of the same size reuse the buffer and canvas; only a first frame or a
                // size change allocates new ones.
                if (null == frameBitmap || frameBitmap.getWidth() != b.getWidth() || frameBitmap.getHeight() != b.getHeight()) {
                    // 重建绘图帧
                    if (null != frameBitmap && !frameBitmap.isRecycled()) {
                        frameBitmap.recycle();
                    }
                    srcRect.set(0, 0, b.getWidth(), b.getHeight());
                    frameBitmap = Bitmap.createBitmap(srcRect.width(), srcRect.height(), Bitmap.Config.ARGB_8888);
                    frameCanvas = new Canvas(frameBitmap);
                }
                // Clears to transparent first, so transparent pixels of this frame do not show the
                // previous frame.
                frameCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                try {
                    frameCanvas.drawBitmap(b, 0, 0, null);
                } catch (Exception e) {
                    /* 忽略位图绘制异常 */
                }
            }
        }
        // 触发绘制
        postInvalidate();
        return true;
    }

    private void requestFrame() {
        // Wraps to the first frame: with 10 frames, index 9 queues index 0.
        int frame = (frameIndex + 1) % sticker.frames.size();
        BitmapPreloader.getInstance().enqueue(new FxFrameRequest(sticker.attachId, sticker.frames, frame));
    }

    /**
     * Does nothing if already running, if there is no sticker or frame list, or if the sticker is
     * not an FX type; otherwise restarts at frame 0.
     */
    public void start() {
        if (running || null == sticker || sticker.frames == null || sticker.stickerType != StickerType.STICKER_FX) {
            return;
        }
        running = true;
        frameIndex = 0;
        BitmapPreloader.getInstance().setFrameList(sticker.attachId, sticker.frames);
        TaskExecutor.execute(this);
    }

    /**
     * The loop sees running as false after its current sleep and exits.
     */
    public void stop() {
        if (!running)
            return;
        running = false;
        BitmapPreloader.getInstance().setFrameList(sticker.attachId, null);
        if (null == sticker || sticker.frames == null) {
            return;
        }
        BitmapPreloader.getInstance().releaseFrames(sticker.attachId, sticker.frames);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Decodes the static image again only if it was recycled, as onDetachedFromWindow does.
        if (null != sticker && sticker.stickerType != StickerType.STICKER_FX
                && null != staticBitmap && staticBitmap.isRecycled()) {
            staticBitmap = BitmapUtil.decodeSampled(sticker.imagePath, 480, 480);
            setImageBitmap(staticBitmap);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Ends the loop; because running is now false, a later start() can launch a new one.
        running = false;
        // 简单的释放资源
        synchronized (lock) {
            if (null != frameBitmap && !frameBitmap.isRecycled()) {
                frameBitmap.recycle();
            }
            frameBitmap = null;
        }
        if (null != staticBitmap && !staticBitmap.isRecycled()) {
            staticBitmap.recycle();
        }
        if (null != sticker) {
            BitmapPreloader.getInstance().releaseFrames(sticker.attachId, sticker.frames);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (null != sticker && sticker.stickerType != StickerType.STICKER_FX) {
            try {
                super.onDraw(canvas);
            } catch (Exception err) {
                Log.e("FxStickerView", "drawBitmap异常");
            }
            return;
        }
        // 绘制当前动画帧
        LayoutUtil.FloatRect fit = LayoutUtil.fitRectInside(getWidth(), getHeight(), (float) srcRect.width() / srcRect.height());
        dstRect.set((int) fit.x, (int) fit.y, (int) (fit.x + fit.width), (int) (fit.y + fit.height));
        synchronized (lock) {
            if (frameBitmap != null) {
                try {
                    canvas.drawBitmap(frameBitmap, srcRect, dstRect, null);
                } catch (Exception err) {
                    Log.e("FxStickerView", "drawBitmap异常");
                }
            }
        }
    }

    @Override
    public void run() {
        while (running) {
            try {
                // With 40 ms between frames plus render time, playback is at most 25 frames per
                // second.
                Thread.sleep(40);
            } catch (InterruptedException ignored) {
                ignored.printStackTrace();
            }
            // Checked again after the sleep, so a stop during the sleep renders no extra frame.
            if (!running) { // 不运行时直接退出
                break;
            }
            try {
                if (renderFrame()) {
                    // 避免异常导致的帧数不一致
                    frameIndex = (frameIndex + 1) % sticker.frames.size();
                }
            } catch (NullPointerException ne){
                Log.e("FxStickerView", "redraw: 位图为空或释放了");
            }
        }
        Log.e("FxStickerView", "动画停止播放");
    }

    public void setCurrentTime(long time) {
        if (sticker == null || sticker.frames == null || sticker.frames.size() == 0) {
            return;
        }
        // Interval in microseconds (1,000,000 / 25 = 40,000), so time and getStart are in
        // microseconds. Example: an offset of 100,000 gives 2.5, rounds to 3, and with 10 frames
        // stays 3. An offset before the start gives a negative index, which renderFrame clamps to
        // 0.
        double frameTime = 1000000.0 / 25; // 25帧每秒的帧间隔
        double exactFrame = (time - sticker.getStart()) / frameTime;
        int adjustedFrameIndex = (int) Math.round(exactFrame);
        adjustedFrameIndex %= sticker.frames.size();
        if (frameIndex == adjustedFrameIndex) {
            return;
        }
        // Registers the frame list again because seeking can happen while the loop is not running.
        BitmapPreloader.getInstance().setFrameList(sticker.attachId, sticker.frames);
        frameIndex = adjustedFrameIndex;
        try {
            renderFrame();
        } catch (NullPointerException ne){
            Log.e("FxStickerView", "redraw: 位图为空或释放了");
        }
    }

    /**
     * Ignores null. On a second call the stored object keeps its attachId; the new frames are
     * registered under that id, the old frames are released, and type, frames and image path are
     * copied over. Playback is not started or stopped here.
     */
    public void setSticker(StickerFxInfo sticker) {
        synchronized (this) {
            if (sticker == null){
                return;
            }

            if (this.sticker == null) {
                this.sticker = sticker;
            }else {
                BitmapPreloader.getInstance().setFrameList(this.sticker.attachId, sticker.frames);
                if (this.sticker.frames != null) {
                    BitmapPreloader.getInstance().releaseFrames(this.sticker.attachId, this.sticker.frames);
                }
            }
            this.frameIndex = 0;
            this.sticker.stickerType = sticker.stickerType;
            this.sticker.frames = sticker.frames;
            this.sticker.imagePath = sticker.imagePath;
        }
    }

    /**
     * Requires setSticker first. An FX sticker with frames and showAnim starts playing; every
     * other case ends in stop(). A non-FX sticker also decodes its image, sampled to about
     * 480x480.
     */
    public void setStickerAnim(boolean showAnim) {
        synchronized (this) {
            if (sticker.stickerType == StickerType.STICKER_FX && showAnim &&
                    sticker.frames != null && sticker.frames.size() > 0) {
                start();
                return;
            } else if (sticker.stickerType != StickerType.STICKER_FX) {
                Bitmap bitmap = BitmapUtil.decodeSampled(sticker.imagePath, 480, 480);
                setImageBitmap(bitmap);
                // The old static bitmap is recycled only after setImageBitmap has switched the
                // view to the new one.
                if (staticBitmap != null && !staticBitmap.isRecycled()) {
                    staticBitmap.recycle();
                }
                staticBitmap = bitmap;
            }
            stop();
        }
    }
}
