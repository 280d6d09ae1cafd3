/*
 * Stand-in for the Umeng online config SDK (not available here). There is no config server:
 * an update request is only logged.
 */
package com.umeng.onlineconfig;

import android.content.Context;
import android.util.Log;

public class OnlineConfigAgent {
    private static final OnlineConfigAgent INSTANCE = new OnlineConfigAgent();

    public static OnlineConfigAgent getInstance() {
        return INSTANCE;
    }

    public void updateOnlineConfig(Context context) {
        Log.i("OnlineConfigAgent(stand-in)", "update online config for " + context.getPackageName());
    }
}
