/*
 * Counts CDN request failures on a worker thread and escalates when ten build up within one
 * 30-second reset window. Records arrive through enqueueFailure into a bounded queue, and the
 * worker passes them to handleFailure. Each escalation first walks the asset-defined source list,
 * then backup sources fetched from do.json. After that it regenerates the user agent and repeats
 * the walk, and finally it reports total failure and stops the worker. Switches and the final
 * failure are announced through CdnFailoverListener, and errorCount is shared with a main-thread
 * CountDownTimer under countLock.
 */
package com.prilaren.cdn;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.prilaren.feedback.http.HttpErrorType;
import com.prilaren.feedback.http.HttpManager;
import com.prilaren.googleanalysis.AnalyticsTracker;
import com.prilaren.utils.AppContextHolder;
import com.prilaren.utils.EncryptShaderUtil;
import com.prilaren.utils.JsonUtils;
import com.prilaren.utils.RegionUtils;

import java.io.IOException;
import java.net.HttpRetryException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownServiceException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * CDN失败管理器
 */
class CdnFailoverManager {
    private static final String TAG = "com.prilaren.cdn.d";
    private static boolean okhttpAgent = false;
    /**
     * Holds the sources already switched to in the current round. Clearing it when the user agent
     * is regenerated lets every source be tried again.
     */
    private List<CdnSource> triedSources = new ArrayList<>();//尝试过的cdn源
    private List<CdnSource> sources;//目标源的列表
    private List<CdnSource> backupSources;//备份源的列表
    private CdnFailoverListener listener;//监听失败
    private Thread worker;//执行所处线程
    private CountDownTimer resetTimer;//计时器
    private Handler handler;//在两个不同的线程使用计时器的辅助
    private String userAgent;//ua，每次请求，判断用当前指定的ua，每次失败切换ua
    private volatile boolean doJsonLoaded = false;//是否下载了 备份的do.json源
    private boolean agentSwitched = false;//切换了ua后才执行真正失败的业务处理
    private boolean allFailed = false;//若为true,代表全部cdn请求失败
    private volatile boolean released;//线程控制
    /**
     * Set once loadBackupList has started, so do.json is requested only once per manager.
     */
    private boolean doJsonFallback = false;

    private final Object countLock = new Object();  //错误计数锁
    private final Object doJsonLock = new Object(); //备份源失败计数锁
    private final Object queueLock = new Object(); //队列锁
    /**
     * Failures counted since the last switch or timer tick; reaching 10 triggers escalation.
     */
    private volatile int errorCount = 0;//当前源错误计数
    /**
     * Compared with the size of sources to tell when every do.json request has failed.
     */
    private volatile int doJsonFailures = 0;//备份源下载失败次数
    private LinkedBlockingQueue<CdnFailureRecord> failureQueue;//失败记录的队列
    private int logCount = 0;//调试日志计数

    /**
     * Starts the reset timer and the worker immediately, so a manager is active from construction
     * until release.
     */
    CdnFailoverManager() {
        getSourceList();//初始化Source列表
        generateUserAgent();//产生ua
        startResetTimer();//开启定时器
        // Capacity 30: offer in enqueueFailure drops new records while the queue is full.
        failureQueue = new LinkedBlockingQueue<>(30);//初始化队列
        startWorker();//开启线程
    }

    /**
     * 根据失败类型Exception来获取错误码
     */
    private int classifyError(IOException ex) {
        // Maps exception types to codes 10001–10005 and anything else to -1, which handleFailure
        // then discards. SocketTimeoutException is not a SocketException subclass, so it reaches
        // its own check.
        if (ex instanceof SocketException) {
            return 10001;
        }
        if (ex instanceof SocketTimeoutException) {
            return 10002;
        }
        if (ex instanceof UnknownServiceException) {
            return 10003;
        }
        if (ex instanceof HttpRetryException) {
            return 10004;
        }
        if (ex instanceof ProtocolException) {
            return 10005;
        }
        return -1;
    }

