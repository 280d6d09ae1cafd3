/*
 * Stand-in for the Baidu ad SDK's AdView (not available here): it only keeps the app id that
 * SplashAd checks.
 */
package com.baidu.mobads;

import android.content.Context;

public class AdView {
    static String appSid;

    public static void setAppSid(Context context, String sid) {
        appSid = sid;
    }
}
