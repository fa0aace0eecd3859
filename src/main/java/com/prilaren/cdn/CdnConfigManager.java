/*
 * Holds the CDN state for the whole process: the two resource names, the four base URLs built from
 * the active source, and the parsed v.json version maps that supply ?v= tokens. init must run
 * first. It sets the names, picks a source from saved online URLs or the failover list, loads the
 * saved v.json files and then fetches fresh ones over HTTP. A successful self v.json then triggers
 * a remote dispatch refresh that may replace the source. Failures passed to reportRequestFailure
 * go to a CdnFailoverManager, whose switch callbacks call back into applySource. The config fields
 * are swapped under the instance monitor from network and loader threads.
 */
package com.prilaren.cdn;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.prilaren.feedback.http.HttpErrorType;
import com.prilaren.feedback.http.HttpManager;
import com.prilaren.utils.AppContextHolder;
import com.prilaren.utils.FileUtils;
import com.prilaren.utils.RegionUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * CDN管理器
 */
public class CdnConfigManager {
    private final String tag = getClass().getName();
    public static boolean DEBUG = false;
    private String selfName;//自己资源服务器所需的gzyName
    private String otherName;//其他资源服务器所需的gzyName
    private String selfDispatchUrl;//自己资源服务器的调度url
    private String otherDispatchUrl;//其他资源服务器的调度url
    private String selfSrcUrl;//自己资源服务器的src url
    private String otherSrcUrl;//其他资源服务器的src url
    /**
     * This field is set even when domestic is true; activeSource decides which source the URLs are
     * actually built from.
     */
    private CdnSource currentSource = CdnSource.GZY;//当前CDN源
    private volatile CdnConfig selfConfig = null;//自己的配置
    private volatile CdnConfig otherConfig = null;//其他资源服务器的配置
    private static CdnConfigManager instance;//单例
    private CdnFailoverManager failover;//失败处理
    private boolean domestic;//为true时使用ALIYUN源
    private CdnFailureListener failureListener;//失败监听，弹出联网失败界面

    private CdnConfigManager() {
    }

    /**
     * Creates the single instance lazily, using double-checked locking on the class object.
     */
    public static CdnConfigManager getInstance() {
        if (null == instance) {
            synchronized (CdnConfigManager.class) {
                if (null == instance) {
                    instance = new CdnConfigManager();
                }
            }
        }
        return instance;
    }

    /**
     * 根据分割符,获取分割的第一个字段
     */
    private String firstSegment(String str) {
        if (null == str) {
            return null;
        }
        String[] arr = str.split("\\.");//以.符分割
        // The first element is the text before the first dot: "abc.def" gives "abc", and a string
        // with no dot comes back whole.
        return arr[0];
    }

    /**
     * 应用CDN设置，往dispathcUrl填充资源配置名
     */
    private void applySource(CdnSource cdnSource) {
        // Every URL is built from activeSource() rather than from cdnSource, so when domestic is
        // set the ALIYUN constant is used while currentSource still records the requested source.
        currentSource = cdnSource;
        // Each URL ends in the resource name and a slash; name "foo" gives <dispatchUrl>foo/. The
        // names must already be set, which is why init assigns them before applying any source.
        otherDispatchUrl = activeSource().dispatchUrl + otherName + "/";
        selfDispatchUrl = activeSource().dispatchUrl + selfName + "/";
        otherSrcUrl = activeSource().srcUrl + otherName + "/";
        selfSrcUrl = activeSource().srcUrl + selfName + "/";
    }

    //异步获取本地v.json配置文件,不阻塞主线程
    private void loadLocalConfigs(final CdnLoadCallback cdnLoadCallback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(selfName)) {
                    CdnConfig saved = loadConfigFile("saved_self_v.json");
                    // Fills only a config that is still null, so a fresh v.json stored by
                    // fetchVersionInfo before this thread reads the file is not overwritten by the
                    // older saved copy.
                    synchronized (CdnConfigManager.this) {
                        if (null == selfConfig) {
                            selfConfig = saved;
                        }
                    }
                }
                if (!TextUtils.isEmpty(otherName)) {
                    CdnConfig saved = loadConfigFile("saved_other_v.json");
                    synchronized (CdnConfigManager.this) {
                        if (null == otherConfig) {
                            otherConfig = saved;
                        }
                    }
                }

