/*
 * Downloads URLs into local files over one shared OkHttp client, streaming each body into a
 * sibling temp file that is renamed into place when complete. enqueue2 and downloadBlocking track
 * DownloadTask objects in tasks and drive their progress and failure callbacks, while enqueueFile
 * tracks a state and a ProgressListener per URL in states and listeners. Each path keys on the URL
 * and checks it before starting, and failed requests go to CdnConfigManager.
 */
package com.prilaren.nineties.download;

import android.os.Build;
import android.util.Log;

import com.prilaren.cdn.CdnConfigManager;
import com.prilaren.cdn.CdnResponseFormatter;
import com.prilaren.nineties.cache.PrefsManager;
import com.prilaren.nineties.net.BugTraceReporter;
import com.prilaren.nineties.net.ReportInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadHelper {
    /**
     * Created when the class loads, so every caller shares one client and one set of maps.
     */
    private static DownloadHelper instance = new DownloadHelper();

    private OkHttpClient client;
    private DownloadHelper() {
        // These 120-second limits apply to every download here, including the blocking one.
        client = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(120, TimeUnit.SECONDS)
                .writeTimeout(120, TimeUnit.SECONDS)
                .build();
    }

    public static DownloadHelper getInstance() {
        return instance;
    }

    /**
     * Keyed by URL; an entry lives only while its request runs and is removed on success and on
     * every failure path.
     */
    private Map<String, DownloadTask> tasks = Collections.synchronizedMap(new HashMap<String, DownloadTask>());
    /**
     * A listener present for a URL is what makes enqueueFile skip a repeat call.
     */
    private Map<String, ProgressListener> listeners = Collections.synchronizedMap(new HashMap<String, ProgressListener>());

    /**
     * Used by enqueueFile: ING while running, SUCCESS kept after completion, entry removed on
     * failure.
     */
    private Map<String, DownloadState> states = Collections.synchronizedMap(new HashMap<String, DownloadState>());

    private void reportResponse(Response response, long requestStart) {
        // Reporting is opt-in through this preference.
        if (!PrefsManager.getInstance().isAnalysCdn()) {
            return;
        }

        ReportInfo info = new ReportInfo();
        info.appName = "StoryArt_A_CDN";
        info.appVersion = "1.5.1";
        info.manufacturer = Build.MANUFACTURER;
        info.model = Build.MODEL;
        info.sdkVersion = "" + Build.VERSION.SDK_INT;
        info.remark = "";
        info.log = CdnResponseFormatter.buildLog(response, requestStart);
        // Sent asynchronously; if the report itself fails, CdnConfigManager gets -1 for a network
        // error or the HTTP code otherwise.
        BugTraceReporter.getInstance().report("report", info, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                CdnConfigManager.getInstance().reportRequestFailure(e, -1, "https://multiservice.example/bugtrace/report");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    CdnConfigManager.getInstance().reportRequestFailure(null, response.code(), "https://multiservice.example/bugtrace/report");
                }
                response.close();
            }
        });
    }

    /**
     * FAIL means only that no task is tracked: unknown URLs and finished downloads, successful or
     * not, read the same.
     */
    public DownloadState getState(String url) {
        DownloadTask task = tasks.get(url);
        return task == null ? DownloadState.FAIL : task.state;
    }

    public void enqueue2(final DownloadTask task) {
        // 已经在下载队列了
        DownloadTask task2 = tasks.get(task.url);
        // An earlier task that has not failed wins: the new one copies its state and is not
        // started, so its callback gets no events.
        if (task2 != null && task2.state != DownloadState.FAIL) {
            task.state = task2.state;
            return;
        }

        // 没下载，则下载
        Request req = new Request.Builder()
                .url(task.url)
                .tag(task.url)
                .addHeader("User-Agent", CdnConfigManager.getInstance().getUserAgent())
                .build();

        // Registered before the call is queued so a later enqueue2 for this URL sees it in flight.
        this.tasks.put(task.url, task);
        task.state = DownloadState.ING;

        final long requestStart = System.currentTimeMillis();
        client.newCall(req).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                String message = "下载文件失败: " + task.file.getName();
                Log.e("DownloadHelper", message);
                // onFail sets FAIL, shows a toast and posts the task's event; dropping the entry
                // lets a retry start afresh.
                task.onFail(message);

                // 从队列中清除
                tasks.remove(task.url);

                CdnConfigManager.getInstance().reportRequestFailure(e, -1, task.url);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                reportResponse(response, requestStart);

                InputStream is = null;
                byte[] buff = new byte[2048];
                int len;
                FileOutputStream fos = null;

                // Target path plus "temp", e.g. /data/a.zip becomes /data/a.ziptemp; a leftover
                // from an earlier attempt is deleted first.
                File tempFile = new File(task.file + "temp");
                if (tempFile.exists()) {
                    tempFile.delete();
                }

                try {
                    // Must come before the first onProgress, which divides by this total.
                    task.setTotal(response.body().contentLength());

                    if (response.isSuccessful()) {
                        is = response.body().byteStream();
                        fos = new FileOutputStream(tempFile);

                        // Chunks of up to 2048 bytes are written, then counted by onProgress,
                        // which posts only when the whole percent changes.
                        while ((len = is.read(buff)) != -1) {
                            fos.write(buff, 0, len);
                            task.onProgress(len);
                        }

                        fos.flush();
                        is.close();
                        fos.close();

                        // Renaming only after the whole stream is written keeps partial data from
                        // appearing under the target name.
                        tempFile.renameTo(task.file);

                    } else {
                        // Every non-2xx status lands here with the same fixed text; the real code
                        // goes to CdnConfigManager.
                        Log.e("DownloadHelper", "404 not found");
                        task.onFail("404 not found");

                        // 从队列中清除
                        tasks.remove(task.url);

                        CdnConfigManager.getInstance().reportRequestFailure(null, response.code(), task.url);
                        response.close();
                        return;
                    }
                } catch (IOException e) {
                    // If closing the streams also fails, that message replaces this one in onFail.
                    String message = "写文件失败: " + task.file.getName();
                    Log.e("DownloadHelper", message);
                    try {
                        if (is != null) {
                            is.close();
                        }
                        if (fos != null) {
                            fos.close();
                        }
                    } catch (IOException e1) {
                        message = "关闭流失败: " + task.file.getName();
                        Log.e("DownloadHelper", message);
                    }
                    task.onFail(message);
                }

                // 从队列中清除
                tasks.remove(task.url);
            }
        });
    }

    /**
     * Reports only the final outcome to p, once, with name as its first argument; no intermediate
     * progress is sent and no CDN report is made.
     */
    public void enqueueFile(final String name, final String url, final File file, final ProgressListener p) {

        ProgressListener listener = listeners.get(url);
        // A null p is stored as null and reads back as absent, so calls without a listener are not
        // held back.
        if (listener != null) {
            return;
        }

        final long requestStart = System.currentTimeMillis();
        Request req = new Request.Builder()
                .url(url)
                .addHeader("User-Agent", CdnConfigManager.getInstance().getUserAgent())
                .build();

        states.put(url, DownloadState.ING);
        listeners.put(url, p);

        client.newCall(req).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("DownloadHelper", "onResponse: 下载文件失败 message=" + e.getMessage());

                states.remove(url);
                listeners.remove(url);

                if (p != null) {
                    // The progress argument tells failures apart: 0 for a network error, -1 for an
                    // HTTP error, -2 for a write error.
                    p.update(name, 0, 0, DownloadState.FAIL);
                }

                CdnConfigManager.getInstance().reportRequestFailure(e, -1, url);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                InputStream is = null;
                byte[] buff = new byte[2048];
                int len;
                FileOutputStream fos = null;

                File tempFile = new File(file.getPath() + "temp");
                if (tempFile.exists()) {
                    tempFile.delete();
                }

                long total = 0;
                try {
                    if (response.isSuccessful()) {
                        // OkHttp gives -1 when the length is unknown, and that value reaches the
                        // success callback as both sizes.
                        total = response.body().contentLength();

                        // 更新状态
                        states.put(url, DownloadState.ING);

                        is = response.body().byteStream();
                        fos = new FileOutputStream(tempFile);

                        while ((len = is.read(buff)) != -1) {
                            fos.write(buff, 0, len);
                        }

                        fos.flush();
                        is.close();
                        fos.close();

                        tempFile.renameTo(file);

                        // SUCCESS stays, so getFileState reports it until the URL is enqueued
                        // again.
                        states.put(url, DownloadState.SUCCESS);
                        if (p != null) {
                            p.update(name, total, total, DownloadState.SUCCESS);
                        }
                        return;

                    } else {
                        Log.e("DownloadHelper", "404 not found, url=" + url);
                        if (p != null) {
                            p.update(name, 0, -1, DownloadState.FAIL);
                        }

                        states.remove(url);
                        listeners.remove(url);

                        CdnConfigManager.getInstance().reportRequestFailure(null, response.code(), url);
                        response.close();
                        return;
                    }
                } catch (IOException e) {
                    Log.e("DownloadHelper", "onResponse: 写文件失败");
                    e.printStackTrace();
                    // The listener entry is dropped by the finally below.
                    states.remove(url);
                    if (p != null) {
                        p.update(name, 0, -2, DownloadState.FAIL);
                    }
                    try {
                        if (is != null) {
                            is.close();
                        }
                        if (fos != null) {
                            fos.close();
                        }
                    } catch (IOException e1) {
                        Log.e("DownloadHelper", "关闭流失败");
                    }
                } finally {
                    // Runs on every path, including both early returns, freeing the URL for a new
                    // enqueueFile call.
                    listeners.remove(url);
                }
            }
        });
    }


    /**
     * Unknown and failed URLs both read as FAIL, since failures remove the entry.
     */
    public DownloadState getFileState(String url) {
        DownloadState state = states.get(url);
        return state == null ? DownloadState.FAIL : state;
    }

    /**
     * Blocks the calling thread for the whole transfer and returns null on success or the failure
     * message otherwise; Android forbids this network call on the main thread.
     */
    public String downloadBlocking(DownloadTask task) {
        // 已经在下载队列了
        DownloadTask task2 = tasks.get(task.url);
        // Unlike enqueue2, the duplicate task is failed, which also shows a toast, while the
        // earlier one keeps running.
        if (task2 != null && task2.state != DownloadState.FAIL) {
            String message = "已在下载队列: " + task.file.getName();
            Log.e("DownloadHelper", message);
            task.onFail(message);
            return message;
        }

        // 没下载，则下载
        Request req = new Request.Builder()
                .url(task.url)
                .addHeader("User-Agent", CdnConfigManager.getInstance().getUserAgent())
                .build();

        this.tasks.put(task.url, task);
        task.state = DownloadState.ING;

        final long requestStart = System.currentTimeMillis();
        try {
            Response response = client.newCall(req).execute();

            if (response == null) {
                String message = "response为空: " + task.file.getName();
                Log.e("DownloadHelper", message);
                task.onFail(message);

                // 从队列中清除
                tasks.remove(task.url);

                CdnConfigManager.getInstance().reportRequestFailure(null, -1, task.url);
                return message;
            }

            reportResponse(response, requestStart);

            InputStream is = null;
            byte[] buff = new byte[2048];
            int len;
            FileOutputStream fos = null;

            File tempFile = new File(task.file + "temp");
            if (tempFile.exists()) {
                tempFile.delete();
            }

            try {
                task.setTotal(response.body().contentLength());

                if (response.isSuccessful()) {
                    is = response.body().byteStream();
                    fos = new FileOutputStream(tempFile);

                    while ((len = is.read(buff)) != -1) {
                        fos.write(buff, 0, len);
                        task.onProgress(len);
                    }

                    fos.flush();
                    is.close();
                    fos.close();

                    // Success falls through to the removal and the null return at the end.
                    tempFile.renameTo(task.file);

                } else {
                    Log.e("DownloadHelper", "404 not found");
                    task.onFail("404 not found");

                    // 从队列中清除
                    tasks.remove(task.url);

                    CdnConfigManager.getInstance().reportRequestFailure(null, response.code(), task.url);
                    response.close();

                    return "404 not found";
                }
            } catch (IOException e) {
                String message = "写文件失败: " + task.file.getName();
                Log.e("DownloadHelper", message);
                try {
                    if (is != null) {
                        is.close();
                    }
                    if (fos != null) {
                        fos.close();
                    }
                } catch (IOException e1) {
                    message = "关闭流失败: " + task.file.getName();
                    Log.e("DownloadHelper", message);
                }
                task.onFail(message);

                // 从队列中清除
                tasks.remove(task.url);
                return message;
            }

        } catch (IOException e) {
            // Reached when execute itself throws, so there is no response code and -1 is reported.
            String message = "下载错误: " + task.file.getName();
            Log.e("DownloadHelper", message);
            task.onFail(message);

            CdnConfigManager.getInstance().reportRequestFailure(e, -1, task.url);

            // 从队列中清除
            tasks.remove(task.url);
            return message;
        }

        // 从队列中清除
        tasks.remove(task.url);
        return null;
    }

    /**
     * Called by enqueueFile with the caller's name as type and the size codes described there.
     */
    public static interface ProgressListener {
        public void update(String type, long totalSize, long progress, DownloadState state);
    }
}
