/*
 * Keeps the app's JSON configuration files in a "config" folder under the app's files storage,
 * seeds them from bundled assets, and parses them on demand into sound, music, fx sticker,
 * filter-effect, static-effect and language lists. The constructor copies each asset into place,
 * overwriting on first launch and otherwise only filling in missing files. load() then reads
 * version.json, unpacks any pending hot-update zip, parses sounds and fx through reloadAll(), and,
 * when online, fetches the remote version.json. applyRemoteVersion fetches each list or zip whose
 * remote version is newer, and applyListVersion or the download callback records the new version
 * once it arrives. Each getter parses its file only while its cached field is null.
 */
package com.prilaren.nineties.cache;

import android.util.Log;
import android.util.SparseArray;

import com.alibaba.fastjson.JSON;
import com.prilaren.cdn.CdnConfigManager;
import com.prilaren.http.HttpClients;
import com.prilaren.nineties.MyApplication;
import com.prilaren.nineties.download.DownloadHelper;
import com.prilaren.nineties.download.DownloadState;
import com.prilaren.nineties.model.EffectInfo;
import com.prilaren.nineties.model.FxConfig;
import com.prilaren.nineties.model.FxConfigResponse;
import com.prilaren.nineties.model.FxGroupConfig;
import com.prilaren.nineties.model.Language;
import com.prilaren.nineties.model.SoundConfig;
import com.prilaren.nineties.model.SoundConfigResponse;
import com.prilaren.nineties.model.SoundGroupConfig;
import com.prilaren.nineties.model.StaticEffect;
import com.prilaren.nineties.model.VersionConfig;
import com.prilaren.nineties.util.FileUtil;
import com.prilaren.nineties.util.NetworkUtil;
import com.prilaren.utils.AppContextHolder;
import com.prilaren.utils.JsonUtils;
import com.ryzenrise.mage.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Lazily created singleton. The constructor does file I/O on whichever thread first calls
 * getInstance().
 */
public class ConfigManager {

    /**
     * Assigned once, inside getInstance() while holding the class lock.
     */
    private static ConfigManager instance;

    /**
     * "HOT" matches the key that loadEffectsByCategory fills with the hot-ranked effects.
     */
    public static String[] categories = new String[]{"HOT", "Tape", "VHS", "VCR", "Lomo", "Film", "Polaroid", "Frame", "Cinema", "Movie"};
    /**
     * Static but assigned by the constructor, so every path below resolves to null until the
     * singleton exists.
     */
    private static File configDir;
    /**
     * These two file names come from string resources rather than literals, so they resolve when
     * the class is initialised.
     */
    private final static String filterConfigFile = AppContextHolder.context.getString(R.string.filter_config);
    private final static String fxStickerConfigFile = AppContextHolder.context.getString(R.string.fx_sticker_config);

    /**
     * Local version numbers, set by load(). applyRemoteVersion and applyListVersion read it
     * without a null check, so load() must run before a remote version.json is handled.
     */
    private VersionConfig versionConfig;
    private List<SoundGroupConfig> soundGroups;
    private List<SoundGroupConfig> musicGroups;
    private List<FxGroupConfig> fxGroups;
    /**
     * Keys have the form "groupName###thumbnail" and are filled by linkFxItems.
     */
    private Map<String, FxConfig> fxConfigMap;
    private List<Language> languages;
    private List<StaticEffect> staticEffects;

    /**
     * Sounds whose audio file exists, with recently added ones at index 0. soundFileNames keeps it
     * free of repeated filenames.
     */
    private List<SoundConfig> soundConfigs = new ArrayList<>();
    /**
     * Most recent entry first; duplicates are detected with equals().
     */
    private List<FxConfig> recentFxConfigs = new ArrayList<>();

    /**
     * Maps each filter-config category to its effects, plus a synthetic "HOT" entry.
     */
    private Map<String, List<EffectInfo>> effectsByCategory = new HashMap<>();