                // Reports success with a null config, on this background thread, even when neither
                // file existed.
                if (null != cdnLoadCallback) {
                    cdnLoadCallback.onLoaded(true, null);
                }
            }
        }).start();
    }

    private void requestConfig(String url, CdnRequestCallback cdnRequestCallback) {
        // The path is resolved against selfSrcUrl and gets the self v.json token when one is
        // known, so this request depends on init having applied a source.
        String realUrl = getVersionedUrl(true, url);
        HttpManager.getInstance().request(realUrl, new HttpManager.RequestCallback() {
            @Override
            public void onFailure(HttpErrorType a, String b) {
                // Any HTTP failure rebuilds the four URLs from the unchanged current source; the
                // response callback is not invoked.
                applySource(currentSource);
            }

            @Override
            public void onSuccess(String b) {
                if (null != cdnRequestCallback) {
                    cdnRequestCallback.onResponse(b);
                }
            }
        });
    }

    //将v.json写入应用文件目录
    private void saveToFile(String json, String name) {
        // Writes into the app's private files directory, which is where loadConfigFile reads from.
        // IO errors are printed and otherwise ignored, so callers cannot tell whether the save
        // happened.
        String fileName = AppContextHolder.context.getFilesDir().getAbsolutePath() + "/" + name;
        try {
            FileOutputStream fos = new FileOutputStream(FileUtils.createFile(fileName));
            fos.write(json.getBytes());
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private CdnConfig loadConfigFile(String name) {
        String fileName = AppContextHolder.context.getFilesDir().getAbsolutePath() + "/" + name;
        File f = new File(fileName);
        // Returns null for a missing file, for an empty or unreadable file, and for content that
        // does not parse as a JSON object.
        if (!f.exists()) {
            return null;
        }

        String json = null;
        try (FileInputStream fis = new FileInputStream(f)) {
            // Sizes the buffer from available(), which for a local file is its remaining length,
            // and reads the content in a single call.
            byte[] buffer = new byte[fis.available()];
            fis.read(buffer);
            json = new String(buffer);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(json)) {
            JSONObject configJson = null;
            try {
                configJson = new JSONObject(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (null != configJson) {
                return new CdnConfig(configJson);
            }
        }
        return null;
    }

    private void applyUrls(String dispatchUrl, String srcUrl) {
        // Both URLs are required; if either is empty, nothing is stored or applied.
        if (TextUtils.isEmpty(dispatchUrl) || TextUtils.isEmpty(srcUrl)) {
            return;
        }
        // Saved so that the next init reuses these URLs instead of the default source.
        writePref("online_dispatch_url", dispatchUrl);
        writePref("online_src_url", srcUrl);
        // Wraps the URLs in an ad-hoc source named online_url, which belongs to neither failover
        // list.
        applySource(new CdnSource(dispatchUrl, srcUrl, "online_url"));
    }

    private String readPref(String key) {
        // Both preference helpers use the private file cdn_sp_file; reading a key that is not
        // there yields null.
        SharedPreferences pref = AppContextHolder.context.getSharedPreferences("cdn_sp_file", Context.MODE_PRIVATE);
        if (pref != null) {
            return pref.getString(key, null);
        }
        return null;
    }

    private void writePref(String key, String value) {
        SharedPreferences pref = AppContextHolder.context.getSharedPreferences("cdn_sp_file", Context.MODE_PRIVATE);
        if (pref != null) {
            // apply() updates memory at once and writes to disk asynchronously.
            pref.edit().putString(key, value).apply();
        }
    }

    private CdnSource activeSource() {
        // The domestic flag overrides every applied source, including the ones chosen by failover.
        return domestic ? CdnSource.ALIYUN : currentSource;
    }

    /**
     * Synchronous counterpart of loadLocalConfigs, used when init gets no load callback. It runs
     * on the caller's thread and overwrites both configs unconditionally.
     */
    private void loadSavedConfigs() {
        if (!TextUtils.isEmpty(selfName)) {
            selfConfig = loadConfigFile("saved_self_v.json");
        }
        if (!TextUtils.isEmpty(otherName)) {
            otherConfig = loadConfigFile("saved_other_v.json");
        }
    }

    /**
     * 从远程获取可用的资源服务器地址，更新dispatch和src地址
     */
    private void fetchRemoteDispatch() {
        // DEBUG selects the test file. requestConfig resolves either path against selfSrcUrl.
        final String url = DEBUG ? "cdn2_test.json" : "gzy/cdn2.json";
        requestConfig(url, new CdnRequestCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject data = new JSONObject(response);
                    // The response must carry host names under dispatch and src. A missing key, an
                    // empty value or a body that is not JSON falls back to re-applying the current
                    // source.
                    if (data.has("dispatch") && data.has("src")) {
                        String dispatch = data.getString("dispatch");
                        String src = data.getString("src");
                        if (!TextUtils.isEmpty(dispatch) && !TextUtils.isEmpty(src)) {
                            String dispatchUrl = String.format("https://%s/", dispatch);
                            String srcUrl = String.format("https://%s/", src);
                            applyUrls(dispatchUrl, srcUrl);
                        } else {
                            applySource(currentSource);
                        }
                    } else {
                        applySource(currentSource);
                    }
                } catch (JSONException e) {
                    applySource(currentSource);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Trims the path and returns null if it is blank. It appends ?v=<value> only when the chosen
     * v.json has that exact path as a key. Example: path "gzy/a.png" with self config
     * {"gzy/a.png":"3"} gives selfSrcUrl + "gzy/a.png?v=3"; without the key the plain URL is
     * returned.
     */
    public String getVersionedUrl(boolean self, String filePath) {
        filePath = filePath.trim();
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        String url = (self ? selfSrcUrl : otherSrcUrl) + filePath;
        CdnConfig config = self ? selfConfig : otherConfig;
        if (null != config && config.hasKey(filePath)) {
            String info = config.getValue(filePath);
            String full = String.format("%s?v=%s", url, info);
            return full;
        }
        return url;
    }

    public void setFailureListener(CdnFailureListener failureListener) {
        this.failureListener = failureListener;
    }

    public void reportRequestFailure(IOException exception, int errorCode, String url) {
        Log.e(tag, "reportNetWorkRequestFailed: ", exception);
        // Failures reported before init, when failover is null, or after failover has released are
        // logged but not queued.
        if (failover != null && failover.isReleased()) return;
        if (failover != null && !failover.isReleased()) {
            failover.enqueueFailure(exception, errorCode, url);
        }
    }

    /**
     * 初始化Cdn设置,用于app启动
     *
     * @param cdnSelf     本应用的cdn别名
     * @param cdnOther    其他应用的cdn别名
     * @param defaultCdn  默认cdn
     * @param loadHandler 装载本地配置
     * @param loadResult  装载远程配置
     */
    public void init(String cdnSelf, String cdnOther, String defaultCdn, CdnLoadCallback loadHandler, CdnResultCallback loadResult) {
        // Each call builds a new failover manager, which starts its own worker thread and reset
        // timer before the name check below can return early.
        this.failover = new CdnFailoverManager();
        failover.setListener(new CdnFailoverManager.CdnFailoverListener() {

            @Override
            public void onSourceSwitched(CdnSource next) {
                applySource(next);
            }

            @Override
            public void onAllSourcesFailed() {
                if (null != failureListener) {
                    failureListener.onPopServiceFailedDialog();
                }
            }
        });
        if (TextUtils.isEmpty(cdnSelf) && TextUtils.isEmpty(cdnOther)) {
            //两个名称都为空时不进行初始化
            Log.e(tag, "CDN资源服务器所需的gzyName没有配置，请检查！如果确实不需要，请忽略。");
            return;
        }
        // In DEBUG domestic stays false, so activeSource never forces the ALIYUN constant.
        domestic = !DEBUG && (RegionUtils.isDomesticRegion() || RegionUtils.isDomesticLocale());
        // The names are set before any source is applied, because applySource embeds them in every
        // URL.
        otherName = firstSegment(cdnOther);
        selfName = firstSegment(cdnSelf);

        String onlineDispatchUrl = readPref("online_dispatch_url");
        String onlineSrcUrl = readPref("online_src_url");
        // Online URLs saved by an earlier dispatch refresh take priority over defaultCdn.
        if (!TextUtils.isEmpty(onlineDispatchUrl) && !TextUtils.isEmpty(onlineSrcUrl)) {
            applyUrls(onlineDispatchUrl, onlineSrcUrl);
        } else {
            CdnSource def = failover.pickSource(defaultCdn);
            if (def != null) {
                applySource(def);
            }
        }
        // With a callback, the saved v.json files load on a background thread. Without one, they
        // load synchronously before the fetches below start.
        if (loadHandler != null) {
            loadLocalConfigs(loadHandler);
        } else {
            loadSavedConfigs();
        }
        // A fresh v.json is fetched only for names that are present. The self fetch later triggers
        // fetchRemoteDispatch.
        if (!TextUtils.isEmpty(selfName)) {
            fetchVersionInfo(true, loadResult);
        }
        if (!TextUtils.isEmpty(otherName)) {
            fetchVersionInfo(false, loadResult);
        }
    }

    /**
     * 获取资源服务器的配置json（v.json），用于url上添加v字段，防止缓存
     */
    public void fetchVersionInfo(final boolean self, final CdnResultCallback resultHandler) {
        String urlPath = (self ? selfSrcUrl : otherSrcUrl) + "gzy/v.json";
        // The cache-busting token depends on time. With a handler it is millis/100000, which
        // changes every 100 seconds; otherwise it is millis/1000000, which changes every 1000
        // seconds. At 123,456,789 ms the two tokens are 1234 and 123.
        long info = System.currentTimeMillis() / 1000000l;
        String targetUrl = String.format("%s?v=%s", urlPath,
                "" + (resultHandler != null ? System.currentTimeMillis() / 100000L : info));
        HttpManager.getInstance().request(targetUrl, new HttpManager.RequestCallback() {
            @Override
            public void onSuccess(String b) {
                //成功的回调
                if (!TextUtils.isEmpty(b)) {
                    JSONObject data = null;
                    try {
                        data = new JSONObject(b);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (null != data) {
                        // Only parseable JSON is saved, so the file that loadConfigFile later
                        // reads always held a JSON object when written.
                        saveToFile(b, self ? "saved_self_v.json" : "saved_other_v.json");
                        CdnConfig config = new CdnConfig(data);
                        if (self) {
                            synchronized (CdnConfigManager.this) {
                                selfConfig = config;
                            }
                            // The dispatch refresh follows only a successful self v.json, so the
                            // other name's fetch never changes the source.
                            fetchRemoteDispatch();
                        } else {
                            synchronized (CdnConfigManager.this) {
                                otherConfig = config;
                            }
                        }
                        if (null != resultHandler) {
                            resultHandler.onComplete(true, config);
                        }
                    } else {
                        // Unparseable bodies, empty bodies and HTTP failures all report false with
                        // a null config.
                        if (null != resultHandler) {
                            resultHandler.onComplete(false, null);
                        }
                    }
                } else {
                    if (null != resultHandler) {
                        resultHandler.onComplete(false, null);
                    }
                }
            }

            @Override
            public void onFailure(HttpErrorType a, String b) {
                //失败的回调
                if (null != resultHandler) {
                    resultHandler.onComplete(false, null);
                }
            }
        });
    }

    public String getUserAgent() {
        // Before init there is no failover, so each call returns a new random agent. Afterwards
        // all callers share the failover's current agent.
        return null != failover ? failover.getUserAgent() :
                UUID.randomUUID().toString().replace("-", "") + " Xiaochaihu/1.0.20201228";
    }

    /**
     * 组装访问资源服务器的url
     */
    public String buildDownloadUrl(boolean self, String filePath) {
        filePath = filePath.trim();
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        // Uses the active source's dispatch base at call time, not the cached selfDispatchUrl, and
        // adds a millisecond ?v= token so each call yields a distinct URL. Name "foo" and path
        // "a.zip" give <dispatchUrl>foo/a.zip?v=<current millis>.
        String url = activeSource().dispatchUrl + (self ? selfName : otherName) + "/" + filePath;
        String version = "?v=";
        return String.format("%s%s%s", url, version, System.currentTimeMillis());
    }

    public String getSelfName() {
        return selfName;
    }

    public String getVersionToken(boolean self, String filePath) {
        // Returns the raw v.json value for the trimmed path, or an empty string when the path is
        // blank or not listed.
        filePath = filePath.trim();
        if (TextUtils.isEmpty(filePath)) {
            return "";
        }
        CdnConfig config = self ? selfConfig : otherConfig;
        if (null != config && config.hasKey(filePath)) {
            return config.getValue(filePath);
        }
        return "";
    }

    String getSourceName() {
        // Used as the cdn field in CdnResponseFormatter's log entries.
        return activeSource().name;
    }

    /**
     * These four getters feed the URL filter in CdnFailoverManager.handleFailure, which ignores
     * failures on any other host.
     */
    public String getSelfDispatchUrl() {
        return selfDispatchUrl;
    }

    public String getOtherDispatchUrl() {
        return otherDispatchUrl;
    }

    public String getSelfSrcUrl() {
        return selfSrcUrl;
    }

    public String getOtherSrcUrl() {
        return otherSrcUrl;
    }

    public CdnConfig getSelfConfig() {
        return selfConfig;
    }

    /**
     * Success-only callback used by requestConfig; requestConfig handles failures itself.
     */
    private interface CdnRequestCallback {
        void onResponse(String responsse);
    }
}
