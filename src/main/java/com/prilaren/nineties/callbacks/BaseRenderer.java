/*
 * Runs an input texture through a chain of optional GL stages and returns the final texture. The
 * stages are a shader filter, a lookup filter, or a looping video merged by a sharpen blend, then
 * blend images, an overlay texture, a drawn view, a VHS pass and overlay views. Each stage renders
 * into the next of three rotating frame buffers. Every queue method wraps a private setter in the
 * abstract post, so configuration changes run on whatever thread the subclass posts to, and
 * renderFrame reads the resulting state. initResources needs a current EGL context before any
 * frame is rendered, and destroy marks the renderer released so that late blend-image loads and
 * mask processing stop.
 */
package com.prilaren.nineties.callbacks;

import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;
import android.view.Surface;
import android.view.View;

import com.prilaren.nineties.cache.EffectGroupCache;
import com.prilaren.nineties.cache.FilterFactory;
import com.prilaren.nineties.cache.TextureCache;
import com.prilaren.nineties.filter.BlendFilter;
import com.prilaren.nineties.filter.GlHelper;
import com.prilaren.nineties.filter.NormalFilter;
import com.prilaren.nineties.filter.StarFilter;
import com.prilaren.nineties.filter.VhsFilter;
import com.prilaren.nineties.gpuimage.GpuFilter;
import com.prilaren.nineties.gpuimage.filter.GlFilter;
import com.prilaren.nineties.decoder.LoopingVideoDecoder;
import com.prilaren.nineties.media.gl.FrameBuffer;
import com.prilaren.nineties.media.gl.GlExecutor;
import com.prilaren.nineties.media.gl.OesRenderer;
import com.prilaren.nineties.media.gl.OverlayRenderer;
import com.prilaren.nineties.model.BlendImage;
import com.prilaren.nineties.util.LayoutUtil;

import java.nio.FloatBuffer;
import java.util.List;

public abstract class BaseRenderer {

    private Object lock = new Object();

    /**
     * Six (x, y) pairs, the two triangles of a unit quad; setMeshSize repeats this pattern to fill
     * the vertex buffer.
     */
    protected static float[] defaultTexCoords = { 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f, 0.0f, 1.0f, 1.0f, 0.0f };
    protected String filterName = null;
    protected String lookupName = null;
    protected GpuFilter filter;
    protected GlFilter lookupFilter;
    private boolean maskEnabled;
    private boolean renderPending;
    private boolean released;
    /**
     * Number of quads in the mesh; setMeshSize writes it, and the vertex and texture-coordinate
     * buffers hold six vertices per quad.
     */
    protected volatile int meshSize;
    protected FloatBuffer defaultVertices = GlHelper.textureBuffer;
    protected FloatBuffer vertexBuffer, texCoordBuffer;
    protected float[] texCoordArray;
    /**
     * -1 means no texture; destroy deletes it only when it is set.
     */
    protected int tempTexture = -1;
    protected float intensity = 1f;

    protected View previewView;
    protected Surface previewSurface;
    protected SurfaceTexture previewTexture;
    /**
     * OES texture behind previewTexture; a view drawn into previewSurface lands here after
     * updateTexImage.
     */
    protected int previewOesTextureId = -1;

    private boolean drawView;

    private boolean drawOverlays;
    protected NormalFilter overlayFilter;
    protected OverlayRenderer oesFilter;
    protected View overlayView;
    protected SurfaceTexture overlayTexture;
    protected Surface overlaySurface;
    protected int overlayOesTextureId = -1;
    private VhsFilter vhsFilter;
    private float[] vhsParams;
    private boolean useVhs;
    /**
     * Full-frame coordinates by default; loadVideo replaces them with a buffer that crops the
     * video to the target's aspect ratio.
     */
    protected FloatBuffer cropTexCoords = GlHelper.textureBuffer;
    protected LoopingVideoDecoder videoDecoder;
    protected int videoTextureId = -1;
    protected float sharpness = 0.8f;
    protected OesRenderer passthroughFilter;
    protected BlendFilter sharpenFilter;
    protected volatile int overlayTextureId = -1;
    protected float overlayOpacity = 1f;
    /**
     * While this is not -1 and glHandler exists, prepareRender schedules processFrameIfReady from
     * each renderFrame call.
     */
    protected volatile int maskTextureId = -1;