    private final Object lock = new Object();

    /**
     * Filenames already in soundConfigs. Both collectSounds and addRecentSound check it, so a
     * sound file is listed at most once.
     */
    private Set<String> soundFileNames = new HashSet<>();

    /**
     * Shared client used by both fetch methods.
     */
    private OkHttpClient httpClient;

    /**
     * On first launch every config is overwritten with its bundled asset copy. On later launches
     * only missing files are copied, so updated files written earlier survive restarts.
     */
    private ConfigManager() {
        httpClient = HttpClients.getClient();

        configDir = new File(AppContextHolder.context.getFilesDir(), "config");
        if (!configDir.exists()) {
            // The folder must exist before any asset is copied into it. mkdir() creates only this
            // last folder, inside the platform-provided files directory.
            configDir.mkdir();
        }
        downloadConfigIfNeeded("version.json", MyApplication.isFirstLaunch());
        downloadConfigIfNeeded("language_config.json", MyApplication.isFirstLaunch());
        downloadAllConfigs(MyApplication.isFirstLaunch());
    }

    public static ConfigManager getInstance() {
        if (instance == null) {
            synchronized (ConfigManager.class) {
                if (instance == null) {
                    instance = new ConfigManager();
                }
            }
        }
        return instance;
    }


    /**
     * Unpacks the zip into configDir and copies the contents of its "hot_update_configs" folder
     * over the existing configs. If the unzip fails, every list and effect config is reset to its
     * bundled asset. The zip is deleted in both cases, so the next load() does not apply it again.
     */
    private void applyHotUpdate(File zipFile) {
        boolean unzip = FileUtil.unzip(zipFile, configDir.getPath());
        if (unzip) {
            FileUtil.copyDirectory(new File(configDir, "hot_update_configs"), configDir);
        } else {
            downloadAllConfigs(true);
        }
        zipFile.delete();
    }

    /**
     * On failure it removes the partial zip. On success it only records the new version; the zip
     * stays on disk and is unpacked by applyHotUpdate on the next load(). Progress and other
     * states are ignored.
     */
    private void onHotUpdateDownloaded(final File zipFile, int version, String eventMsg, long current, long total, DownloadState state) {
        if (state == DownloadState.FAIL) {
            zipFile.delete();
        } else if (state == DownloadState.SUCCESS) {
            if (versionConfig != null) {
                versionConfig.HotUpdateVersion = version;
            }
            saveVersionConfig();
        }
    }

    /**
     * The version is saved only after the list file is written, so a failed write keeps the old
     * version and the list is fetched again next time. Only the two list names and the fx sticker
     * config are handled; any other name is dropped. Groups already held in memory are not re-read
     * here.
     */
    private synchronized void applyListVersion(String configStr, String configFileName, int version) {
        // This runs on OkHttp's callback thread. The method lock is the same monitor that
        // reloadAll and downloadHotUpdate take, so a list file is not rewritten while reloadAll
        // parses it.
        if (configFileName.equals("SoundList.json")) {
            File soundListFile = new File(configDir, "SoundList.json");
            if (FileUtil.writeTextFile(configStr, soundListFile.getPath())) {
                versionConfig.SoundListVersion = version;
                saveVersionConfig();
            }
        } else if (configFileName.equals("MusicList.json")) {
            File musicListFile = new File(configDir, "MusicList.json");
            if (FileUtil.writeTextFile(configStr, musicListFile.getPath())) {
                versionConfig.MusicListVersion = version;
                saveVersionConfig();
            }
        } else if (configFileName.equals(fxStickerConfigFile)) {
            File fxStickerFile = new File(configDir, fxStickerConfigFile);
            if (FileUtil.writeTextFile(configStr, fxStickerFile.getPath())) {
                versionConfig.FxStickersVersion = version;
                saveVersionConfig();
            }
        }
    }

