package com.prilaren.ad.download;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.prilaren.ad.AdManager;
import com.prilaren.ad.preload.AdPreloader;
import com.prilaren.ad.util.NetUtils;
import com.prilaren.crash.ResultCallback;
import com.prilaren.ad.util.StorageUtils;
import com.prilaren.ad.model.AdItem;

import java.io.File;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class FileDownloader {

    private static FileDownloader instance = new FileDownloader();

    private Executor executor;

    private FileDownloader() {
        executor = Executors.newSingleThreadExecutor();
    }

    public static FileDownloader getInstance() {
        return instance;
    }

    private void downloadFile(final String url, final String fileName,
                              final ResultCallback<Integer> callback) {

        // Without a connected network the callback is never called, so the preloader is not
        // refreshed for this item.
        if (!isNetworkAvailable()) {
            return;
        }

        final String dir = StorageUtils.getCachePath();

        executor.execute(new Runnable() {
            @Override
            public void run() {
                int result = NetUtils.downloadTo(url, dir + File.separator + fileName);

                if (callback != null) {
                    callback.onResult(result);
                }
            }
        });
    }

    public void download(final AdItem item) {

        if (item.getLocalPath() != null) {
            return;
        }

        String dir = StorageUtils.getCachePath();

        File localFile = new File(dir + File.separator + item.getFileName());

        // A file on disk while the item has no local path is treated as stale and removed before
        // downloading again.
        if (localFile.exists() && (item.getLocalPath() == null)) {
            localFile.delete();
        }

        downloadFile(item.getUrl(), item.getFileName(), new ResultCallback<Integer>() {
            @Override
            public void onResult(Integer result) {

                // The status is read when the download finishes, not when it was requested.
                if (item.getStatus() == 0) {
                    if (result == 0) {
                        AdPreloader.getInstance().refresh();
                    }
                }
            }
        });
    }

    /**
     * Returns false both when no active network is connected and when looking up the context or
     * connectivity service throws.
     */
    public boolean isNetworkAvailable() {
        try {
            ConnectivityManager connectivity = (ConnectivityManager)
                    AdManager.getInstance().getContext().getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo info = connectivity.getActiveNetworkInfo();

            if (info != null) {
                if (info.isConnected()) {
                    return true;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }
}