    protected EffectGroupCache blendFilterFactory;
    protected List<BlendImage> blendImages;
    protected GlExecutor glHandler;
    protected int width;
    protected int height;
    protected boolean hasVideo;
    protected float contrast = 1f;
    protected float[] transformMatrix = new float[16];
    protected int videoWidth = 720;
    protected int videoHeight = 1280;
    protected BlendFilter blendFilter;

    private FrameBuffer scratchTarget;
    /**
     * Three buffers used in rotation, one per stage: each stage reads the buffer the previous
     * stage wrote and writes a different one.
     */
    protected FrameBuffer[] targets;
    protected FrameBuffer currentTarget;
    protected StarFilter frameCache;

    /**
     * Full setup, which creates SurfaceTextures and a GlExecutor from the current EGL context, so
     * call it on a thread with that context current.
     */
    public void init() {
        initResources(false);
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }

    /**
     * Like the other queue methods, this changes nothing until post runs the task; a subclass
     * whose post drops tasks silently ignores it.
     */
    public void queueMeshSize(int size) {
        post(() -> setMeshSize(size));
    }
    public void queueSurfaceSize(int width, int height) {
        post(() -> setPreviewBufferSize(width, height));
    }

    public void queueView(View view) {
        post(() -> bindView(view));
    }

    public abstract void post(Runnable runnable);

    public void queueLookupFilter(String name) {
        post(() -> setLookupFilter(name));
    }

    public void queueMaskTexture(String url, boolean inAssets) {
        post(() -> setMaskTexture(inAssets, url));
    }

    /**
     * The boolean is not passed on; ui becomes the new filter's intensity.
     */
    public void queueFilter(String name, boolean ignored, float ui) {
        post(() -> setFilter(name, ui));
    }

    /**
     * Deletes each loaded texture, skipping -1, then empties the list itself, so the caller's list
     * object ends up empty too.
     */
    protected void releaseBlendImages(List<BlendImage> blendImages) {
        if (blendImages == null) {
            return;
        }
        for (BlendImage blendImage : blendImages) {
            if (blendImage.textureId != -1) {
                GlHelper.deleteTexture(blendImage.textureId);
            }
        }
        blendImages.clear();
    }

    public void queueBlendImages(List<BlendImage> blendImages, boolean inAssets) {
        queueBlendImagesFlag(blendImages, inAssets, true);
    }

    /**
     * dropLast selects whether applyBlendImages loads the textures through glHandler or on the
     * thread that runs post.
     */
    public void queueBlendImagesFlag(List<BlendImage> blendImages, boolean inAssets, boolean dropLast) {
        post(() -> applyBlendImages(blendImages, dropLast, inAssets));
    }

    /**
     * With headless true, only the frame buffers and the three draw filters are created. bindView,
     * loadBlendImages and the video stage then have no SurfaceTexture, cache or video texture to
     * use. The SurfaceTextures take the width and height set at this moment.
     */
    protected void initResources(boolean headless) {
        targets = new FrameBuffer[3];
        for (int i = 0; i < targets.length; ++i) {
            targets[i] = new FrameBuffer();
        }
        passthroughFilter = new OesRenderer();
        overlayFilter = new NormalFilter();
        oesFilter = new OverlayRenderer();
        if (!headless) {
            overlayOesTextureId = GlHelper.genTexture();
            overlayTexture = new SurfaceTexture(overlayOesTextureId);
            overlayTexture.setDefaultBufferSize(width, height);

            // The executor is built from the EGL context current on this thread.
            glHandler = new GlExecutor(EGL14.eglGetCurrentContext());
            scratchTarget = new FrameBuffer();

            blendFilterFactory = new EffectGroupCache();
            blendFilterFactory.preload();

            vhsFilter = new VhsFilter();
            videoTextureId = GlHelper.genTexture();

            if (blendFilterFactory == null) {
                blendFilterFactory = new EffectGroupCache();
                blendFilterFactory.preload();
            }

            // sharpenFilter comes from the same cache as the blend-image filters, under key 2.
            sharpenFilter = blendFilterFactory.getOrCreate(2);
            frameCache = new StarFilter();

            previewOesTextureId = GlHelper.genTexture();
            previewTexture = new SurfaceTexture(previewOesTextureId);
            previewTexture.setDefaultBufferSize(width, height);

            Matrix.setIdentityM(transformMatrix, 0);
            // Posted rather than called, so the mesh buffers exist only once post has run the
            // task.
            queueMeshSize(100);
        }

        // Clearing released lets loadBlendImages and processFrameIfReady work again after a
        // destroy followed by re-initialisation.
        released = false;
    }

