package com.briberix.em.activity;

import com.briberix.em.util.UpdateUtils;

/**
 * Runs one second after onCreate when an update is mandatory. It installs the update, then closes
 * the start screen.
 */
class StartActivity$1 implements Runnable {
    final StartActivity activity;

    StartActivity$1(StartActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        UpdateUtils.installUpdate();
        activity.finish();
    }
}
