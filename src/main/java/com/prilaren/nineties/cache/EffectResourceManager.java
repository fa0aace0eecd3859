/*
 * Maps effect resource names to local files and CDN URLs, reports whether the files a layer,
 * static effect, video effect or sound needs are present, and queues downloads for missing ones.
 * Each check method walks the same files as its matching download method. It returns the
 * downloader's state for the first missing file, or SUCCESS when all exist. Files come from the
 * get*File helpers and URLs from get*Url helpers built on CdnConfigManager.getVersionedUrl, so a
 * resource is checked and fetched under one name. Creating the shared instance also copies bundled
 * assets into the effect directory.
 */
package com.prilaren.nineties.cache;

import com.prilaren.cdn.CdnConfigManager;
import com.prilaren.nineties.MyApplication;
import com.prilaren.nineties.download.DownloadHelper;
import com.prilaren.nineties.download.DownloadState;
import com.prilaren.nineties.download.DownloadTask;
import com.prilaren.nineties.model.BlendImage;
import com.prilaren.nineties.model.EffectLayer;
import com.prilaren.nineties.model.FxConfig;
import com.prilaren.nineties.model.SoundConfig;
import com.prilaren.nineties.model.StaticEffect;
import com.prilaren.utils.AppContextHolder;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EffectResourceManager {

    /**
     * Created eagerly when the class loads, which also runs copyAssets through the constructor.
     */
    private static EffectResourceManager instance = new EffectResourceManager();

    public static EffectResourceManager getInstance() {
        return instance;
    }
    /**
     * The app's files directory; holds audio files, sticker frames and the copied assets.
     */
    public File effectDir;

    /**
     * All four directories are the same files directory and are read during class initialization,
     * so MyApplication.appContext must already be set when this class is first used.
     */
    public static File videoDir = MyApplication.appContext.getFilesDir();
    public static File imageDir = MyApplication.appContext.getFilesDir();
    public static File cacheDir = MyApplication.appContext.getFilesDir();
    public static File fontDir = MyApplication.appContext.getFilesDir();
    private DownloadHelper downloader;
    /**
     * Shared pool of five threads, used by downloadFrames.
     */
    private static ExecutorService executor = Executors.newFixedThreadPool(5);

    private EffectResourceManager() {
        effectDir = AppContextHolder.context.getFilesDir();
        downloader = DownloadHelper.getInstance();
        //copy 拷贝文件
        copyAssets();
    }

    /**
     * Copies each entry of the assets folder "copys" into effectDir under the same name, skipping
     * names that already exist so earlier copies are not overwritten; any IOException is logged
     * and the remaining entries are skipped.
     */
    private void copyAssets() {
        try {
            String[] paths = AppContextHolder.context.getAssets().list("copys");
            for (String path : paths) {
                String assetPath = "copys/" + path;
                File file = new File(effectDir, path);
                if (!file.exists()) {
                    ConfigManager.getInstance().copyAssetTo(assetPath, file.getPath());
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 检测图层是否可选中：视所有图片, 图片文件名, 字体而定
     */
    public DownloadState checkLayerResources(EffectLayer effectLayer) {
        // Order is blend images, then top, bottom and full-screen decor, then fonts, stopping at
        // the first missing file; a null layer yields FAIL and image entries with a null name are
        // not checked.
        if (effectLayer == null) {
            return DownloadState.FAIL;
        }
        if (effectLayer.blendImages != null) {
            for (BlendImage blendImage : effectLayer.blendImages) {
                if (blendImage.imageName != null && !getImageFile(blendImage.imageName).exists()) {
                    String url = getImageUrl(blendImage.imageName);
                    return downloader.getFileState(url);
                }
            }
        }
        if (effectLayer.topDecor != null && effectLayer.topDecor.imageName != null && !getImageFile(effectLayer.topDecor.imageName).exists()) {
            String url = getImageUrl(effectLayer.topDecor.imageName);
            return downloader.getFileState(url);
        }
        if (effectLayer.bottomDecor != null && effectLayer.bottomDecor.imageName != null && !getImageFile(effectLayer.bottomDecor.imageName).exists()) {
            String url = getImageUrl(effectLayer.bottomDecor.imageName);
            return downloader.getFileState(url);
        }
        if (effectLayer.fullScreenDecor != null && effectLayer.fullScreenDecor.imageName != null && !getImageFile(effectLayer.fullScreenDecor.imageName).exists()) {
            String url = getImageUrl(effectLayer.fullScreenDecor.imageName);
            return downloader.getFileState(url);
        }
        if (effectLayer.fonts != null) {
            for (String fontName : effectLayer.fonts) {
                if (!getFontFile(fontName).exists()) {
                    String url = getFontUrl(fontName);
                    return downloader.getFileState(url);
                }
            }
        }
        return DownloadState.SUCCESS;
    }

    /**
     * No video effect means nothing to fetch, so SUCCESS. The blend images are checked only once
     * the video itself exists; they live in videoDir and come from the video URL path, not the
     * image path.
     */
    public DownloadState checkVideoEffectResources(StaticEffect staticEffect) {
        if (staticEffect.videoEffect == null) {
            return DownloadState.SUCCESS;
        }
        // video
        File videoFile = getVideoFile(staticEffect.videoEffect.fileName);
        String videoUrl = getVideoUrl(staticEffect.videoEffect.fileName);
        if (!videoFile.exists()) {
            return downloader.getState(videoUrl);
        } else {
            // images
            List<BlendImage> images = staticEffect.videoEffect.blendImages;
            if (images != null) {
                for (BlendImage image : images) {
                    File imageFile = getVideoFile(image.imageName);
                    String imageUrl = getVideoUrl(image.imageName);
                    if (!imageFile.exists()) {
                        return downloader.getState(imageUrl);
                    }
                }
            }
            return DownloadState.SUCCESS;
        }
    }

    /**
     * The ".m4a" extension is appended here, as in getSoundUrl, so callers pass the bare sound
     * name.
     */
    public File getAudioFile(String audioFileName) {
        return new File(effectDir, audioFileName + ".m4a");
    }

    public String getFxStickerUrl(String fileName, boolean isBase64) {
        return CdnConfigManager.getInstance().getVersionedUrl(true,
            "/encrypt_fxstickers/" + fileName);
    }

    /**
     * Each missing file is enqueued only when the downloader reports FAIL for its URL, so a URL in
     * any other state is not queued again; the same listener is passed to every enqueued file.
     */
    public void downloadLayerResources(EffectLayer effectLayer, DownloadHelper.ProgressListener listener) {
        if (effectLayer.blendImages != null) {
            for (BlendImage blendImage : effectLayer.blendImages) {
                if (blendImage.imageName == null) continue;
                String url = getImageUrl(blendImage.imageName);
                File file = getImageFile(blendImage.imageName);
                if (!file.exists() && downloader.getFileState(url) == DownloadState.FAIL) {
                    downloader.enqueueFile(url, url, file, listener);
                }
            }
        }
        // topDecor
        if (effectLayer.topDecor != null && effectLayer.topDecor.imageName != null) {
            File file = getImageFile(effectLayer.topDecor.imageName);
            String url = getImageUrl(effectLayer.topDecor.imageName);
            if (!file.exists() && downloader.getFileState(url) == DownloadState.FAIL) {
                downloader.enqueueFile(url, url, file, listener);
            }
        }
        // bottomDecor
        if (effectLayer.bottomDecor != null && effectLayer.bottomDecor.imageName != null) {
            File file = getImageFile(effectLayer.bottomDecor.imageName);
            String url = getImageUrl(effectLayer.bottomDecor.imageName);
            if (!file.exists() && downloader.getFileState(url) == DownloadState.FAIL) {
                downloader.enqueueFile(url, url, file, listener);
            }
        }
        // fullScreenDecor
        if (effectLayer.fullScreenDecor != null && effectLayer.fullScreenDecor.imageName != null) {
            File file = getImageFile(effectLayer.fullScreenDecor.imageName);
            String url = getImageUrl(effectLayer.fullScreenDecor.imageName);
            if (!file.exists() && downloader.getFileState(url) == DownloadState.FAIL) {
                downloader.enqueueFile(url, url, file, listener);
            }
        }
        // font
        if (effectLayer.fonts != null) {
            for (String fontName : effectLayer.fonts) {
                File file = getFontFile(fontName);
                String url = getFontUrl(fontName);
                if (!file.exists() && downloader.getFileState(url) == DownloadState.FAIL) {
                    downloader.enqueueFile(url, url, file, listener);
                }
            }
        }
    }

    /**
     * Returns at once; the work runs on the shared executor. Frames are fetched one after another
     * with blocking downloads. A frame already on disk also counts one unit, so the aggregate task
     * reaches its total of config.frames.size() when every frame is present.
     */
    public void downloadFrames(FxConfig config, boolean isBase64) {
        executor.execute(new Runnable() {
            @Override
            public void run() {

                DownloadTask task = new DownloadTask(null, null, config);
                task.setTotal(config.frames.size());
                for (String frame : config.frames) {
                    File file = getFrameFile(frame);
                    String url = getFxStickerUrl(frame, isBase64);
                    if (file.exists()) {
                        task.onProgress(1);
                    } else {
                        DownloadTask subTask = new DownloadTask(url, file, null);
                        String err = downloader.downloadBlocking(subTask);
                        // On the first error the config is marked FAIL, the aggregate task fails
                        // with the message, and the remaining frames are not attempted.
                        if (err != null) {
                            // fail
                            config.downloadState = DownloadState.FAIL;
                            task.onFail(err);
                            break;
                        } else {
                            // success
                            task.onProgress(1);
                        }
                    }
                }
            }
        });
    }

    /**
     * Queues the sound through enqueue2 without checking for an existing file;
     * ensureSoundDownloaded is the method that checks the disk.
     */
    public void downloadSound(SoundConfig config) {
        String url = getSoundUrl(config.filename);
        File file = getAudioFile(config.filename);
        DownloadTask task = new DownloadTask(url, file, config);
        downloader.enqueue2(task);
    }

    /**
     * Any missing file is enqueued without first asking the downloader for its state, as in
     * downloadStaticEffectResources; the video goes first, then its blend images.
     */
    public void downloadVideoEffectResources(StaticEffect staticEffect, DownloadHelper.ProgressListener listener) {
        if (staticEffect.videoEffect == null) {
            return;
        }
        // video
        File videoFile = getVideoFile(staticEffect.videoEffect.fileName);
        if (!videoFile.exists()) {
            String videoUrl = getVideoUrl(staticEffect.videoEffect.fileName);
            downloader.enqueueFile(videoUrl, videoUrl, videoFile, listener);
        }
        List<BlendImage> images = staticEffect.videoEffect.blendImages;
        if (images != null) {
            for (BlendImage image : images) {
                File imageFile = getVideoFile(image.imageName);
                if (!imageFile.exists()) {
                    String imageUrl = getVideoUrl(image.imageName);
                    downloader.enqueueFile(imageUrl, imageUrl, imageFile, listener);
                }
            }
        }
    }

    /**
     * 检测特效资源是否可用：视图片文件和starLut图片而定
     */
    public DownloadState checkStaticEffectResources(StaticEffect staticEffect) {
        // Checks the main image, then the star LUT image, returning the downloader's state for the
        // first one missing; null names count as present.
        if (staticEffect == null) {
            return DownloadState.FAIL;
        }
        if (staticEffect.fileName != null && !getImageFile(staticEffect.fileName).exists()) {
            String url = getImageUrl(staticEffect.fileName);
            return downloader.getFileState(url);
        }
        if (staticEffect.starLutImage != null && !getImageFile(staticEffect.starLutImage).exists()) {
            String url = getImageUrl(staticEffect.starLutImage);
            return downloader.getFileState(url);
        }
        return DownloadState.SUCCESS;
    }

    /**
     * Frame files sit directly in effectDir; BitmapPreloader.loadScaledBitmap resolves frame paths
     * through this.
     */
    public File getFrameFile(String fileName) {
        return new File(effectDir, fileName);
    }

    /**
     * Both images go to imageDir and come from the encrypted image path; null names are skipped.
     */
    public void downloadStaticEffectResources(StaticEffect staticEffect, DownloadHelper.ProgressListener listener) {
        // image file
        if (staticEffect.fileName != null) {
            String url = getImageUrl(staticEffect.fileName);
            File file = getImageFile(staticEffect.fileName);
            if (!file.exists()) {
                downloader.enqueueFile(url, url, file, listener);
            }
        }
        // starLutImage
        if (staticEffect.starLutImage != null) {
            String url = getImageUrl(staticEffect.starLutImage);
            File file = getImageFile(staticEffect.starLutImage);
            if (!file.exists()) {
                downloader.enqueueFile(url, url, file, listener);
            }
        }
    }

    /**
     * This helper and getPreviewUrl pass false as the first argument to getVersionedUrl, where the
     * effect asset helpers pass true.
     */
    public String getSoundUrl(String soundName) {
        return CdnConfigManager.getInstance().getVersionedUrl(
            false, "/purchase/sound_cc/" + soundName + ".m4a");
    }

    /**
     * Returns SUCCESS once the local .m4a exists, otherwise the downloader's state for the sound
     * URL.
     */
    public DownloadState ensureSoundDownloaded(String filename) {
        if (getAudioFile(filename).exists()) {
            return DownloadState.SUCCESS;
        } else {
            String url = getSoundUrl(filename);
            return downloader.getState(url);
        }
    }

    public String getPreviewUrl(String fileName) {
        return CdnConfigManager.getInstance().getVersionedUrl(false, "/purchase/preview/" + fileName);
    }

    public String getThumbnailUrl(String fileName) {
        return CdnConfigManager.getInstance().getVersionedUrl(true, "/fxstickersthumb/" + fileName);
    }

    public String getCoverUrl(String fileName) {
        return CdnConfigManager.getInstance().getVersionedUrl(true, "effectcover/" + fileName);
    }

    /**
     * Videos and their blend images share this directory.
     */
    public File getVideoFile(String fileName) {
        return new File(videoDir, fileName);
    }

    public String getVideoUrl(String fileName) {
        return CdnConfigManager.getInstance().getVersionedUrl(true, "effect_video/" + fileName);

    }

    public File getFontFile(String fileName) {
        return new File(fontDir, fileName);
    }

    public String getFontUrl(String fileName) {
        return CdnConfigManager.getInstance().getVersionedUrl(true, "effect_font/" + fileName);
    }

    /**
     * Blend, decor, static effect and star LUT images all resolve to imageDir.
     */
    public File getImageFile(String fileName) {
        return new File(imageDir, fileName);
    }

    public String getImageUrl(String fileName) {
        return CdnConfigManager.getInstance().getVersionedUrl(true, "encrypt_effect_image/" + fileName);
    }
}
