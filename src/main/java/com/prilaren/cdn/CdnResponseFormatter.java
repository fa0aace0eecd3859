/*
 * Builds a one-line JSON summary of a finished okhttp response. The summary holds the active CDN
 * name, whether the edge cache reported a hit, success, elapsed time, body size in readable units,
 * and the day. buildLog is the entry point and relies on the two private formatters.
 */
package com.prilaren.cdn;

import com.prilaren.utils.JsonUtils;

import java.text.SimpleDateFormat;

import okhttp3.Headers;
import okhttp3.Response;

/**
 * 格式化响应信息
 */
public class CdnResponseFormatter {
    /**
     * Picks the largest unit below the next power of 1024 and prints two decimals: 512 gives 512B,
     * 1536 gives 1.50KB, and 3,145,728 gives 3.00MB.
     */
    private static String formatSize(long fileSize) {
        String wantSize = null;
        if (fileSize < 1024) {
            wantSize = fileSize + "B";
        } else if (fileSize < 1024 * 1024) {
            wantSize = String.format("%.2fKB", ((float) fileSize / (float) 1024));
        } else if (fileSize < 1024 * 1024 * 1024) {
            wantSize = String.format("%.2fMB", ((float) fileSize / (float) (1024 * 1024)));
        } else {
            wantSize = String.format("%.2fGB", ((float) fileSize / (float) (1024 * 1024 * 1024)));
        }
        return wantSize;
    }

    /**
     * SimpleDateFormat is not thread-safe, so buildLog locks on this shared instance while
     * formatting.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * 构建响应值
     */
    public static String buildLog(Response response, long startTimeStamp) {
        if (null != response && null != response.body()) {
            Headers headers = response.headers();
            // Reads the cache status from x-cache and falls back to cf-cache-status. Any value
            // containing hit, in any case, counts as a hit: TCP_HIT qualifies and MISS does not.
            String type = headers.get("x-cache");
            if (null == type) {
                type = headers.get("cf-cache-status");
            }
            // contentLength is -1 when the length is unknown, which formatSize prints as -1B.
            long contentLength = response.body().contentLength();
            CdnResponseInfo info = new CdnResponseInfo();
            info.cdn = CdnConfigManager.getInstance().getSourceName();
            info.hit = null != type && type.toLowerCase().contains("hit");
            info.success = response.isSuccessful();
            info.duration = formatDuration(System.currentTimeMillis() - startTimeStamp);
            info.size = formatSize(contentLength);
            synchronized (dateFormat) {
                info.date = dateFormat.format(System.currentTimeMillis());
            }
            return JsonUtils.toJson(info);
        }
        return null;
    }

    /**
     * 格式化时间耗时
     */
    private static String formatDuration(long time) {
        // Splits milliseconds into h, m, s and ms and omits zero parts: 3,661,005 gives 1h1m1s5ms,
        // 61,000 gives 1m1s, and 0 gives an empty string.
        String result = "";
        int mscond = (int) (time % 1000);
        time /= 1000;
        int second = (int) (time % 60);
        time /= 60;
        int minute = (int) (time % 60);
        time /= 60;
        int hour = (int) time;
        if (hour > 0) {
            result += hour + "h";
        }
        if (minute > 0) {
            result += minute + "m";
        }
        if (second > 0) {
            result += second + "s";
        }
        if (mscond > 0) {
            result += mscond + "ms";
        }
        return result;
    }
}