    private static void ignore(Object o) {
    }

    public void queueVhs(boolean useVhs, float[] params) {
        post(() -> setVhs(params, useVhs));
    }

    /**
     * Unlike clearLook, this also detaches the bound view, tears down the overlay surfaces and
     * turns drawView off.
     */
    public void reset() {
        post(() -> resetState());
    }

    /**
     * Clears the look (filters, video, mask and LUT, blend images, VHS) on the render thread. The
     * bound view and surfaces stay.
     */
    public void clearLook() {
        post(this::releaseLook);
    }

    public void queueOverlayOpacity(float overlayOpacity) {
        post(() -> setOverlayOpacity(overlayOpacity));
    }

    public void queueVideo(String videoPath) {
        post(() -> loadVideo(videoPath));
    }

    public void queueTexture(String texturePath, boolean asset) {
        post(() -> loadTexture(texturePath, asset));
    }

    /**
     * Not posted: the flag is read by the next renderFrame call directly.
     */
    public void setDrawView(boolean b) {
        drawView = b;
    }

    protected void releaseView() {
        this.previewView = null;
        if (previewSurface != null) {
            previewSurface.release();
            previewSurface = null;
        }
    }

    /**
     * The field is cleared before release, so it never refers to a released filter; lookupName is
     * left as it was.
     */
    public void releaseLookupFilter() {
        GlFilter lookupFilter = this.lookupFilter;
        this.lookupFilter = null;
        if (lookupFilter != null) {
            lookupFilter.release();
        }
    }

    /**
     * Clears filterName as well, so a missing filter and a missing name always go together after
     * this call.
     */
    public void releaseFilter() {
        GpuFilter filter = this.filter;
        this.filter = null;
        filterName = null;
        if (filter != null) {
            filter.release();
        }
    }

    /**
     * Frees the texture loaded by loadTexture and blended by the overlay stage in renderFrame.
     */
    protected void releaseMaskTexture() {
        int texture = overlayTextureId;
        if (texture == -1) {
            return;
        }
        overlayTextureId = -1;
        GlHelper.deleteTexture(texture);
    }

    /**
     * This frees maskTextureId only; overlayTextureId is kept.
     */
    protected void releaseOverlay() {
        int copy = maskTextureId;
        if (copy == -1) {
            return;
        }
        maskTextureId = -1;
        GlHelper.deleteTexture(copy);
    }

    /**
     * hasVideo is cleared first so that renderFrame stops sampling the video. videoTextureId is
     * kept for the next loadVideo, and only destroy deletes it.
     */
    protected void releaseVideo() {
        hasVideo = false;
        if (videoDecoder != null) {
            videoDecoder.stop();
            videoDecoder.release();
            videoDecoder = null;
        }
    }

    protected void clearBlendImages() {
        List<BlendImage> blendImages = this.blendImages;
        this.blendImages = null;
        releaseBlendImages(blendImages);
    }

    /**
     * Installs the new list before freeing the old one's textures, so blendImages never refers to
     * deleted textures.
     */
    private void swapBlendImages(List<BlendImage> blendImages) {
        List<BlendImage> old = this.blendImages;
        this.blendImages = blendImages;
        releaseBlendImages(old);
    }

    private void setBlendImages(List<BlendImage> blendImages, boolean inAssets) {
        loadBlendImages(blendImages, inAssets);
    }

    /**
     * The current list is always cleared first, so a null or empty argument simply removes all
     * blend images. Both loading paths end in loadBlendImages, which posts the swap, so the new
     * list reaches renderFrame only after one more posted task.
     */
    private void applyBlendImages(List<BlendImage> blendImages, boolean dropLast, boolean inAssets) {
        clearBlendImages();
        if (blendImages == null || blendImages.size() <= 0) {
            return;
        }
        // load on the GL executor when requested, otherwise on the calling thread
        if (dropLast && glHandler != null) {
            glHandler.post(() -> setBlendImages(blendImages, inAssets));
        } else {
            loadBlendImages(blendImages, inAssets);
        }
    }

