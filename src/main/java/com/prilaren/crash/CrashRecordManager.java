/*
 * Keeps crash records in memory, loading them once from a JSON file in the app's files directory,
 * and answers filtered queries and writes the list back to that file. getInstance creates the
 * single instance on first use, and its constructor reads the file on the calling thread.
 * queryRecords and flush both queue work on the same one-thread executor, so queries and saves run
 * one at a time in the order they were submitted. Query results hold the same record objects as
 * the stored list, so a change made to a returned record is written by the next flush.
 */
package com.prilaren.crash;

import android.util.Log;

import com.prilaren.crash.bean.CrashRecord;
import com.prilaren.utils.AppContextHolder;
import com.prilaren.utils.FileUtils;
import com.prilaren.utils.JsonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CrashRecordManager {

    private static final String TAG = "a";
    private static CrashRecordManager instance;
    /**
     * Set once in the constructor from loadRecords; every reader still checks for null in case
     * parsing produced none.
     */
    private List<CrashRecord> records;
    // newest record first
    private Comparator<CrashRecord> timeComparator = new Comparator<CrashRecord>() {
        @Override
        public int compare(CrashRecord o1, CrashRecord o2) {
            // Arguments are swapped to reverse the order: compare(100, 200) returns
            // Long.compare(200, 100) = 1, so the record with time 200 sorts ahead.
            return Long.compare(o2.time, o1.time);
        }
    };
    /**
     * One worker thread, so a flush queued after a query runs only after that query's callback has
     * returned.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(1);

    private CrashRecordManager() {
        records = loadRecords();
    }

    /**
     * Takes the class lock on every call, so two threads calling at once cannot build two
     * instances.
     */
    public static CrashRecordManager getInstance() {
        synchronized (CrashRecordManager.class) {
            if (instance == null) {
                instance = new CrashRecordManager();
            }
            return instance;
        }
    }

    /**
     * Returns an empty LinkedList when the file does not exist or when reading or parsing throws;
     * the error is only printed, so a damaged file shows up as no records.
     */
    private List<CrashRecord> loadRecords() {
        try {
            File file = new File(AppContextHolder.context.getFilesDir(), "debug_crash_record.json");
            if (!file.exists()) {
                return new LinkedList<>();
            }
            String json = FileUtils.readText(file.getPath());
            LinkedList<CrashRecord> temp = JsonUtils.fromJson(json, new com.fasterxml.jackson.core.type.TypeReference<LinkedList<CrashRecord>>() {});

            return temp;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new LinkedList<>();
    }

    /**
     * Returns true without writing when there is no list, and false when serialising or writing
     * throws; otherwise it returns the write result.
     */
    private boolean saveRecords() {
        synchronized (this) {
            try {
                if (records != null) {
                    File file = new File(AppContextHolder.context.getFilesDir(), "debug_crash_record.json");
                    String json = JsonUtils.toJson(records);
                    return FileUtils.writeText(json, file.getPath());
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }
    }

    /**
     * The callback runs on the executor thread, not on the caller's thread, so UI callers must
     * switch back to the main thread themselves.
     */
    public void queryRecords(final ResultCallback<List<CrashRecord>> callback, final boolean resolved, final boolean isJava) {
        synchronized (this) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    List<CrashRecord> result;
                    if (records == null) {
                        // Gives an empty result instead of null when nothing was loaded.
                        result = new ArrayList<>(1);
                    } else {
                        result = new ArrayList<>();
                        for (CrashRecord record : records) {
                            // Parses as (type == 0) == isJava: a type 0 record matches only Java
                            // queries, and a record with any other type, such as 2, matches only
                            // when isJava is false.
                            if (record.resolved == resolved && record.type == 0 == isJava) {
                                result.add(record);
                            }
                        }
                        // Only the copied result is sorted, so the stored list keeps its file
                        // order.
                        Collections.sort(result, timeComparator);
                    }
                    if (callback != null) {
                        callback.onResult(result);
                    }
                }
            });
        }
    }

    /**
     * Does not take the lock itself; the save still runs after every query that was queued before
     * it.
     */
    public void flush() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                boolean ok = saveRecords();
                Log.i(TAG, "run: flush --> " + ok);
            }
        });
    }
}
