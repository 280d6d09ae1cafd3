/*
 * Holds one process-wide partial wake lock behind a lazily built singleton, so that different
 * components acquire and release the same lock object. The singleton is created under the class
 * lock from the application context.
 */
package com.briberix.em.helper;

import android.content.Context;
import android.os.PowerManager;
import android.util.Log;

import com.briberix.em.AppContext;

/**
 * To make sure the wakelock single instance
 */
public class WakeLockManager {
    private static final String TAG = WakeLockManager.class.getSimpleName();
    private static WakeLockManager instance;
    private PowerManager.WakeLock wakeLock = null;

    private WakeLockManager(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // A partial lock keeps the CPU running while the screen may stay off. ON_AFTER_RELEASE
        // lets the screen stay on a little longer after release.
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "zbb recommendation");
    }

    public static WakeLockManager getInstance() {
        synchronized (WakeLockManager.class) {
            if (instance == null) {
                instance = new WakeLockManager(AppContext.getInstance());
            }
            return instance;
        }

    }

    /**
     * Wake locks are reference-counted by default, so each acquire must be matched by exactly one
     * releaseWakeLock or the CPU stays awake.
     */
    public void acquireWakeLock() {
        if (wakeLock != null) {
            wakeLock.acquire();
            Log.i(TAG, "Acquire wakelock");
        }
    }

    public void releaseWakeLock() {
        if (wakeLock != null) {
            wakeLock.release();
            Log.i(TAG, "Release wakelock");
        }
    }
}
