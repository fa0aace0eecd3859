/*
 * Persists rating-prompt, tip, CDN and feedback state in preferences and decides whether to show
 * the rate dialog. init binds the preferences and starts three asynchronous requests: a switch
 * config that stores the rateUs and normalRateUs numbers, a CDN config that stores two CDN flags,
 * and a feedback unread count that is stored and announced on the EventBus. shouldShowRateDialog
 * combines the stored server rate, a per-install random number, stored counters and the VIP trial
 * time. The requests finish after init returns, so reads made right after start-up see earlier
 * stored or default values.
 */
package com.prilaren.nineties.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.prilaren.cdn.CdnConfigManager;
import com.prilaren.feedback.FeedbackManager;
import com.prilaren.feedback.http.HttpErrorType;
import com.prilaren.feedback.message.listener.FeedbackMessageListener;
import com.prilaren.nineties.billing.VipManager;
import com.prilaren.nineties.event.FeedbackMessageEvent;
import com.prilaren.nineties.util.RandomUtil;
import com.prilaren.utils.AppContextHolder;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton around the "prilaren_MAGE" preferences file. Every accessor opens the file lazily
 * from AppContextHolder.context when init has not run yet, so those calls need that context to be
 * set.
 */
public class PrefsManager {
    /**
     * Shared handle for every read and write. It is filled by init or lazily by the first accessor
     * that finds it null.
     */
    private SharedPreferences prefs;
    private static PrefsManager instance;

    private PrefsManager() {
    }

    public static PrefsManager getInstance() {
        if (instance == null) {
            synchronized (PrefsManager.class) {
                if (instance == null) {
                    instance = new PrefsManager();
                }
            }
        }
        return instance;
    }

    /**
     * Written only from the CDN config response. apply() queues the write to disk asynchronously.
     */
    private void saveUseCloudFlare(boolean isUse) {
        if (prefs == null)
            prefs = AppContextHolder.context.getSharedPreferences("prilaren_MAGE", Context.MODE_PRIVATE);
        prefs.edit().putBoolean("setUseCloudFlare", isUse).apply();
    }

    private void saveAnalysCdn(boolean isAnaly) {
        if (prefs == null)
            prefs = AppContextHolder.context.getSharedPreferences("prilaren_MAGE", Context.MODE_PRIVATE);
        prefs.edit().putBoolean("setAnalysCdn", isAnaly).apply();
    }

    /**
     * Called with 0 when the switch config request fails and with the server value when it
     * succeeds.
     */
    private void saveRateUsRate(int rate) {
        if (prefs == null)
            prefs = AppContextHolder.context.getSharedPreferences("prilaren_MAGE", Context.MODE_PRIVATE);
        prefs.edit().putInt("rateUsRate", rate).apply();
    }

    private void saveNormalRateUsRate(int rate) {
        if (prefs == null)
            prefs = AppContextHolder.context.getSharedPreferences("prilaren_MAGE", Context.MODE_PRIVATE);
        prefs.edit().putInt("NormalRateUsRate", rate).apply();
    }

