/*
 * Posts app notifications from one shared instance. sendNotification maps a type to a builder and
 * an id. Type 1 is the only one: it posts, with id 1, a custom layout showing the launcher icon
 * and the current time, which opens StartActivity when tapped. Any other type is only logged.
 */
package com.briberix.em.helper;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v7.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.briberix.em.R;
import com.briberix.em.activity.StartActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class NotificationHelper {
    private static final String TAG = NotificationHelper.class.getSimpleName();
    /**
     * Created on the first getInstance call; the context given then is kept, and contexts passed
     * on later calls are ignored.
     */
    private static NotificationHelper instance;
    private Context context;

    private NotificationHelper(Context context) {
        this.context = context;
    }

    public static NotificationHelper getInstance(Context context) {
        // Locking on the class stops two threads from both creating an instance.
        synchronized (NotificationHelper.class) {
            if (instance == null)
                instance = new NotificationHelper(context);
            return instance;
        }
    }

    /**
     * 构建通知
     */
    public void sendNotification(int whichNotification) {
        switch (whichNotification) {
            case 1:
                // Reusing id 1 replaces an earlier notification of this type instead of adding a
                // second one.
                postNotification(1, buildNotification());
                break;
            default:
                Log.e(TAG, "Unknown type of notification!");
        }
    }

    private void postNotification(int notificationId, Notification notification) {
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notificationId, notification);
    }

    private Notification buildNotification() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        // Set RemoteViews into Notification
        RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.custom_notification);
        remoteView.setImageViewBitmap(R.id.imagenotileft, BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));

        // Shows the time the notification was built, as hours and minutes.
        remoteView.setTextViewText(R.id.notification_time, new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date()));
        builder.setContent(remoteView);
        builder.setAutoCancel(true);
        builder.setDefaults(Notification.DEFAULT_ALL);

        Intent resultIntent = new Intent(context, StartActivity.class);
        // New task is required to start an activity from a non-activity context; clear top removes
        // activities above an existing StartActivity.
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Request code 0 with FLAG_UPDATE_CURRENT makes every build reuse one pending intent and
        // refresh its extras.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // now have a PendingIntent
        builder.setContentIntent(resultPendingIntent);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // 适配 Android 5
            builder.setSmallIcon(R.mipmap.icon_status_bar);//小图标
        } else
            builder.setSmallIcon(R.mipmap.ic_launcher);//小图标

        Notification notification = builder.build();
        notification.tickerText = context.getString(R.string.title_notification);
        notification.contentView = remoteView;
        return notification;
    }

}