    /**
     * 处理请求失败逻辑
     */
    private void handleFailure(IOException err, int errorCode, String req) {
        // A non-empty URL is processed only if it contains one of the four current CDN base URLs.
        // An empty URL skips this filter.
        if (!TextUtils.isEmpty(req) && !req.contains(CdnConfigManager.getInstance().getSelfDispatchUrl()) &&
                !req.contains(CdnConfigManager.getInstance().getSelfSrcUrl()) &&
                !req.contains(CdnConfigManager.getInstance().getOtherDispatchUrl()) &&
                !req.contains(CdnConfigManager.getInstance().getOtherSrcUrl())) {
            //错误链接不属于CDN，直接忽略
            return;
        }
        // An explicit positive code takes precedence; the exception type is checked only for codes
        // of zero or less. With no exception, a zero code stays 0 and is counted.
        if (err != null && errorCode <= 0) {
            errorCode = classifyError(err);
        }
        if (!isNetworkAvailable() || errorCode == 404 || errorCode < 0 || (errorCode >= 200 && errorCode < 300) || allFailed) {
            //忽略的原因：
            // 1：网络未连接
            // 2：404资源不存在
            // 3：未找到状态码
            // 4：200 ~ 300之间资源已请求成功
            // 5：已全部失败
            return;
        }
        if (CdnConfigManager.DEBUG) {
           Log.e(TAG, "count:" + logCount++ + "--errorCode:" + errorCode);
        }
        synchronized (countLock) {
            errorCount++;
        }
        // The tenth counted failure is the first one to act; failures 1 to 9 only increment. If
        // nine failures are followed by a timer tick, the count resets and nothing switches.
        if (errorCount < 10) {
            //错误累计有10个才开始处理
            return;
        }
        // Local sources come first, in asset order. A successful switch restarts the 30-second
        // window.
        if (switchToLocalCdn()) {
            //当前CDN不可用，切换可用CDN资源，触发回调onSourceSwitched
            startResetTimer();//重新开始计时，每30秒清零错误计数
        } else {
            // The first time local sources run out, this only starts the asynchronous do.json
            // download. Later escalations wait until backupSources arrives or until every do.json
            // request has failed.
            if (backupSources == null || backupSources.isEmpty()) {
                //本地CDN不可用，且没有备份源
                if (!doJsonFallback) { //首次时加载备份源
                    loadBackupList();//获取备份 do.json
                } else {
                    // Each source whose request failed or returned an empty list adds one. With 3
                    // sources, the user agent step waits for 3 failures.
                    if (doJsonFailures < sources.size()) {//只有当所有源的备份do.json请求全部失败才继续处理
                        return;
                    }
                    if (CdnConfigManager.DEBUG) {
                        Log.e(TAG, "所有源服务下载本应用备份do.json失败");
                    }
                    switchUserAgentOrFail();
                }
                return;
            }
            // Backups are tried after all local sources. Once they are used up too, escalation
            // moves to the user agent step.
            if (!switchToBackupCdn()) {
                //本地CDN不可用，且已经尝试过所有备份源
                switchUserAgentOrFail();
            } else {//切换到备份源后重新计时
                startResetTimer();
            }
        }
    }