    /**
     * The flag stored in maskEnabled is the inAssets value from queueMaskTexture, and the URL goes
     * to TextureCache.loadTexture whatever that flag is. Clearing renderPending lets the next
     * renderFrame schedule processing for the new mask.
     */
    private void setMaskTexture(boolean enabled, String url) {
        releaseOverlay();
        maskEnabled = enabled;
        renderPending = false;
        maskTextureId = TextureCache.getInstance().loadTexture(url);
    }

    /**
     * The old filter is freed first, so a null name or a factory failure leaves no filter. A new
     * filter is initialised and sized to the current width and height before it becomes visible to
     * renderFrame.
     */
    private void setFilter(String name, float ui) {
        releaseFilter();
        if (name == null) {
            return;
        }
        GpuFilter f = FilterFactory.createShaderFilterFromAsset(name);
        if (f == null) {
            return;
        }
        f.initialize();
        f.setSize(width, height);
        f.setIntensity(ui);
        filter = f;
        filterName = name;
    }

    private void setLookupFilter(String name) {
        releaseLookupFilter();
        GlFilter f = FilterFactory.createFilterByName(name);
        if (f == null) {
            return;
        }
        f.initialize();
        f.setSize(width, height);
        lookupName = name;
        lookupFilter = f;
    }

    /**
     * Creates the VHS filter lazily when initResources ran headless. renderFrame applies it only
     * when useVhs is true and params is non-null.
     */
    private void setVhs(float[] params, boolean useVhs) {
        if (vhsFilter == null) {
            vhsFilter = new VhsFilter();
        }
        Log.e("==", "setUseVHS: " + (params == null));
        this.vhsParams = params;
        this.useVhs = useVhs;
    }

    private void setOverlayOpacity(float overlayOpacity) {
        this.overlayOpacity = overlayOpacity;
    }

