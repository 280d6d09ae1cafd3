/*
 * Holds the process-wide Application instance, runs startup initialisation, and owns one shared
 * sixty-second countdown whose ticks go to at most one registered CountDownListener. Other classes
 * reach it through getInstance, which returns null until onCreate has run.
 */
package com.briberix.em;

import android.app.Application;
import android.os.CountDownTimer;

import com.briberix.em.helper.AppPreferences;
import com.briberix.em.util.AnalyticsUtils;
import com.umeng.onlineconfig.OnlineConfigAgent;

public class AppContext extends Application {
    private static AppContext instance;

    CountDownTimer countDownTimer;
    CountDownListener countDownListener;

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored before the init calls so that they, and AppException.msg, can already reach the
        // context through getInstance.
        instance = this;
        AnalyticsUtils.initUmeng();
        OnlineConfigAgent.getInstance().updateOnlineConfig(this);
        AppPreferences.initSharedPreference();
    }

    public static AppContext getInstance() {
        return instance;
    }

    public void startCountDownTimer() {
        // Only one timer exists at a time, so calling this while it counts is ignored and does not
        // restart it.
        if (null == countDownTimer) {
            countDownTimer = new CountDownTimer(60 * 1000, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                    if (null != countDownListener) {
                        countDownListener.onTick(millisUntilFinished);
                    }
                }

                @Override
                public void onFinish() {
                    // Cleared before notifying so isCountDownTimerRunning reports false, and a
                    // listener may start a fresh timer from onFinish.
                    countDownTimer = null;
                    if (null != countDownListener) {
                        countDownListener.onFinish();
                    }
                }
            };
            countDownTimer.start();
        }
    }

    public boolean isCountDownTimerRunning(){
        return null !=countDownTimer;
    }
    /**
     * Single slot: registering replaces any previous listener, and the timer keeps counting while
     * none is set.
     */
    public void registerCountDownTimerListener(CountDownListener listener) {
        countDownListener = listener;
    }

    public void unregisterCountDownTimerListener() {
        countDownListener = null;
    }
}