    /**
     * Copies the bundled asset "configs/<name>" into configDir when the target is missing or force
     * is set; no network is involved.
     */
    private void downloadConfigIfNeeded(String configFileName, boolean force) {
        File file = new File(configDir, configFileName);
        if (!file.exists() || force) {
            copyAssetTo("configs/" + configFileName, file.getPath());
        }
    }

    /**
     * Seeds every list and effect config. version.json and language_config.json are seeded
     * separately by the constructor.
     */
    private void downloadAllConfigs(boolean force) {
        downloadConfigIfNeeded("SoundList.json", force);
        downloadConfigIfNeeded("MusicList.json", force);
        downloadConfigIfNeeded(filterConfigFile, force);
        downloadConfigIfNeeded(fxStickerConfigFile, force);
        downloadConfigIfNeeded("hot_effects.json", force);
        downloadConfigIfNeeded("effects.json", force);
        downloadConfigIfNeeded("star_effects.json", force);
        downloadConfigIfNeeded("video_effects.json", force);
        downloadConfigIfNeeded("vhs_effects.json", force);
        downloadConfigIfNeeded("cinema_effects.json", force);
        downloadConfigIfNeeded("polaroid_effects.json", force);
        downloadConfigIfNeeded("lomo_effects.json", force);
        downloadConfigIfNeeded("trending_effects.json", force);
    }

    /**
     * Any stale zip is deleted before enqueueing, so an earlier partial file is never mistaken for
     * this download. The captured version is saved only when the callback reports success.
     */
    private void downloadHotUpdate(final int version) {
        synchronized (this) {
            final File zipFile = new File(configDir, "hot_update_configs.zip");
            String downloadUrl = CdnConfigManager.getInstance().getVersionedUrl(true, "hot_update_configs.zip");
            zipFile.delete();
            DownloadHelper.getInstance().enqueueFile(
                    "hot_update_configs.zip", downloadUrl, zipFile, (eventMsg, current, total, state) -> onHotUpdateDownloaded(zipFile, version, eventMsg, current, total, state));
        }
    }

    /**
     * Counts the frame files present in the effect directory; a file of exactly 162 bytes is
     * deleted and not counted. The percent is integer division, e.g. 3 of 4 frames gives 300 / 4 =
     * 75. Returns true only when every frame counted.
     */
    private boolean checkFxFrames(FxConfig config) {
        int count = 0;
        for (String frame : config.frames) {
            File file = new File(EffectResourceManager.getInstance().effectDir, frame);
            if (file.exists()) {
                if (file.length() == 162) {
                    file.delete();
                    continue;
                }
                count++;
            }
        }
        config.setPercent((int) (count * 100 / config.frames.size()));
        if (count == config.frames.size()) {
            return true;
        }
        return false;
    }

    /**
     * Type 1 selects the music groups; any other value selects the sound groups. Each group gets
     * its from value and each sound its owner. Only sounds whose audio file exists and whose
     * filename is new are added, so a file listed in both lists appears once.
     */
    private void collectSounds(int type) {
        List<SoundGroupConfig> soundGroupConfigs = type == 1 ? musicGroups : soundGroups;
        for (SoundGroupConfig soundGroup : soundGroupConfigs) {
            soundGroup.from = type;
            for (SoundConfig soundConfig : soundGroup.sounds) {
                String soundListPath = new File(configDir, "MusicList.json").getPath();
                String soundListJson = FileUtil.readTextFile(soundListPath);
                soundConfig.owner = soundGroup;
                File soundFile = EffectResourceManager.getInstance().getAudioFile(soundConfig.filename);
                if (soundFile.exists() && !soundFileNames.contains(soundConfig.filename)) {
                    soundFileNames.add(soundConfig.filename);
                    soundConfigs.add(soundConfig);
                }
            }
        }
    }