    /**
     * A null or blank path just stops any current video. If any step throws, the trace is printed
     * and hasVideo stays false, so renderFrame skips the video stage.
     */
    private void loadVideo(String videoPath) {
        releaseVideo();
        if (videoPath == null || videoPath.trim().length() == 0) {
            return;
        }
        try {
            videoDecoder = new LoopingVideoDecoder(videoPath, videoTextureId);
            videoWidth = videoDecoder.getWidth();
            videoHeight = videoDecoder.getHeight();
            // The completion callback is a no-op.
            videoDecoder.start(BaseRenderer::ignore);
            float videoAR = ((float) videoWidth) / ((float) videoHeight);
            // The quad arguments are the share of the crop rectangle lying outside the target on
            // each axis. For a 720×1280 target and a 900×1280 rectangle they are (900−720)/900 =
            // 0.2 and 0.
            Rect rect = LayoutUtil.getCropRect(width, height, videoAR);
            cropTexCoords =
                    GlHelper.createQuadBuffer(
                            ((float) (rect.width() - width)) / ((float) rect.width()),
                            ((float) (rect.height() - height)) / ((float) rect.height()));
            hasVideo = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null or blank path only removes the current overlay texture. Otherwise asset paths load
     * directly from the path, and other paths go through decoding.
     */
    private void loadTexture(String texturePath, boolean asset) {
        releaseMaskTexture(); // tear down attached texture
        if (texturePath == null || texturePath.trim().length() == 0) {
            return;
        }
        if (asset) {
            overlayTextureId = TextureCache.getInstance().loadTextureFromPath(texturePath);
        } else {
            overlayTextureId = TextureCache.getInstance().loadTextureByDecode(texturePath);
        }
    }

    /**
     * The second argument is the inAssets flag from the queue call. Textures load at the current
     * width×height, and each image's blend filter is picked by its blendMode. Locking the cache
     * pairs with destroy's lock, so the cache cannot be released during the loop.
     */
    private void loadBlendImages(List<BlendImage> blendImages, boolean lowQuality) {
        if (blendFilterFactory == null || released) {
            return;
        }
        {
            synchronized (blendFilterFactory) {
                if (blendFilterFactory == null) {
                    return;
                }
                for (BlendImage image : blendImages) {
                    image.textureId =
                            TextureCache.getInstance().loadTextureWithSize(image.getImagePath(), width, height, false, lowQuality);
                    image.blendFilter = blendFilterFactory.getOrCreate(image.blendMode);
                }
            }
            // The swap is posted, so the list is installed on the post thread rather than on the
            // loading thread.
            post(() -> swapBlendImages(blendImages));
        }
    }

    /**
     * For size 100 there are 600 vertices and 1200 floats, and the vertex buffer holds
     * defaultTexCoords repeated 100 times. The texture-coordinate array starts as all zeros.
     * Clearing renderPending lets prepareRender schedule processing again.
     */
    private void setMeshSize(int size) {
        meshSize = size;
        int vertexCount = meshSize * 6;
        int size2 = vertexCount * 2;

        float[] vertices = new float[size2];
        for (int i = 0, j = 0; i < vertices.length; ++i, ++j) {
            float component = defaultTexCoords[j % defaultTexCoords.length];
            vertices[i] = component;
        }

        vertexBuffer = GlHelper.toFloatBuffer(vertices);

        texCoordArray = new float[size2];
        texCoordBuffer = GlHelper.toFloatBuffer(texCoordArray);
        renderPending = false;
    }
    /**
     * Only the buffer size changes; a later bindView sets it back to width×height.
     */
    private void setPreviewBufferSize(int width, int height) {
        if (previewTexture != null) {
            previewTexture.setDefaultBufferSize(width, height);
        }
    }

    /**
     * The preview buffer is sized to the render target size. A null view only detaches the
     * old one.
     */
    private void bindView(View view) {
        releaseView();
        if (view == null || previewTexture == null) {
            return;
        }
        previewTexture.setDefaultBufferSize(width, height);
        previewSurface = new Surface(previewTexture);
        this.previewView = view;
    }

    protected abstract void processFrame() throws Exception;

    protected abstract void drawFrame();

    /**
     * With maskEnabled false, one processFrameIfReady is posted per frame. With it true,
     * renderPending stays set after the first post, so no more are queued until setMaskTexture or
     * setMeshSize clears it.
     */
    private void prepareRender(int textureInPixels, int x, int y, int width, int height) {
        if (maskTextureId == -1 || glHandler == null) {
            return;
        }
        if (!maskEnabled || !renderPending) {
            renderPending = true;
            glHandler.post(() -> processFrameIfReady());
        }
    }

    /**
     * Runs the input texture through the active filter chain, cycling through the frame buffers.
     */
    public synchronized int renderFrame(int textureInPixels, int x, int y, int width, int height) throws Exception {
        // Mask processing is scheduled before this frame's drawFrame hook and drawing.
        prepareRender(textureInPixels, x, y, width, height);
        drawFrame();

        int textureId = textureInPixels;

        // Counts the stages drawn so far; modulo 3 it picks the next buffer. For example, video
        // uses targets[0] and [1], then two blend images use [2] and [0], and [0] is free again
        // because the second image reads [2].
        int followupTarget = 0;
        // Only one of the filter, lookup and video stages runs, in that priority. The shader
        // filter draws into whatever buffer is bound and returns its own texture instead of using
        // targets.
        if (filter != null) {
            GLES20.glViewport(x, y, width, height);
            textureId = filter.draw(textureInPixels, GlHelper.vertexBuffer, GlHelper.textureBuffer);
        } else if (lookupFilter != null) {
            currentTarget = targets[followupTarget % targets.length];
            ++followupTarget;
            currentTarget.bind(width, height);
            GLES20.glViewport(x, y, width, height);
            lookupFilter.updateTexture(0, textureInPixels);
            lookupFilter.drawFrame();
            currentTarget.unbind();
            textureId = currentTarget.getTexture();
        } else if (hasVideo) {
            currentTarget = targets[followupTarget % targets.length];
            ++followupTarget;
            currentTarget.bind(width, height);
            GLES20.glViewport(x, y, width, height);

            // First pass: the video is drawn flipped vertically with the crop coordinates; the
            // second pass blends the input with it using sharpness.
            passthroughFilter.draw(GlHelper.flipYMatrix, cropTexCoords, videoTextureId);

            currentTarget.unbind();
            int intermediateTexture = currentTarget.getTexture();

            currentTarget = targets[followupTarget % targets.length];
            ++followupTarget;
            currentTarget.bind(width, height);
            GLES20.glViewport(x, y, width, height);

            sharpenFilter.draw(textureInPixels, intermediateTexture, sharpness);

            currentTarget.unbind();
            textureId = currentTarget.getTexture();
        }

        if (blendImages != null) {
            for (BlendImage image : blendImages) {
                currentTarget = targets[followupTarget % targets.length];
                ++followupTarget;
                // Each image's filter is looked up by its blend mode for every frame, and the
                // blendFilter field keeps the last one used.
                blendFilter = blendFilterFactory.getOrCreate(image.blendMode);
                currentTarget.bind(width, height);
                GLES20.glViewport(x, y, width, height);

                blendFilter.draw(textureId, image.textureId, image.opacity);

                currentTarget.unbind();
                textureId = currentTarget.getTexture();
            }
        }

        if (overlayTextureId != -1) {
            currentTarget = targets[followupTarget % targets.length];
            ++followupTarget;
            currentTarget.bind(width, height);
            GLES20.glViewport(x, y, width, height);
            // Blends the overlay texture over the chain so far at overlayOpacity.
            overlayFilter.draw(
                    null,
                    null,
                    null,
                    textureId,
                    overlayTextureId,
                    overlayOpacity,
                    true);
            currentTarget.unbind();
            textureId = currentTarget.getTexture();
        }

        // bindView sets previewSurface together with previewView, so this lock is never on a null
        // surface. The canvas scale maps view pixels to target pixels, so a 1080-wide view on a
        // 720 target scales by about 0.667. updateTexImage then latches the drawing into
        // previewOesTextureId for oesFilter.
        if (drawView && previewView != null) {
            Canvas canvas = previewSurface.lockCanvas(null);
            canvas.drawColor(0, PorterDuff.Mode.CLEAR);
            canvas.scale(((float) width) / previewView.getWidth(), ((float) height) / previewView.getHeight());
            previewView.draw(canvas);
            previewSurface.unlockCanvasAndPost(canvas);
            previewTexture.updateTexImage();

            currentTarget = targets[followupTarget % targets.length];
            ++followupTarget;
            currentTarget.bind(width, height);
            GLES20.glViewport(x, y, width, height);

            oesFilter.draw(textureId, previewOesTextureId);

            currentTarget.unbind();
            textureId = currentTarget.getTexture();
        }

        // VHS runs after the drawn view, so the effect also covers that view.
        if (useVhs && vhsParams != null) {
            currentTarget = targets[followupTarget % targets.length];
            ++followupTarget;
            currentTarget.bind(width, height);
            GLES20.glViewport(x, y, width, height);

            vhsFilter.process(textureId, width, height, vhsParams);

            currentTarget.unbind();
            textureId = currentTarget.getTexture();
        }

        // The preview view is drawn here only when drawView did not draw it above, so it is
        // composited at most once, in this case after VHS.
        if (drawOverlays) {
            if (!drawView && previewView != null) {
                Canvas canvas = previewSurface.lockCanvas(null);
                canvas.drawColor(0, PorterDuff.Mode.CLEAR);
                canvas.scale(((float) width) / previewView.getWidth(), ((float) height) / previewView.getHeight());
                previewView.draw(canvas);
                previewSurface.unlockCanvasAndPost(canvas);
                previewTexture.updateTexImage();

                currentTarget = targets[followupTarget % targets.length];
                ++followupTarget;
                currentTarget.bind(width, height);
                GLES20.glViewport(x, y, width, height);

                oesFilter.draw(textureId, previewOesTextureId);

                currentTarget.unbind();
                textureId = currentTarget.getTexture();
            }

            // The overlay view is drawn unscaled at its own pixel size.
            if (overlayView != null) {
                Canvas canvas = overlaySurface.lockCanvas(null);
                canvas.drawColor(0, PorterDuff.Mode.CLEAR);
                overlayView.draw(canvas);
                overlaySurface.unlockCanvasAndPost(canvas);
                overlayTexture.updateTexImage();

                currentTarget = targets[followupTarget % targets.length];
                ++followupTarget;
                currentTarget.bind(width, height);
                GLES20.glViewport(x, y, width, height);

                oesFilter.draw(textureId, overlayOesTextureId);

                currentTarget.unbind();
                textureId = currentTarget.getTexture();
            }
        }

        // With no stage active, the input texture comes back unchanged.
        return textureId;
    }

    private void resetState() {
        releaseLook();
        releaseView();
        releaseSurfaces();
        this.drawView = false;
    }

    /**
     * Frees both the mask and the overlay texture, stops video and clears blend images and VHS,
     * but keeps the views, surfaces and GL objects.
     */
    private void releaseLook() {
        releaseFilter();
        releaseLookupFilter();
        releaseVideo();
        releaseOverlay();
        // releaseOverlay frees only the mask, so the overlay texture is freed here.
        releaseMaskTexture();
        clearBlendImages();
        clearVhs();
    }

    private void clearVhs() {
        useVhs = false;
        vhsParams = null;
    }

    /**
     * Does nothing unless an overlay view is bound, so otherwise the overlay SurfaceTexture from
     * initResources stays until destroy.
     */
    private void releaseSurfaces() {
        if (overlayView == null) {
            return;
        }
        this.overlayView = null;
        if (overlayOesTextureId != -1) {
            GlHelper.deleteTexture(overlayOesTextureId);
            overlayOesTextureId = -1;
        }
        if (overlaySurface != null) {
            overlaySurface.release();
            overlaySurface = null;
        }
        if (overlayTexture != null) {
            overlayTexture.release();
            overlayTexture = null;
        }
        if (overlaySurface != null) {
            overlaySurface.release();
            overlaySurface = null;
        }
    }

    /**
     * Runs on glHandler, where destroy or a mask release may have happened after the post, so the
     * state is checked again; exceptions are printed and not rethrown.
     */
    private void processFrameIfReady() {
        if (released || maskTextureId == -1 || scratchTarget == null) {
            return;
        }
        try {
            processFrame();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Holds the same monitor as renderFrame, so it waits for a frame in progress. released is set
     * first so queued blend loads and mask processing return early. It ends by calling releaseAll
     * on the TextureCache singleton.
     */
    public void destroy() {
        synchronized (this) {
            released = true;
            if (glHandler != null) {
                glHandler.release();
                glHandler = null;
            }
            if (scratchTarget != null) {
                scratchTarget.release();
                scratchTarget = null;
            }
            if (videoDecoder != null) {
                videoDecoder.stop();
                videoDecoder.release();
                videoDecoder = null;
            }
            if (videoTextureId != -1) {
                GlHelper.deleteTexture(videoTextureId);
                videoTextureId = -1;
            }
            if (passthroughFilter != null) {
                passthroughFilter.release();
                passthroughFilter = null;
            }
            if (tempTexture != -1) {
                GlHelper.deleteTexture(tempTexture);
                tempTexture = -1;
            }
            if (previewOesTextureId != -1) {
                GlHelper.deleteTexture(previewOesTextureId);
                previewOesTextureId = -1;
            }
            if (overlayTextureId != -1) {
                GlHelper.deleteTexture(overlayTextureId);
                overlayTextureId = -1;
            }
            if (previewTexture != null) {
                previewTexture.release();
                previewTexture = null;
            }
            // Locking the cache waits for any loadBlendImages still assigning filters from it.
            if (blendFilterFactory != null) {
                synchronized (blendFilterFactory) {
                    blendFilterFactory.release();
                    blendFilterFactory = null;
                }
            }
            if (targets != null) {
                for (FrameBuffer buffer : targets) {
                    if (buffer != null) {
                        buffer.release();
                    }
                }
                targets = null;
            }
            hasVideo = false;
            if (filter != null) {
                filter.release();
                filter = null;
            }
            if (lookupFilter != null) {
                lookupFilter.release();
                lookupFilter = null;
            }
            if (maskTextureId != -1) {
                GlHelper.deleteTexture(maskTextureId);
                maskTextureId = -1;
            }
            if (frameCache != null) {
                frameCache.release();
                frameCache = null;
            }
            if (oesFilter != null) {
                oesFilter.release();
                oesFilter = null;
            }
            if (overlayFilter != null) {
                overlayFilter.release();
                overlayFilter = null;
            }
            if (vhsFilter != null) {
                vhsFilter.release();
                vhsFilter = null;
            }
            if (previewTexture != null) {
                previewTexture.release();
                previewTexture = null;
            }
            if (previewSurface != null) {
                previewSurface.release();
                previewSurface = null;
            }
            if (overlayOesTextureId != -1) {
                GlHelper.deleteTexture(overlayOesTextureId);
                overlayOesTextureId = -1;
            }
            if (overlayTexture != null) {
                overlayTexture.release();
                overlayTexture = null;
            }
            if (overlaySurface != null) {
                overlaySurface.release();
                overlaySurface = null;
            }
            TextureCache.getInstance().releaseAll();
            previewView = null;
        }
    }
}
