/*
 * Wraps the Umeng MobclickAgent: initUmeng configures it with an app key and channel read from the
 * app's manifest meta-data, and the other methods forward activity resume and pause, page start
 * and end, and named events to it. Every call reads the application-wide AppContext instance.
 */
package com.briberix.em.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.briberix.em.AppContext;
import com.umeng.analytics.MobclickAgent;

public class AnalyticsUtils {

    private static final String TAG = AnalyticsUtils.class.getSimpleName();

    public static void initUmeng() {
        MobclickAgent.startWithConfigure(new MobclickAgent.UMAnalyticsConfig(AppContext.getInstance(), getMetaDataByName("UMENG_APPKEY"), getMetaDataByName("CHANNEL")));
    }

    public static void trackOnResume(Context context) {
        MobclickAgent.onResume(context);
    }

    public static void trackOnPause(Context context) {
        MobclickAgent.onPause(context);
    }

    public static void trackOnPageStart(String name) {
        MobclickAgent.onPageStart(name);
    }

    public static void trackOnPageEnd(String name) {
        MobclickAgent.onPageEnd(name);
    }

    //按事件名trackEvent
    public static void trackEvent(Context context, String eventName) {
        MobclickAgent.onEvent(context, eventName);
        // The event is logged at debug level after it has been forwarded.
        Log.d(TAG, "trackEvent--->" + eventName);
    }

    public static String getMetaDataByName(String name) {
        AppContext context = AppContext.getInstance();
        ApplicationInfo appInfo = null;
        try {
            appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException ignored) {

        }
        String value;
        if (appInfo == null) {
            value = "";
        } else {
            // String.valueOf turns an absent key's null into the text "null", so callers get a
            // non-null string; an unreadable package gives an empty string instead.
            value = String.valueOf(appInfo.metaData.get(name));
            Log.d(TAG, name + " is " + value);
        }
        return value;
    }
}