    /**
     * Each component is fetched only when its remote number is strictly greater than the local
     * one. For example, remote SoundListVersion 5 against local 4 fetches SoundList.json, while
     * equal numbers do nothing. Local numbers are raised later, only after each download lands. A
     * body that does not parse changes nothing.
     */
    private void applyRemoteVersion(String configStr) {
        VersionConfig versionConfig = JsonUtils.parseObject(configStr, VersionConfig.class);
        if (versionConfig != null) {
            if (versionConfig.SoundListVersion > this.versionConfig.SoundListVersion) {
                fetchConfigWithVersion("SoundList.json", versionConfig.SoundListVersion);
            }
            if (versionConfig.MusicListVersion > this.versionConfig.MusicListVersion) {
                fetchConfigWithVersion("MusicList.json", versionConfig.MusicListVersion);
            }
            if (versionConfig.FxStickersVersion > this.versionConfig.FxStickersVersion) {
                fetchConfigWithVersion(fxStickerConfigFile, versionConfig.FxStickersVersion);
            }
            if (versionConfig.HotUpdateVersion > this.versionConfig.HotUpdateVersion) {
                downloadHotUpdate(versionConfig.HotUpdateVersion);
            }
        }
    }

    /**
     * Groups the filter-config effects by category, appending to lists already in the map. An
     * effect with hot >= 0 is keyed by its hot value in a SparseArray, which iterates keys in
     * ascending order. For example, hot values 3, 0 and -1 give HOT = [effect with 0, effect with
     * 3]. If two effects share a hot value, the later one wins. Any exception returns false, and
     * entries added before the failure stay in the map.
     */
    private boolean loadEffectsByCategory() {
        SparseArray<EffectInfo> hotSparse = new SparseArray<>();
        try {
            String effectJson = FileUtil.readTextFile(new File(configDir, filterConfigFile).getPath());
            List<EffectInfo> effectInfos = JsonUtils.parseList(effectJson, ArrayList.class, EffectInfo.class);
            if (effectInfos == null) {
                effectInfos = new ArrayList<>();
            }
            if (effectsByCategory == null) {
                effectsByCategory = new HashMap<>();
            }
            for (EffectInfo effectInfo : effectInfos) {
                if (effectsByCategory.containsKey(effectInfo.category)) {
                    effectsByCategory.get(effectInfo.category).add(effectInfo);
                } else {
                    List<EffectInfo> infoList = new ArrayList<>();
                    infoList.add(effectInfo);
                    effectsByCategory.put(effectInfo.category, infoList);
                }
                if (effectInfo.hot >= 0) {
                    hotSparse.put(effectInfo.hot, effectInfo);
                }
            }
            List<EffectInfo> hotEffects = new ArrayList<>();
            for (int i = 0; i < hotSparse.size(); i++) {
                EffectInfo effectInfo = hotSparse.valueAt(i);
                if (effectInfo != null) {
                    hotEffects.add(effectInfo);
                }
            }

            // Replaces any category literally named "HOT" in the file.
            effectsByCategory.put("HOT", hotEffects);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Group 0 is the reference. Its items are indexed by thumbnail, and a later group's item with
     * the same thumbnail is swapped for group 0's object. The shared object is not rechecked and
     * keeps group 0's key. For example, group A holds t1, and group B holds t1 and t2. B's t1
     * becomes A's instance keyed "A###t1", while t2 is keyed "B###t2". Other items get a frame
     * check, FAIL if incomplete, and a key in the map.
     */
    private void linkFxItems() {
        Map<String, FxConfig> effectMap = getFxConfigMap();
        Map<String, Integer> fxItemMap = new HashMap<>();
        for (int i = 0, len = fxGroups.size(); i < len; i++) {
            FxGroupConfig fxGroupConfig = fxGroups.get(i);
            for (int j = 0, lenj = fxGroupConfig.items.size(); j < lenj; j++) {
                FxConfig fxConfig = fxGroupConfig.items.get(j);
                if (i == 0) {
                    fxItemMap.put(fxConfig.thumbnail, j);
                } else {
                    Integer itemIndex = fxItemMap.get(fxConfig.thumbnail);
                    if (itemIndex != null) {
                        fxGroupConfig.items.set(j, fxGroups.get(0).items.get(itemIndex));
                        continue;
                    }
                }
                boolean allDownloaded = checkFxFrames(fxConfig);
                if (!allDownloaded) {
                    fxConfig.downloadState = DownloadState.FAIL;
                }
                fxConfig.key = fxGroupConfig.name + "###" + fxConfig.thumbnail;
                effectMap.put(fxConfig.key, fxConfig);
            }
        }
    }

    /**
     * Writes the whole versionConfig back; a failed write is not reported.
     */
    private void saveVersionConfig() {
        String versionStr = JsonUtils.toJson(versionConfig);
        if (versionStr != null) {
            File versionFile = new File(configDir, "version.json");
            FileUtil.writeTextFile(versionStr, versionFile.getPath());
        }
    }

    /**
     * from == 1 reads MusicList.json; any other value reads SoundList.json. If the file does not
     * parse, the field stays null, null is returned, and the next call tries again.
     */
    public List<SoundGroupConfig> getSoundGroups(int from) {
        if (from == 1) {
            if (musicGroups == null) {
                String soundsStr = FileUtil.readTextFile(new File(configDir, "MusicList.json").getPath());
                SoundConfigResponse soundConfigResponse = JsonUtils.parseObject(soundsStr, SoundConfigResponse.class);
                if (soundConfigResponse != null) {
                    musicGroups = soundConfigResponse.data;
                    collectSounds(from);
                }
            }
            return musicGroups;
        } else {
            if (soundGroups == null) {
                String soundsStr = FileUtil.readTextFile(new File(configDir, "SoundList.json").getPath());
                SoundConfigResponse soundConfigResponse = JsonUtils.parseObject(soundsStr, SoundConfigResponse.class);
                if (soundConfigResponse != null) {
                    soundGroups = soundConfigResponse.data;
                    collectSounds(from);
                }
            }
            return soundGroups;
        }
    }

    /**
     * An fx already in the list keeps its position instead of moving to the front.
     */
    public void addRecentFx(FxConfig fxConfig) {
        if (!recentFxConfigs.contains(fxConfig)) {
            recentFxConfigs.add(0, fxConfig);
        }
    }

    /**
     * Uses the same filename set as collectSounds, so a sound collected at load time is not moved
     * to the front.
     */
    public void addRecentSound(SoundConfig soundConfig) {
        if (!soundFileNames.contains(soundConfig.filename)) {
            soundFileNames.add(soundConfig.filename);
            soundConfigs.add(0, soundConfig);
        }
    }

    /**
     * Sends an asynchronous GET for "config/<name>" through the CDN's versioned URL. Whatever file
     * is named, a successful body goes to applyRemoteVersion as a version config. IO failures are
     * reported with code -1, and HTTP failures with the response code.
     */
    public void fetchConfig(String configFileName) {

        String rawUrl = "config/" + configFileName;
        String configUrl = CdnConfigManager.getInstance().getVersionedUrl(true, rawUrl);

        Request request = new Request.Builder()
                .url(configUrl)
                .addHeader("User-Agent", CdnConfigManager.getInstance().getUserAgent())
                .build();

        httpClient.newCall(request)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.e("ConfigManager", "onFailure: 请求发送失败");
                        CdnConfigManager.getInstance().reportRequestFailure(e, -1, configUrl);
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        if (response.isSuccessful()) {
                            try {
                                // string() reads and closes the body, so this branch needs no
                                // close().
                                String jsonDataString = response.body().string();
                                applyRemoteVersion(jsonDataString);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } else {
                            Log.e("ConfigManager", "onResponse: " + response.message());
                            CdnConfigManager.getInstance().reportRequestFailure(null, response.code(), configUrl);
                            response.close();
                        }
                    }
                });
    }

