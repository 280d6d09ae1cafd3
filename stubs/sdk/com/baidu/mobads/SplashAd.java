/*
 * Stand-in for the Baidu splash ad (no ad service here). With an app id and a place id it shows a
 * plain placeholder (a solid block with the word AD) in the container, reports it presented,
 * reports a click on a tap and dismisses it after 5 s. With an empty or "null" id it fails.
 */
package com.baidu.mobads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class SplashAd {
    static final long SHOW_MILLIS = 5000L;

    public SplashAd(Context context, final ViewGroup container, final SplashAdListener listener, String placeId,
            boolean canClick) {
        Handler handler = new Handler(Looper.getMainLooper());
        if (isMissing(AdView.appSid) || isMissing(placeId)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onAdFailed("no ad: app id or place id missing");
                }
            });
            return;
        }
        final TextView ad = new TextView(context);
        ad.setText("AD");
        ad.setTextSize(48);
        ad.setTextColor(Color.WHITE);
        ad.setBackgroundColor(Color.rgb(255, 143, 0));
        ad.setGravity(Gravity.CENTER);
        if (canClick) {
            ad.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onAdClick();
                }
            });
        }
        container.addView(ad, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAdPresent();
            }
        });
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                container.removeView(ad);
                listener.onAdDismissed();
            }
        }, SHOW_MILLIS);
    }

    private static boolean isMissing(String id) {
        return TextUtils.isEmpty(id) || "null".equals(id);
    }
}
