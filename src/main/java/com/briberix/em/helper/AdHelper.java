/*
 * Sets up a splash ad on the start screen and moves on to the main screen when the ad ends or
 * fails. initAd handles only type 1. It registers the app id from manifest metadata and prepares a
 * countdown that updates the counter text. It then creates a SplashAd in the ad layout; the ad's
 * listener starts the countdown when the ad shows and calls goMain afterwards. The timer sits in a
 * static field that the listener callbacks share.
 */
package com.briberix.em.helper;

import android.os.CountDownTimer;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mobads.AdView;
import com.baidu.mobads.SplashAd;
import com.baidu.mobads.SplashAdListener;
import com.briberix.em.AppContext;
import com.briberix.em.R;
import com.briberix.em.activity.StartActivity;
import com.briberix.em.util.AnalyticsUtils;

public class AdHelper {

    /**
     * Static so the anonymous listener can reach it; each later initAd call of type 1 replaces it.
     */
    static CountDownTimer timer;
    public static final String TAG = AdHelper.class.getSimpleName();

    public static void initAd(final StartActivity activity, int adType) {

        switch (adType) {
            case 1:
                final TextView counter = (TextView) activity.findViewById(R.id.counter);

                AdView.setAppSid(AppContext.getInstance(), AnalyticsUtils.getMetaDataByName("BAIDU_AD_APP_ID"));

                // Six seconds, ticking every second. onTick shows whole seconds by integer
                // division, so 4500 ms remaining displays as 4.
                timer = new CountDownTimer(6000L, 1000L) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        counter.setText(String.format(activity.getResources().getString(R.string.ad_counter), millisUntilFinished / 1000));
                    }

                    @Override
                    public void onFinish() {
                        counter.setText(String.format(activity.getResources().getString(R.string.ad_counter), 0));
                    }
                };

                SplashAd splashAd = new SplashAd(activity, (ViewGroup) activity.findViewById(R.id.adLayout), new SplashAdListener() {
                    @Override
                    public void onAdDismissed() {
                        Log.d(TAG, "onAdDismissed");
                        // Cancelling first stops a pending tick from overwriting the zero that
                        // onFinish then writes.
                        timer.cancel();
                        timer.onFinish();
                        activity.goMain();
                    }

                    @Override
                    public void onAdFailed(String err_msg) {
                        Log.d(TAG, "onAdFailed reason:" + err_msg);
                        AnalyticsUtils.trackEvent(activity, "Get_AD_failed");
                        // Leaves after a two-second delay posted on the counter view rather than
                        // at once.
                        counter.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                activity.goMain();
                            }
                        }, 2000);
                    }

                    @Override
                    public void onAdPresent() {
                        Log.d(TAG, "onAdPresent");
                        AnalyticsUtils.trackEvent(activity, "Show_AD");
                        timer.start();
                    }

                    @Override
                    public void onAdClick() {
                        Log.d(TAG, "onAdClick");
                        AnalyticsUtils.trackEvent(activity, "Click_AD");
                    }
                }, AnalyticsUtils.getMetaDataByName("BAIDU_AD_POSITION_ID"), true);
                break;
            default:
                Log.e(TAG, "AdHelper error!");
        }

    }
}
