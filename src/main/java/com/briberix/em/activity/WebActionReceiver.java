/*
 * Passes local broadcasts from the web layer to MainActivity. A web action carries an int type,
 * which defaults to 0 when absent, and a string info; both go to handleJsMessage. A logout action
 * calls logoutAndRedirect, and other actions are ignored.
 */
package com.briberix.em.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.briberix.em.helper.JsBridge;

/**
 * 接收来自web的广播
 *
 */

class WebActionReceiver extends BroadcastReceiver {
    /**
     * Held for the receiver's lifetime; every handled broadcast calls into this activity.
     */
    final MainActivity activity;

    WebActionReceiver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        if (action.equals(JsBridge.LOCAL_BROADCAST_ACTION_FROM_WEB_ACTION)) {
            final int flag = intent.getIntExtra(JsBridge.EXTRA_TYPE, 0);
            final String msg = intent.getStringExtra(JsBridge.EXTRA_INFO);
            activity.handleJsMessage(flag, msg);
        } else if (action.equals(JsBridge.LOCAL_BROADCAST_LOGOUT_FROM_WEB_ACTION)) {
            activity.logoutAndRedirect();
        }
    }
}
