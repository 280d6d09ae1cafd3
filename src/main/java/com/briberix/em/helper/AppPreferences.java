/*
 * Keeps the app's persistent settings in one private SharedPreferences file, exposed through
 * static getters and setters: the latest update descriptor, daily throttles for update checks and
 * update dialogs, the login token, next-fire times for scheduled actions, and four server URLs.
 * Every method reads or writes the static prefs field, so initSharedPreference must run before any
 * other call. Writes go through apply(), so they are queued and the calling thread does not wait
 * for the disk write.
 */
package com.briberix.em.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.briberix.em.AppContext;
import com.briberix.em.bean.NewVersionInfo;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Preferences common class
 */
public class AppPreferences {
    private static final String TAG = AppPreferences.class.getSimpleName();
    /**
     * Stays null until initSharedPreference runs; any getter or setter called before that throws a
     * NullPointerException.
     */
    private static SharedPreferences prefs;

    public static void initSharedPreference() {
        prefs = AppContext.getInstance().getSharedPreferences("new_version_info", Context.MODE_PRIVATE);

    }

    /**
     * Each field is committed through its own edit/apply. The md5 field is not stored, so
     * getVersionInfo never returns it.
     */
    public static void saveVersionInfo(NewVersionInfo info) {
        prefs.edit().putInt("version_code", info.versionCode).apply();
        prefs.edit().putString("description", info.description).apply();
        prefs.edit().putString("download_url", info.downloadUrl).apply();
        prefs.edit().putBoolean("need_download", info.needDownload).apply();
        prefs.edit().putBoolean("must_update", info.mustUpdate).apply();
    }

    /**
     * Reading before anything has been saved gives versionCode 1, needDownload true, empty strings
     * and mustUpdate false.
     */
    public static NewVersionInfo getVersionInfo() {
        NewVersionInfo info = new NewVersionInfo();
        info.versionCode = prefs.getInt("version_code", 1);
        info.needDownload = prefs.getBoolean("need_download", true);
        info.description = prefs.getString("description", "");
        info.downloadUrl = prefs.getString("download_url", "");
        info.mustUpdate = prefs.getBoolean("must_update", false);
        return info;
    }

    /**
     * Records the stamp that isMeetCheckNewVersionTimeMillis measures its 24-hour window from.
     */
    public static void saveLastCheckTimeMillis() {
        long last = System.currentTimeMillis();
        prefs.edit().putLong("last_check_new_version_time_millis", last).apply();
    }

    /**
     * Check and consume in one call: a true result also stamps the current time, so a second call
     * within 24 hours returns false. With nothing stored the default is 0, so the first call is
     * always true.
     */
    public static boolean isMeetPopTime() {
        // Only pop one time pre day.
        boolean result = false;
        long now = System.currentTimeMillis();
        long there = prefs.getLong("last_pop_update_dialog_time", 0);
        // 1000*60*60*24 = 86,400,000 ms, one day. It fits in an int.
        if (now - there > (1000 * 60 * 60 * 24)) {
            result = true;
        }

        if (result) {
            prefs.edit().putLong("last_pop_update_dialog_time", now).apply();
        }


        return result;
    }

    public static boolean isMeetCheckNewVersionTimeMillis() {
        boolean result = false;
        long now = System.currentTimeMillis();
        // With no saved stamp the default is the same now, so there == now and the check passes.
        // Before any stamp is saved, this method therefore reports true on every call.
        long there = prefs.getLong("last_check_new_version_time_millis", now);
        if (there == now || (System.currentTimeMillis() - there > 1000 * 60 * 60 * 24)) {
            result = true;
        }
        return result;
    }

    public static String getAccessToken() {
        return prefs.getString("access_token", "");
    }

    public static void saveAccessToken(String token) {
        prefs.edit().putString("access_token", token).apply();

    }

    /**
     * Logged in means a non-empty token. logout stores "", so afterwards this returns false.
     */
    public static boolean isAlreadyLogin() {
        return !getAccessToken().isEmpty();
    }

    public static void logout() {
        prefs.edit().putString("access_token", "").apply();
    }

    /**
     * Returns the stored next-fire time for an action, using the action string itself as the key.
     * The notification action has an interval of 1000*60*60*24*3 = 259,200,000 ms (3 days), and
     * every other action has 600,000 ms (10 minutes).
     */
    public static long getNextTimeMillisByAction(String action) {
        long now = System.currentTimeMillis();
        long timeInterval = 0L;

        if (action.equals("com.briberix.em.COME_NI_NOTIFICATION")) {
            timeInterval = 1000 * 60 * 60 * 24 * 3;
        } else {
            timeInterval = 1000 * 60 * 10;
        }

        long next = now + timeInterval;
        next = prefs.getLong(action, next);
        // A result equal to the computed default is taken to mean nothing was stored, so that
        // default is saved. Later calls then return the same fixed time instead of moving it
        // forward.
        if (next == (now + timeInterval)) {
            saveNextTimeMillisByAction(action, now + timeInterval);
            Log.i(TAG, "First run " + action + ",so set next time:" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(now + timeInterval));
        }
        Log.i(TAG, "Get " + action + ":" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(next));
        return next;
    }

    public static void saveNextTimeMillisByAction(String action, long next) {
        Log.i(TAG, "Save " + action + ":" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(next));
        prefs.edit().putLong(action, next).apply();

    }

    public static void saveWebUrl(String url) {
        prefs.edit().putString("web_url", url).apply();
    }

    public static String getWebUrl() {
        // Each of the four URL getters falls back to the same default URL until a value has been
        // saved.
        return prefs.getString("web_url", "http://app.example");
    }

    public static void saveDomainMain(String url) {
        prefs.edit().putString("domain_main", url).apply();
    }


    public static String getDomainMain() {
        return prefs.getString("domain_main", "http://app.example");
    }

    public static void saveDomainShare(String url) {
        prefs.edit().putString("domain_share", url).apply();
    }


    public static String getDomainShare() {
        return prefs.getString("domain_share", "http://app.example");
    }

    public static void saveDomainInvite(String url) {
        prefs.edit().putString("domain_invite", url).apply();
    }


    public static String getDomainInvite() {
        return prefs.getString("domain_invite", "http://app.example");
    }

}
