/*
 * Keeps a debug log of analytics events and of the versions seen for them, saved as JSON in the
 * app's files directory. Reads and changes of the record lists run as tasks on one single-thread
 * executor, and the constructor's load task is queued first, so later tasks see the loaded lists;
 * recording and selection calls made before the load finishes are dropped. recordVersion and
 * recordOldVersion feed both a group list, where the filter key names the group, and an event
 * list, and selected VersionItems decide whether a repeated key is logged again. Results go back
 * through ResultCallback on the executor thread.
 */
package com.prilaren.googleanalysis.debug;

import com.prilaren.crash.ResultCallback;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.fasterxml.jackson.core.type.TypeReference;
import com.prilaren.googleanalysis.debug.model.EventRecord;
import com.prilaren.googleanalysis.debug.model.VersionGroup;
import com.prilaren.googleanalysis.debug.model.VersionItem;
import com.prilaren.utils.AppContextHolder;
import com.prilaren.utils.FileUtils;
import com.prilaren.utils.JsonUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DebugManager {

    private static final String TAG = "b";

    /**
     * Gates event recording only; version records are kept whether or not this is set.
     */
    private volatile boolean enabled = false;
    /**
     * Set by the load task; until then recording and selection changes are dropped rather than
     * queued.
     */
    private volatile boolean initialized = false;
    /**
     * When set, each new event record is broadcast for on-screen display.
     */
    private volatile boolean displayFloat = false;

    /**
     * Groups named by filter key, loaded from and saved to debug_version_record.json; null until
     * the load task runs.
     */
    private List<VersionGroup> versionGroups;
    /**
     * Keys already logged once as events in this process; it is never saved, so after a restart
     * every key counts as new again.
     */
    private Map<String, Boolean> uniqueKeys;
    /**
     * Single thread, so tasks run one at a time in submission order; most list work happens on it.
     */
    private ExecutorService executor;

    /**
     * Selected versions: an event whose key and filter key match one of these is logged every
     * time, not only once.
     */
    private List<VersionItem> versionItems;

    /**
     * Event log in arrival order, saved to debug_event_record.json; null until the load task runs.
     */
    private List<EventRecord> eventRecords;

    /**
     * Zero at start, so the first shouldFlush call returns true.
     */
    private long lastFlushTime;

    private Comparator<VersionGroup> versionComparator = new Comparator<VersionGroup>() {

        @Override
        public int compare(VersionGroup o1, VersionGroup o2) {
            return compareGroups(o1, o2);
        }

        // Puts groups with digits in their names first, ordered by those digits as a string in
        // descending character order, with the longer string first at an equal prefix. For "v1.9"
        // and "v1.10" the digits are "19" and "110": the second characters are 9 and 1, so "v1.9"
        // sorts before "v1.10". Groups without digits go last and tie with each other.
        private int compareGroups(VersionGroup g1, VersionGroup g2) {
            int v1 = parseNumber(g1.name);
            int v2 = parseNumber(g2.name);
            if (v1 < 0) {
                return v2 < 0 ? 0 : 1;
            }
            if (v2 < 0) {
                return -1;
            }
            char[] c1Array = String.valueOf(v1).toCharArray();
            char[] c2Array = String.valueOf(v2).toCharArray();
            for (int i = 0, l = Math.min(c1Array.length, c2Array.length); i < l; i++) {
                int c1 = c1Array[i];
                int c2 = c2Array[i];
                if (c2 - c1 != 0) {
                    return c2 - c1;
                }
            }
            return c2Array.length - c1Array.length;
        }

        // Keeps only the digits and parses them; no digits, a null name or a value beyond int
        // range gives -1. Leading zeros drop, so "v0.5" reads as 5.
        private int parseNumber(String number) {
            try {
                return Integer.parseInt(number.replaceAll("[^\\d]", ""));
            } catch (Exception e) {
                return -1;
            }
        }
    };

    /**
     * The instance is built when getInstance first touches this class, and class initialization
     * makes it a single one.
     */
    private static final class Holder {
        public static DebugManager instance = new DebugManager();
    }

    /**
     * Reads the records saved by earlier runs on its own thread; recording starts once they are
     * in.
     */
    private DebugManager() {
        executor = Executors.newSingleThreadExecutor();
        versionItems = new ArrayList<>();
        uniqueKeys = new HashMap<>();
        // Queued before any other task on the single thread, so every later task sees the loaded
        // lists.
        executor.execute(() -> {
            versionGroups = readRecords("debug_version_record.json", new VersionGroupListType());
            eventRecords = readRecords("debug_event_record.json", new TypeReference<LinkedList<EventRecord>>() {});
            initialized = true;
        });
    }

    /** The list saved in the file, or an empty one. */
    private <T> LinkedList<T> readRecords(String fileName, TypeReference<LinkedList<T>> type) {
        File file = new File(AppContextHolder.context.getFilesDir(), fileName);
        try {
            if (file.exists()) {
                return JsonUtils.fromJson(FileUtils.readText(file.getPath()), type);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new LinkedList<>();
    }

    public static DebugManager getInstance() {
        return Holder.instance;
    }

    /**
     * version is the full key and name the filter key, as recordVersion passes them; the record
     * stores them the other way round, as name and value.
     */
    private void addEventRecord(final String version, final String name) {
        if (!initialized || !enabled || TextUtils.isEmpty(name) || TextUtils.isEmpty(version)) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // A key is logged the first time it is seen; a repeat is logged only while a
                // selected item has this filter key as groupName and this key as version.
                // isDuplicate is skipped for such keys, so they are not marked as seen.
                if (!containsVersionItem(name, version) && isDuplicate(version)) {
                    return;
                }
                EventRecord record = new EventRecord();
                record.name = version;
                record.value = name;
                record.timestamp = System.currentTimeMillis();
                eventRecords.add(record);
                sendDisplayBroadcast(version);
                // New records trigger at most one flush per ten seconds; records added in between
                // stay in memory until a later flush.
                if (shouldFlush()) {
                    flush();
                }
                Log.e(TAG, "run: event record --> " + version + " " + name);
            }
        });
    }

    /**
     * Sends a broadcast with this action and the text as its display extra; an empty string clears
     * the display. Does nothing while the float display is off or no context is set.
     */
    private void sendDisplayBroadcast(String display) {
        if (!displayFloat || AppContextHolder.context == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction("action_float_service_op");
        intent.putExtra("display", display);
        AppContextHolder.context.sendBroadcast(intent);
    }

    private boolean containsVersionItem(String name, String version) {
        synchronized (this) {
            for (VersionItem item : versionItems) {
                if (name.equals(item.groupName) && version.equals(item.version)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * name is the key and version the filter key, so the key is added under the group named by the
     * filter key. Unlike event records, this does not check enabled.
     */
    private void addVersionRecord(final String name, final String version) {
        if (!initialized || TextUtils.isEmpty(version) || TextUtils.isEmpty(name)) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                getOrCreateGroup(version).addVersion(name);
                if (shouldFlush()) {
                    flush();
                }
                Log.e(TAG, "run: version record --> " + name + " " + version);
            }
        });
    }

    /**
     * Marks the key and returns false on first sight, then returns true afterwards.
     */
    private boolean isDuplicate(String key) {
        synchronized (this) {
            if (uniqueKeys != null) {
                Boolean exists = uniqueKeys.get(key);
                if (exists != null) {
                    return true;
                }
                uniqueKeys.put(key, true);
                return false;
            }
        }
        return false;
    }

    /**
     * Linear search by exact name, skipping nameless groups; a missing group is appended, so the
     * list grows with each new filter key.
     */
    private VersionGroup getOrCreateGroup(String group) {
        for (VersionGroup g : versionGroups) {
            if (TextUtils.isEmpty(g.name)) {
                continue;
            }
            if (g.name.equals(group)) {
                return g;
            }
        }
        VersionGroup record = new VersionGroup();
        record.name = group;
        versionGroups.add(record);
        return record;
    }

    /**
     * Writes the whole list each time and returns false when serializing or writing throws; a null
     * list counts as success with nothing written.
     */
    private boolean writeVersionRecords() {
        try {
            if (versionGroups == null) {
                return true;
            }
            File outputFile = new File(AppContextHolder.context.getFilesDir(), "debug_version_record.json");
            String records = JsonUtils.toJson(versionGroups);
            FileUtils.writeFile(records, outputFile.getPath());
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private boolean writeEventRecords() {
        try {
            if (eventRecords == null) {
                return true;
            }
            File outputFile = new File(AppContextHolder.context.getFilesDir(), "debug_event_record.json");
            String records = JsonUtils.toJson(eventRecords);
            FileUtils.writeFile(records, outputFile.getPath());
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * True when more than 10000 ms have passed since the last true result, which resets the timer;
     * calling flush directly does not reset it.
     */
    private boolean shouldFlush() {
        long current = System.currentTimeMillis();
        long period = current - lastFlushTime;
        if (period > 1000 * 10) {
            lastFlushTime = current;
            return true;
        } else {
            return false;
        }
    }

    /**
     * 刷新数据
     */
    public void flush() {
        // Queued rather than run inline, so when called from an executor task the write runs after
        // that task ends and includes the record it just added.
        if (executor != null) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    boolean versionFlush = writeVersionRecords();
                    Log.e(TAG, "run: flush version record --> " + versionFlush);

                    boolean eventFlush = writeEventRecords();
                    Log.e(TAG, "run: flush event record --> " + eventFlush);
                }
            });
        }
    }

    /**
     * 设置是否生效
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Uses "old_version" as the filter key.
     */
    public void recordVersion(String key, String value) {
        recordVersion(key, value, "old_version");
    }

    /**
     * debug版本和event的记录
     *
     * @param key       前缀
     * @param value     名称
     * @param filterKey 分组
     */
    public void recordVersion(String key, String value, String filterKey) {
        // With key "home" and value "open" the stored key is "home_open"; an empty key uses value
        // alone.
        if (!TextUtils.isEmpty(key)) {
            key = key + "_" + value;
        } else {
            key = value;
        }
        addVersionRecord(key, filterKey);
        addEventRecord(key, filterKey);
    }

    /**
     * Marks every item of the first group selected and queues them into the selected list. The
     * callback runs on the executor thread before those items are added, and is skipped if it has
     * been garbage collected.
     */
    public void loadSelectedVersions(final ResultCallback callback) {
        final WeakReference<ResultCallback> callbackRef = new WeakReference<>(callback);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (versionGroups != null && versionGroups.size() > 0 && versionGroups.get(0).items != null) {
                    // 默认选中第一个
                    versionGroups.get(0).setAllSelected(true);
                    DebugManager.getInstance().addVersionItems(versionGroups.get(0).items);
                }
                if (callbackRef != null && callbackRef.get() != null) {
                    callbackRef.get().onResult(true);
                }
            }
        });
    }

    /**
     * Clears the selected flags in every group but leaves the selected list itself as it is.
     */
    public void clearSelection(final ResultCallback callback) {
        final WeakReference<ResultCallback> callbackRef = new WeakReference<>(callback);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (versionGroups != null) {
                    for (VersionGroup group : versionGroups) {
                        group.setAllSelected(false);
                    }
                }
                if (callbackRef != null && callbackRef.get() != null) {
                    callbackRef.get().onResult(true);
                }
            }
        });
    }

    /**
     * 只记录name，version记录为"old_version"
     * @param name key
     */
    public void recordOldVersion(final String name) {
        String value = "old_version";
        addVersionRecord(name, value);
        addEventRecord(name, value);
    }

    /**
     * Sorts the shared list in place and passes that same list, not a copy, to the callback on the
     * executor thread.
     */
    public void sortGroups(final ResultCallback<List<VersionGroup>> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (versionGroups != null) {
                    Collections.sort(versionGroups, versionComparator);
                }
                if (callback != null) {
                    callback.onResult(versionGroups);
                }
            }
        });
    }

    /**
     * Collects the groups whose name equals one of names, in the order of names, then sorts them;
     * with no names the whole list is passed on as it stands.
     */
    public void searchGroups(final List<String> names, final ResultCallback<List<VersionGroup>> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (versionGroups == null || names == null || names.size() == 0) {
                    if (callback != null) {
                        callback.onResult(versionGroups);
                    }
                    return;
                }
                List<VersionGroup> result = new ArrayList<>();
                for (String name : names) {
                    for (VersionGroup group : versionGroups) {
                        if (TextUtils.isEmpty(name)) {
                            continue;
                        }
                        if (name.equals(group.name)) {
                            result.add(group);
                        }
                    }
                }
                Collections.sort(result, versionComparator);
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        });
    }

    /**
     * Builds new groups that keep the name of each matching group and receive only the items whose
     * version contains the keyword; an empty keyword passes on the full list.
     */
    public void searchVersions(final String keyword, final ResultCallback<List<VersionGroup>> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (versionGroups == null || TextUtils.isEmpty(keyword)) {
                    if (callback != null) {
                        callback.onResult(versionGroups);
                    }
                    return;
                }

                List<VersionGroup> result = new ArrayList<>();
                for (VersionGroup group : versionGroups) {
                    if (group.items == null) {
                        continue;
                    }
                    // Created only on the first match, so groups with no matching items are left
                    // out of the result.
                    VersionGroup current = null;
                    for (VersionItem item : group.items) {
                        if (TextUtils.isEmpty(item.version)) {
                            continue;
                        }
                        if (item.version.contains(keyword)) {
                            if (current == null) {
                                current = new VersionGroup();
                                current.name = group.name;
                                result.add(current);
                            }
                            current.addItem(item);
                        }
                    }
                }
                Collections.sort(result, versionComparator);
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        });
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * The lock covers only the check and the submit; the items are added later on the executor.
     */
    public void addVersionItems(final List<VersionItem> items) {
        synchronized (this) {
            if (items == null || !initialized) {
                return;
            }
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    for (VersionItem item : items) {
                        addVersionItem(item);
                    }
                }
            });
        }
    }

    /**
     * Skipped when an already selected item matches it, so no matching pair is held twice.
     */
    public void addVersionItem(final VersionItem item) {
        synchronized (this) {
            if (item == null || !initialized) {
                return;
            }
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    for (VersionItem origin : versionItems) {
                        if (origin.matches(item)) {
                            return;
                        }
                    }
                    versionItems.add(item);
                }
            });
        }
    }

    /**
     * Removes only the first selected item that matches.
     */
    public void removeVersionItem(final VersionItem item) {
        synchronized (this) {
            if (item == null || !initialized) {
                return;
            }
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    for (Iterator<VersionItem> iterator = versionItems.iterator(); iterator.hasNext(); ) {
                        VersionItem ver = iterator.next();
                        if (item.matches(ver)) {
                            iterator.remove();
                            break;
                        }
                    }
                }
            });
        }
    }

    /**
     * Removes every selected item whose groupName equals name.
     */
    public void removeVersionItems(final String name) {
        synchronized (this) {
            if (name == null || !initialized) {
                return;
            }
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    for (Iterator<VersionItem> iterator = versionItems.iterator(); iterator.hasNext(); ) {
                        VersionItem ver = iterator.next();
                        if (name.equals(ver.groupName)) {
                            iterator.remove();
                        }
                    }
                }
            });
        }
    }

    /**
     * Returns a reversed copy, newest first since records are appended as they arrive, or an empty
     * list when none are loaded.
     */
    public void getEventRecords(final ResultCallback<List<EventRecord>> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                ArrayList<EventRecord> reverse;
                if (eventRecords != null) {
                    reverse = new ArrayList<>(eventRecords);
                    Collections.reverse(reverse);
                } else {
                    reverse = new ArrayList<>(1);
                }
                if (callback != null) {
                    callback.onResult(reverse);
                }
            }
        });
    }

    public void setDisplayFloat(boolean displayFloat) {
        // The clearing broadcast must go out before the flag drops, because sendDisplayBroadcast
        // does nothing once it is false.
        if (this.displayFloat && !displayFloat) {
            sendDisplayBroadcast("");
        }
        this.displayFloat = displayFloat;
    }

    public boolean isDisplayFloat() {
        return displayFloat;
    }

    /**
     * Before the load finishes the list is null and the call does nothing.
     */
    public void clearEventRecords() {
        if (eventRecords == null) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The queued flush then saves the now empty log, and the broadcast clears the
                // on-screen display.
                eventRecords.clear();
                flush();
                sendDisplayBroadcast("");
            }
        });
    }
}