    /**
     * 开启工作线程
     */
    private void startWorker() {
        if (worker != null) {
            return;
        }
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                // Loops until release sets released; take() blocks while the queue is empty.
                while (!released) {
                    CdnFailureRecord rec = null;
                    try {
                        // Holds queueLock while waiting. The clears in the switch methods take the
                        // same lock, but they run on this thread inside handleFailure, after
                        // take() has returned.
                        synchronized (queueLock) {
                            rec = failureQueue.take();//获取队列中的失败，没有则阻塞等待
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Checked again after take() so that a record dequeued after release is not
                    // handled.
                    if (released) {
                        break;
                    }
                    // rec stays null when take() was interrupted.
                    if (null != rec) {
                        handleFailure(rec.exception, rec.errorCode, rec.url);//处理请求失败
                    }
                }
                Log.e(TAG, "thread Stop...");
            }
        });
        worker.start();
    }

    /**
     * 切换uaAgent，失败回调
     */
    private void switchUserAgentOrFail() {
        // On the first exhaustion, regenerates the agent, clears the tried list and resets the
        // count, so the whole local-then-backup walk repeats with the new agent. On the second,
        // reports total failure once and stops the worker.
        if (!agentSwitched) {
            synchronized (countLock) {
                errorCount = 0;
            }
            generateUserAgent();
            if (okhttpAgent) {
                userAgent = userAgent.replace(" okhttp", "");
            }
            triedSources.clear();
            agentSwitched = true;
            if (CdnConfigManager.DEBUG) {
                Log.e(TAG, "切换User-Agent:" + userAgent);
            }
        } else {
            AnalyticsTracker.logEvent("DownloadError_popup");
            cancelResetTimer();
            // allFailed makes handleFailure drop any later record.
            allFailed = true;
            if (CdnConfigManager.DEBUG) {
                Log.e(TAG, "所有CDN服务失败，请弹窗");
            }
            if (listener != null) {
                listener.onAllSourcesFailed();
            }
            release();//释放工作线程
        }
    }

    /**
     * 开启定时器，每30秒将失败数置0
     */
    private void startResetTimer() {
        // CountDownTimer needs a Looper thread and the worker thread has none, so creating and
        // cancelling the timer are both posted to the main looper.
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Cancelling the old timer first keeps only one timer ticking.
                if (resetTimer != null) {
                    resetTimer.cancel();
                }
                // With Long.MAX_VALUE as the duration, the timer does not finish in practice.
                // Every 30-second tick clears errorCount, and replacing the timer restarts the
                // window.
                resetTimer = new CountDownTimer(Long.MAX_VALUE, 30 * 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        synchronized (countLock) {
                            errorCount = 0;
                        }
                    }

                    @Override
                    public void onFinish() {
                    }
                };
                resetTimer.start();
            }
        });
    }

    /**
     * 取消计时器
     */
    private void cancelResetTimer() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (resetTimer != null) {
                    resetTimer.cancel();
                    resetTimer = null;
                }
            }
        });
    }

    /**
     * 产生一个用户代理
     */
    private void generateUserAgent() {
        // A random UUID with the dashes removed, 32 hex digits, followed by a fixed suffix, so
        // each regeneration produces a different agent.
        userAgent = UUID.randomUUID().toString().replace("-", "") + " Xiaochaihu/1.0.20201228";
        if (CdnConfigManager.DEBUG) {
            userAgent += " okhttp";
        }
    }

    /**
     * 切换到可用CDN
     */
    private boolean switchToLocalCdn() {
        if (getSourceList() == null) {
            return false;
        }
        // Takes the first source not yet tried, marks it as tried, logs an analytics event with
        // its name, resets the count, clears the queue and notifies the listener. Returns false
        // only when every listed source has been tried.
        for (CdnSource source : getSourceList()) {
            if (!triedSources.contains(source)) {
                triedSources.add(source);
                AnalyticsTracker.logEvent("DownloadError_transCDN_" + source.name);
                if (CdnConfigManager.DEBUG) {
                    Log.e(TAG, "切换本地CDN：" + source.srcUrl);
                }
                synchronized (countLock) {
                    errorCount = 0;
                }
                synchronized (queueLock) {
                    // Queued records came from the previous source, so they are discarded rather
                    // than counted against the new one.
                    failureQueue.clear();
                }
                if (CdnConfigManager.DEBUG) {
                    Log.e(TAG, "清除队列：" + failureQueue.size());
                }
                if (listener != null) {
                    listener.onSourceSwitched(source);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * 切换到可用的备份cdn列表
     */
    private boolean switchToBackupCdn() {
        if (backupSources == null || backupSources.isEmpty()) {
            return false;
        }
        // Follows the same steps as switchToLocalCdn, but over backupSources and without the
        // analytics event.
        for (CdnSource cdnSource : backupSources) {
            if (!triedSources.contains(cdnSource)) {
                triedSources.add(cdnSource);
                if (CdnConfigManager.DEBUG) {
                    Log.e(TAG, "切换本地线上备份CDN：" + cdnSource.srcUrl);
                }
                synchronized (countLock) {
                    errorCount = 0;
                }
                synchronized (queueLock) {
                    failureQueue.clear();
                }
                if (CdnConfigManager.DEBUG) {
                    Log.e(TAG, "清除队列：" + failureQueue.size());
                }
                if (listener != null) {
                    listener.onSourceSwitched(cdnSource);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * 尝试加载所有源服务器的备份源do.json文件
     */
    private void loadBackupList() {
        AnalyticsTracker.logEvent("DownloadError_jsonorigin");
        // Set before any request is issued so that handleFailure never starts a second download.
        doJsonFallback = true;
        List<CdnSource> list = getSourceList();
        for (CdnSource source : list) {
            if (source != null) {
                // Fetches do.json from each source's dispatch host under the self name, with a
                // millisecond ?v= token; all requests are issued in this one loop.
                String url = source.dispatchUrl + CdnConfigManager.getInstance().getSelfName() + "/gzy/do.json?v=" + System.currentTimeMillis();
                HttpManager.getInstance().request(url, new HttpManager.RequestCallback() {
                    @Override
                    public void onFailure(HttpErrorType arg0, String arg1) {
                        if (CdnConfigManager.DEBUG) {
                            Log.e(TAG, "do.json下载失败");
                        }
                        synchronized (doJsonLock) {
                            doJsonFailures++;
                        }
                    }

                    @Override
                    public void onSuccess(String arg0) {
                        // An empty body, or a parse result that is null or empty, counts as a
                        // failure, just like an HTTP error.
                        List<CdnSource> parsed = TextUtils.isEmpty(arg0) ? null : JsonUtils.parseList(arg0, ArrayList.class, CdnSource.class);
                        if (parsed == null || parsed.isEmpty()) {
                            synchronized (doJsonLock) {
                                doJsonFailures++;
                            }
                            return;
                        }
                        // The first non-empty list wins; lists that arrive later are ignored.
                        if (!doJsonLoaded) {
                            backupSources = parsed;
                            doJsonLoaded = true;
                            if (CdnConfigManager.DEBUG) {
                                Log.e(TAG, "do.json下载成功");
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * 获取源服务器连接列表，已加载则直接返回
     */
    private List<CdnSource> getSourceList() {
        // Parses the asset list once and keeps it; an empty result is parsed again on the next
        // call. In DEBUG the test asset is used instead of the release one.
        if (sources == null || sources.isEmpty()) {
            String json = EncryptShaderUtil.instance.getShaderStringFromAsset("ad.json");
            if (CdnConfigManager.DEBUG) {
                //如果是测试，读取测试的包的源服务器列表
                json = EncryptShaderUtil.instance.getShaderStringFromAsset("ad_test.json");
            }
            sources = JsonUtils.parseList(json, ArrayList.class, CdnSource.class);
        }
        // A failed parse becomes an empty list, so callers can iterate without a null check.
        if (sources == null) {
            sources = new ArrayList<>();
        }
        return sources;
    }

    /**
     * 判断手机是否有联网
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) AppContextHolder.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active connected network counts as offline, in which case handleFailure ignores the
        // failure.
        if (info != null && info.isConnected()) {
            return true;
        }
        return false;
    }

    /**
     * 释放资源
     */
    private void release() {
        if (CdnConfigManager.DEBUG) {
            Log.e(TAG, "release...");
        }
        // Setting released ends the worker loop once it checks the flag; pending records are
        // cleared.
        released = true;
        failureQueue.clear();
        if (CdnConfigManager.DEBUG) {
            Log.e(TAG, "release...,size:" + failureQueue.size());
        }
    }

    /**
     * 从数组源列表中获取CDN源匹配到别名的
     */
    CdnSource pickSource(String name) {
        // An empty name means gzy. A name missing from the asset list falls back by locale or
        // region: domestic gives the ALIYUN constant, otherwise GZY. Unlike init's domestic flag,
        // this check ignores DEBUG.
        if (TextUtils.isEmpty(name)) {
            name = "gzy";
        }
        for (CdnSource source : getSourceList()) {
            if (name.equals(source.name)) {
                return source;
            }
        }
        boolean domestic = RegionUtils.isDomesticLocale() || RegionUtils.isDomesticRegion();
        return domestic ? CdnSource.ALIYUN : CdnSource.GZY;
    }

    String getUserAgent() {
        if (TextUtils.isEmpty(userAgent)) {
            generateUserAgent();
        }
        return userAgent;
    }

    void setListener(CdnFailoverListener listener) {
        this.listener = listener;
    }

    /**
     * Does not block: when 30 records are already queued, offer returns false and the record is
     * lost.
     */
    void enqueueFailure(IOException exception, int errorCode, String url) {
        try {
            CdnFailureRecord stat = new CdnFailureRecord(exception, errorCode, url);
            failureQueue.offer(stat);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public boolean isReleased() {
        return released;
    }

    /**
     * CDN失败监听器，用于弹出CDN服务不可用界面的处理
     */
    interface CdnFailoverListener {
        /**
         * CDN切换
         */
        void onSourceSwitched(CdnSource cdnSource);

        /**
         * 所有的CDN服务不可用
         */
        void onAllSourcesFailed();
    }
}
