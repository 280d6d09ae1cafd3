/*
 * Handles the app's alarm broadcasts. Every onReceive first takes the shared wake lock, and each
 * branch releases it exactly once, either directly or from the background task's onPostExecute. A
 * notification alarm posts a reminder, stores a new next time and broadcasts a schedule action
 * back to this receiver. A schedule action arms the AlarmManager from the time held in
 * AppPreferences. Any other action is passed to CommonUtils.toScheduleAllTask, so a single
 * broadcast can re-arm every task.
 */
package com.briberix.em.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.briberix.em.R;
import com.briberix.em.helper.AppPreferences;
import com.briberix.em.helper.NotificationHelper;
import com.briberix.em.helper.WakeLockManager;
import com.briberix.em.util.CommonUtils;
import com.briberix.em.util.UpdateUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 定时事件类 时间驱动
 */
public class AlarmEventReceiver extends BroadcastReceiver {

    static final String TAG = AlarmEventReceiver.class.getSimpleName();
    /**
     * Set at the start of each onReceive, and read later by the AsyncTask and by scheduleAlarm.
     */
    Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Keep the CPU awake while handling the event
        WakeLockManager.getInstance().acquireWakeLock();
        this.context = context;
        String action = intent.getAction();

        Log.i(TAG, "Received action:" + action);

        // Without a network nothing is sent, and the lock is released here because no task will
        // run to release it.
        if (action.equals("com.briberix.em.COME_NI_NOTIFICATION")) {
            if (CommonUtils.isNetworkAvailable()) {
                // The task releases the wake lock when it is done.
                checkAndNotify();
            } else {
                WakeLockManager.getInstance().releaseWakeLock();
            }

        } else if (action.startsWith("com.briberix.em.SCHEDULE")) {
            if (action.equals("com.briberix.em.SCHEDULE_ALL_TASK")) {
                scheduleAlarm("com.briberix.em.COME_NI_NOTIFICATION");
            } else if (action.equals("com.briberix.em.SCHEDULE_COME_NI_NOTIFICATION")) {
                scheduleAlarm("com.briberix.em.COME_NI_NOTIFICATION");
            }

            WakeLockManager.getInstance().releaseWakeLock();
        } else {
            // Actions that are not recognised go to CommonUtils.toScheduleAllTask, and the lock is
            // released right after that call.
            CommonUtils.toScheduleAllTask(context);
            WakeLockManager.getInstance().releaseWakeLock();

        }


    }

    private long getNextTimeMillis(String action) {
        return AppPreferences.getNextTimeMillisByAction(action);
    }


    private void checkAndNotify() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // When one of the app's own activities is in the foreground, no notification is
                // sent. No new time is stored and no reschedule broadcast goes out on this branch.
                if (UpdateUtils.isTopActivityOurs(context)) {
                    //foreground
                    Log.i(TAG, "Our activity is front, not need to execute!" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Calendar.getInstance().getTime()));
                } else {
                    //background
                    NotificationHelper.getInstance(context).sendNotification(1);

                    Log.i(TAG, "do task Notification--->Come in!" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Calendar.getInstance().getTime()));

                    // Stores a new next time first, so that the schedule broadcast which follows
                    // comes back to this receiver and arms the alarm at that time.
                    CommonUtils.setNextTimeMillisByAction("com.briberix.em.COME_NI_NOTIFICATION");
                    CommonUtils.sendBroadcastToAlarmEventReceiver("com.briberix.em.SCHEDULE_COME_NI_NOTIFICATION");

                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                WakeLockManager.getInstance().releaseWakeLock();
            }
        }.execute();
    }

    private void scheduleAlarm(String action) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pi = createPendingIntent(action);
        long nextTime = getNextTimeMillis(action);
        // From API 19 onward, set() may be batched and delivered late, so setExact is used there.
        // RTC_WAKEUP works in wall-clock time and wakes the device.
        if (Build.VERSION.SDK_INT >= 19) {
            am.setExact(AlarmManager.RTC_WAKEUP, nextTime, pi);
        } else {
            am.set(AlarmManager.RTC_WAKEUP, nextTime, pi);
        }
        Log.i(TAG, "scheduleTask(" + action + ")--->" + (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(nextTime)));

    }


    private PendingIntent createPendingIntent(String action) {
        Intent intent = new Intent(context, AlarmEventReceiver.class);
        intent.setAction(action);
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        // The request code is fixed and FLAG_UPDATE_CURRENT is set, so re-arming the same action
        // reuses one PendingIntent and replaces the earlier alarm. FLAG_INCLUDE_STOPPED_PACKAGES
        // lets the broadcast reach the app even when it is in the stopped state.
        return PendingIntent.getBroadcast(context, R.id.task_id_comeNotification, intent, PendingIntent.FLAG_UPDATE_CURRENT);

    }

}
