/*
 * Base for the app's activities: it reports each resume and pause to AnalyticsUtils and keeps its
 * own destroyed flag, so isDestroyed can answer below API 17, where the platform method is absent.
 */
package com.briberix.em.activity;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.briberix.em.util.AnalyticsUtils;

public class BaseActivity extends AppCompatActivity {
    private boolean destroyed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsUtils.trackOnResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsUtils.trackOnPause(this);
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        super.onDestroy();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public boolean isDestroyed() {
        // Below API 17 the flag set in onDestroy gives the answer; from API 17 on, the platform's
        // own state is used.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 ? destroyed : super.isDestroyed();
    }
}