    private void fetchSwitchConfig() {
        // The base address is a setting: "server_url" of the "switchs" preferences, by default the
        // fixed one.
        String base = AppContextHolder.context.getSharedPreferences("switchs", Context.MODE_PRIVATE)
                .getString("server_url", "https://src.example/config/");
        // The v parameter carries the current time in milliseconds, so each request has a
        // different query string after "switchs.json".
        String url = String.format("%s%s%s", base, "switchs.json", "?v=" + System.currentTimeMillis());

        HttpClient.getInstance().get2(url, new HttpClient.ResponseCallback() {
            @Override
            public void onError(HttpErrorType type, String msg) {
                // Only rateUsRate is reset here. NormalRateUsRate, which shouldShowRateDialog
                // uses, keeps its last stored value.
                saveRateUsRate(0);
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    // getInt throws when a key is missing or cannot be read as an int. rateUs is
                    // saved before normalRateUs is read, so a reply lacking only normalRateUs
                    // still updates rateUsRate.
                    int rateUs = obj.getInt("rateUs");
                    saveRateUsRate(rateUs);
                    int NormalRateUs = obj.getInt("normalRateUs");
                    saveNormalRateUsRate(NormalRateUs);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void fetchCdnConfig() {
        // The URL comes from CdnConfigManager rather than the switchs base address. A failed
        // request leaves both stored flags as they were.
        String url = CdnConfigManager.getInstance().buildDownloadUrl(true, "cdn.json");
        HttpClient.getInstance().get2(url, new HttpClient.ResponseCallback() {
            @Override
            public void onError(HttpErrorType type, String msg) {

            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject ob = new JSONObject(response);
                    // Both keys are read before either is saved, so a reply missing either key
                    // changes neither flag.
                    boolean use = ob.getBoolean("useCloudFlare");
                    boolean isanly = ob.getBoolean("isAnalyseCdn");
                    saveUseCloudFlare(use);
                    saveAnalysCdn(isanly);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void registerFeedbackListener() {
        FeedbackManager.getInstance().requestUnreadCount(new FeedbackMessageListener() {
            @Override
            public void onUnreadCount(int unreadMsgCount) {
                // Only positive counts are stored and announced. A count of 0 leaves the
                // previously stored count in place.
                if (unreadMsgCount > 0) {
                    saveNewFeedbackMessageCount(unreadMsgCount);
                    EventBus.getDefault().post(new FeedbackMessageEvent());
                }
            }
        });
    }

    public void saveRateUsFlag(int flag) {
        if (prefs == null)
            prefs = AppContextHolder.context.getSharedPreferences("prilaren_MAGE", Context.MODE_PRIVATE);
        // The key "rateUsFlagg" must match the one in getRateUsFlag; renaming it in one place only
        // would lose stored values.
        prefs.edit().putInt("rateUsFlagg", flag).apply();
    }

    public void init(Context context) {
        // prefs is set before the requests start, so their callbacks write to this file without
        // falling back to AppContextHolder.
        prefs = context.getSharedPreferences("prilaren_MAGE", Context.MODE_PRIVATE);

        fetchSwitchConfig();
        fetchCdnConfig();
        // Only the feedback request is guarded. An exception from it is printed and init still
        // returns normally.
        try {
            registerFeedbackListener();
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Worked cases: with NormalRateUsRate 30 and luckyNum 45 the result is false at once. With
     * luckyNum 20 it goes on, and any positive like-window count returns true even for gallery
     * images. Otherwise a non-gallery image returns true only when the result count is exactly 3,
     * 6 or 10, the settings rate flag is unset and the free trial time is 0 or less.
     */
    public boolean shouldShowRateDialog(boolean isImageComeFromGallery) {
        int NormalRateUsRate = getNormalRateUsRate();
        int key = getLuckyNum();
        // getLuckyNum keeps its first positive draw, so each install is always compared against
        // the same number, and a higher server rate admits more installs.
        if (NormalRateUsRate < key) {
            return false;
        } else {
            int showCount = getEnterResultCount();
            //用户是不是做过rateus
            boolean is3StarShow = isSettingGotoRate();
            boolean isNotPayUser = VipManager.getFreeTrialTime() <= 0;
            int likeCount = getPopLikeWindowCount();
            // A positive like-window count takes precedence over both the gallery check and the
            // result-count schedule.
            if (likeCount > 0) {
                return true;
            }

            if (isImageComeFromGallery) {
                return false;
            }

            if (showCount == 3 || showCount == 6 || showCount == 10) {
                if (!is3StarShow && isNotPayUser) {
                    return true;
                }
            }
            return false;
        }
    }

    public int getRateUsRate() {
        if (prefs == null)
            prefs = AppContextHolder.context.getSharedPreferences("prilaren_MAGE", Context.MODE_PRIVATE);
        return prefs.getInt("rateUsRate", 0);
    }

    public void saveNewFeedbackMessageCount(int count) {
        if (prefs == null)
            prefs = AppContextHolder.context.getSharedPreferences("prilaren_MAGE", Context.MODE_PRIVATE);
        prefs.edit().putInt("hasNewFeedbackMessge", count).apply();
    }

    public int getNormalRateUsRate() {
        if (prefs == null) {
            // Unlike most accessors here, this one, getLuckyNum and getNewFeedbackMessageCount
            // return 0 instead of opening the file when no context has been stored yet.
            if (AppContextHolder.context == null) return 0;
            prefs = AppContextHolder.context.getSharedPreferences("prilaren_MAGE", Context.MODE_PRIVATE);
        }
        return prefs.getInt("NormalRateUsRate", 0);
    }

    public void savePopLikeWindowCount(int count) {
        if (prefs == null)
            prefs = AppContextHolder.context.getSharedPreferences("prilaren_MAGE", Context.MODE_PRIVATE);
        // The key "PopLikeLikeWindowCount" is shared with getPopLikeWindowCount, and both must
        // change together or stored counts are lost.
        prefs.edit().putInt("PopLikeLikeWindowCount", count).apply();
    }

    public int getLuckyNum() {
        if (prefs == null) {
            if (AppContextHolder.context == null) return 0;
            prefs = AppContextHolder.context.getSharedPreferences("prilaren_MAGE", Context.MODE_PRIVATE);
        }
        // -1 marks a missing value. Any stored value of 0 or less is replaced by a draw from
        // RandomUtil.randomInRange(1, 100), which is saved so that later calls return the same
        // number.
        int v = prefs.getInt("luckyNum", -1);
        if (v <= 0) {
            v = RandomUtil.randomInRange(1, 100);
            prefs.edit().putInt("luckyNum", v).apply();
        }
        return v;
    }

    public int getRateUsFlag() {
        if (prefs == null)
            prefs = AppContextHolder.context.getSharedPreferences("prilaren_MAGE", Context.MODE_PRIVATE);
        return prefs.getInt("rateUsFlagg", 0);
    }

    public boolean isTip1Popped() {
        if (prefs == null)
            prefs = AppContextHolder.context.getSharedPreferences("prilaren_MAGE", Context.MODE_PRIVATE);
        return prefs.getBoolean("istip1pop", false);
    }

    public void setTip1Popped() {
        if (prefs == null)
            prefs = AppContextHolder.context.getSharedPreferences("prilaren_MAGE", Context.MODE_PRIVATE);
        prefs.edit().putBoolean("istip1pop", true).apply();
    }

    public boolean isTip2Popped() {
        if (prefs == null)
            prefs = AppContextHolder.context.getSharedPreferences("prilaren_MAGE", Context.MODE_PRIVATE);
        return prefs.getBoolean("istip2pop", false);
    }

    public void setTip2Popped() {
        if (prefs == null)
            prefs = AppContextHolder.context.getSharedPreferences("prilaren_MAGE", Context.MODE_PRIVATE);
        prefs.edit().putBoolean("istip2pop", true).apply();
    }

    public boolean isAnalysCdn() {
        if (prefs == null)
            prefs = AppContextHolder.context.getSharedPreferences("prilaren_MAGE", Context.MODE_PRIVATE);
        return prefs.getBoolean("setAnalysCdn", false);
    }

    public boolean isFirstLaunchApp() {
        if (prefs == null)
            prefs = AppContextHolder.context.getSharedPreferences("prilaren_MAGE", Context.MODE_PRIVATE);
        // Defaults to true, so a fresh install reports a first launch until setNotFirstLaunchApp
        // runs.
        return prefs.getBoolean("isFirstLaunchApp", true);
    }

    public void setNotFirstLaunchApp() {
        if (prefs == null)
            prefs = AppContextHolder.context.getSharedPreferences("prilaren_MAGE", Context.MODE_PRIVATE);
        prefs.edit().putBoolean("isFirstLaunchApp", false).apply();
    }

    public int getNewFeedbackMessageCount() {
        if (prefs == null) {
            if (AppContextHolder.context == null) return 0;
            prefs = AppContextHolder.context.getSharedPreferences("prilaren_MAGE", Context.MODE_PRIVATE);
        }
        return prefs.getInt("hasNewFeedbackMessge", 0);
    }

    public void setSettingGotoRate() {
        if (prefs == null)
            prefs = AppContextHolder.context.getSharedPreferences("prilaren_MAGE", Context.MODE_PRIVATE);
        // No method here clears this flag, so the result-count branch of shouldShowRateDialog
        // stays off from then on.
        prefs.edit().putBoolean("setSettingGotoRate", true).apply();
    }

    public boolean isSettingGotoRate() {
        if (prefs == null)
            prefs = AppContextHolder.context.getSharedPreferences("prilaren_MAGE", Context.MODE_PRIVATE);
        return prefs.getBoolean("setSettingGotoRate", false);
    }

    public int getPopLikeWindowCount() {
        if (prefs == null)
            prefs = AppContextHolder.context.getSharedPreferences("prilaren_MAGE", Context.MODE_PRIVATE);
        return prefs.getInt("PopLikeLikeWindowCount", 0);
    }

    public void increaseEnterResultCount() {
        // For example, a stored 2 becomes 3, which is one of the counts shouldShowRateDialog
        // reacts to.
        int v = getEnterResultCount();
        v++;
        if (prefs == null) {
            prefs = AppContextHolder.context.getSharedPreferences("prilaren_MAGE", Context.MODE_PRIVATE);
        }
        prefs.edit().putInt("EnterResultACCount", v).apply();
    }

    public int getEnterResultCount() {
        if (prefs == null)
            prefs = AppContextHolder.context.getSharedPreferences("prilaren_MAGE", Context.MODE_PRIVATE);
        return prefs.getInt("EnterResultACCount", 0);
    }
}