    /**
     * The version passed in is captured for the callback, so applyListVersion stores the number
     * that triggered the fetch, not one read from the body.
     */
    public void fetchConfigWithVersion(String configFileName, int version) {
        String rawUrl = "config/" + configFileName;
        String configUrl = CdnConfigManager.getInstance().getVersionedUrl(true, rawUrl);

        Request request = new Request.Builder()
                .url(configUrl)
                .addHeader("User-Agent", CdnConfigManager.getInstance().getUserAgent())
                .build();
        httpClient
                .newCall(request)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.e("ConfigManager", "onFailure: 请求发送失败");
                        CdnConfigManager.getInstance().reportRequestFailure(e, -1, configUrl);
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        if (response.isSuccessful()) {
                            try {
                                String jsonDataString = response.body().string();
                                applyListVersion(jsonDataString, configFileName, version);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } else {
                            Log.e("ConfigManager", "onResponse: " + response.message());
                            CdnConfigManager.getInstance().reportRequestFailure(null, response.code(), configUrl);
                            response.close();
                        }
                    }
                });

    }

    /**
     * Reads the whole asset in one read sized by available(), then writes it to the target path.
     * Any exception is caught after closing the streams, so the caller gets no signal that the
     * copy failed.
     */
    public void copyAssetTo(String assetName, String targetName) {
        // 步骤1: 创建一个字节流
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            is = AppContextHolder.context.getResources().getAssets().open(assetName);
            // 步骤2：指定Buffer大小
            int buffsize = is.available();
            // 步骤3：创建读取文件的字节数组
            byte[] buffer = new byte[buffsize];
            // 步骤4：读入到缓冲区
            is.read(buffer);
            // 步骤5：关闭数据流
            is.close();
            // Opening the stream truncates an existing target, which is how a forced copy replaces
            // an earlier file.
            fos = new FileOutputStream(new File(targetName));
            fos.write(buffer);
            fos.close();
        } catch (Exception e) {
            try {
                if (is != null) {
                    is.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException ioe) {
                Log.e("ConfigManager", "关闭流失败");
            }
        }
    }

    /**
     * The map is loaded once, when it is empty; a failed load returns an empty list and is retried
     * on the next call. A known category returns the cached list itself, so changes made by the
     * caller alter the cache. An unknown category gets a new empty list.
     */
    public List<EffectInfo> getEffects(String category) {
        if (effectsByCategory == null || effectsByCategory.isEmpty()) {
            if (!loadEffectsByCategory()) {
                return new ArrayList<>();
            }
        }
        if (effectsByCategory.containsKey(category)) {
            return effectsByCategory.get(category);
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * An effect whose type is -1 takes the file's defaultType. A file passed -1 therefore leaves
     * its untyped effects at -1. A missing, empty or blank file, or an IOException, yields an
     * empty list.
     */
    public List<StaticEffect> loadStaticEffects(String effectFile, int defaultType) {
        try {
            String content = FileUtil.readTextFile(configDir.getPath() + File.separator + effectFile);
            if (content == null || content.trim().length() == 0) {
                return new ArrayList<>();
            }
            List<StaticEffect> staticEffects = JsonUtils.parseType(content, new com.fasterxml.jackson.core.type.TypeReference<List<StaticEffect>>() {
            });
            // 未指定类型的特效使用文件的默认类型
            for (StaticEffect staticEffect : staticEffects) {
                if (staticEffect.type != -1) {
                    continue;
                }
                staticEffect.type = defaultType;
            }
            return staticEffects;
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("ConfigManager", "getEffects: ", e);
            return new ArrayList<>();
        }
    }

    /**
     * The order matters. Versions load first, the pending zip is unpacked before reloadAll so
     * parsing sees the new files, and the remote check runs last so it compares against the loaded
     * numbers. When offline there is no remote check.
     */
    public void load() {
        File versionFile = new File(configDir, "version.json");
        if (versionFile.exists()) {
            String versionJson = FileUtil.readTextFile(versionFile.getPath());
            versionConfig = JsonUtils.parseObject(versionJson, VersionConfig.class);
        }
        if (versionConfig == null) {
            versionConfig = new VersionConfig();
        }
        File hotUpdate = new File(configDir, "hot_update_configs.zip");
        if (hotUpdate.exists()) {
            applyHotUpdate(hotUpdate);
        }
        reloadAll();
        if (!NetworkUtil.isNetworkConnected()) {
            return;
        }
        fetchConfig("version.json");
    }

    /**
     * Matches tags case-insensitively. The first call loads all static effect files.
     */
    public List<StaticEffect> getStaticEffectsByTag(String vhs) {
        List<StaticEffect> effects = new ArrayList<>();
        List<StaticEffect> staticEffects = getStaticEffects();
        for (StaticEffect staticEffect : staticEffects) {
            if (staticEffect.tag.equalsIgnoreCase(vhs)) {
                effects.add(staticEffect);
            }
        }
        return effects;
    }

    /**
     * Music (1) is loaded before sounds (2). After a getter's first successful parse, its call
     * here does nothing.
     */
    public void reloadAll() {
        synchronized (this) {
            getSoundGroups(1);
            getSoundGroups(2);
            getFxGroups();
        }
    }

    /**
     * This is not synchronized itself; reloadAll calls it under the instance lock. linkFxItems
     * fills fxConfigMap as a side effect of the first parse.
     */
    public List<FxGroupConfig> getFxGroups() {
        if (fxGroups == null) {
            String fxGroupMapStr = FileUtil.readTextFile(new File(configDir, fxStickerConfigFile).getPath());
            FxConfigResponse fxConfigResponse = JsonUtils.parseObject(fxGroupMapStr, FxConfigResponse.class);
            // 关联 fxItems
            if (fxConfigResponse != null) {
                fxGroups = fxConfigResponse.data;
                linkFxItems();
            }
        }
        return fxGroups;
    }

    /**
     * Creates the map under the instance lock and returns the live map.
     */
    public Map<String, FxConfig> getFxConfigMap() {
        synchronized (this) {
            if (fxConfigMap == null) {
                fxConfigMap = new HashMap<>();
            }
        }
        return fxConfigMap;
    }

    /**
     * Returns the live list that addRecentSound and collectSounds modify.
     */
    public List<SoundConfig> getSoundConfigs() {
        return soundConfigs;
    }

    /**
     * Parsed with fastjson and cached once the result is non-null.
     */
    public List<Language> getLanguages() {
        if (languages == null) {
            String languageStr = FileUtil.readTextFile(new File(configDir, "language_config.json").getPath());
            languages = JSON.parseArray(languageStr, Language.class);
        }
        return languages;
    }

    /**
     * Concatenates the files in a fixed order. hot_effects and effects both default to type 0, the
     * following files to 1 through 6, and trending_effects to -1.
     */
    public List<StaticEffect> getStaticEffects() {
        if (staticEffects == null) {
            staticEffects = new ArrayList<>();
            staticEffects.addAll(loadStaticEffects("hot_effects.json", 0));
            staticEffects.addAll(loadStaticEffects("effects.json", 0));
            staticEffects.addAll(loadStaticEffects("star_effects.json", 1));
            staticEffects.addAll(loadStaticEffects("video_effects.json", 2));
            staticEffects.addAll(loadStaticEffects("vhs_effects.json", 3));
            staticEffects.addAll(loadStaticEffects("cinema_effects.json", 4));
            staticEffects.addAll(loadStaticEffects("polaroid_effects.json", 5));
            staticEffects.addAll(loadStaticEffects("lomo_effects.json", 6));
            staticEffects.addAll(loadStaticEffects("trending_effects.json", -1));
        }
        return staticEffects;
    }

}
