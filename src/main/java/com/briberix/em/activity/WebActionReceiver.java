package com.briberix.em.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 接收来自web的广播
 *
 */

class WebActionReceiver extends BroadcastReceiver {
    final MainActivity activity;

    WebActionReceiver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        // The first action forwards a flag (0 when absent) and a message that may be null to
        // MainActivity. The second action logs out.
        if (action.equals("com.ysjc.earnmoney.actionfromweb")) {
            final int flag = intent.getIntExtra("type_from_web", 0x0);
            final String msg = intent.getStringExtra("info_from_web");
            activity.handleJsMessage(flag, msg);
        } else if (action.equals("com.ysjc.earnmoney.logoutfromweb")) {
            activity.logoutAndRedirect();
        }
    }
}
