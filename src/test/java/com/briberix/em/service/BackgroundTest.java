/*
 * Exercises the app's background work under Robolectric: the version check service and its APK
 * download with an MD5 check, the domain refresh and its signature check, the share-tips dialog
 * that starts a download service, and the come-back reminder scheduled through AlarmManager and
 * posted by AlarmEventReceiver. serverFile writes the files the server hands out into serverFiles.
 * Results are read back from AppPreferences, the shadow application's started services and
 * activities, and the shadow notification and alarm managers. Several tests poll with idleUntil or
 * a sleep loop because the work runs off the main thread and posts back to it.
 */
package com.briberix.em.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.PowerManager;
import android.view.View;
import android.widget.TextView;

import com.briberix.em.AppException;
import com.briberix.em.AppTestBase;
import com.briberix.em.R;
import com.briberix.em.activity.LoginActivity;
import com.briberix.em.activity.StartActivity;
import com.briberix.em.api.Api;
import com.briberix.em.bean.NewVersionInfo;
import com.briberix.em.fragment.ShareTipsDialogFragment;
import com.briberix.em.helper.AppPreferences;
import com.briberix.em.helper.WakeLockManager;
import com.briberix.em.receiver.AlarmEventReceiver;
import com.briberix.em.util.UpdateUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

import stub.ApiServer;

/** Version check and APK download, domain refresh, browser tip and its download service, reminder. */
public class BackgroundTest extends AppTestBase {
    /**
     * Action of the come-back reminder; the scheduled alarm's saved intent carries it.
     */
    private static final String COME_BACK = "com.briberix.em.COME_NI_NOTIFICATION";
    /**
     * Three days in milliseconds, 259200000, the distance the reminder is scheduled ahead.
     */
    private static final long THREE_DAYS = Duration.ofDays(3).toMillis();

    private File serverFile(String name, byte[] content) throws Exception {
        // Replaces any file of the same name, so the server serves the new content at that name.
        return Files.write(new File(serverFiles, name).toPath(), content).toFile();
    }

    @Test
    public void versionServiceSavesTheNewVersionAndKeepsOnlyAVerifiedApk() throws Exception {
        serverFile("app-v2.apk", "apk version 2".getBytes());
        server.setLatestVersion(2, "app-v2.apk", "修复若干问题", false);
        // The start screen starts the version service; the test takes that started intent and runs
        // the service itself, since Robolectric only records started services.
        Robolectric.buildActivity(StartActivity.class).setup();
        Intent started = shadowOf(app).getNextStartedService();
        Robolectric.buildService(CheckNewVersionService.class, started).create().startCommand(0, 1);
        // Waiting for needDownload to turn false stands for the APK having been saved; the file
        // bytes are checked right after.
        idleUntil(() -> !AppPreferences.getVersionInfo().needDownload);

        NewVersionInfo saved = AppPreferences.getVersionInfo();
        assertEquals(2, saved.versionCode);
        assertEquals("修复若干问题", saved.description);
        // The saved download address is the server's file name joined to the app host.
        assertEquals("http://app.example/app-v2.apk", saved.downloadUrl);
        assertFalse(saved.mustUpdate);
        File apk = new File(UpdateUtils.getNewVersionApkFilePath());
        assertArrayEquals("apk version 2".getBytes(), Files.readAllBytes(apk.toPath()));

        // The same version again is not downloaded again.
        serverFile("app-v2.apk", "changed on the server".getBytes());
        // With the file changed on the server, a second run for the same version code stops
        // itself, and the saved APK keeps its first bytes.
        CheckNewVersionService again = Robolectric.buildService(CheckNewVersionService.class, started)
                .create().startCommand(0, 1).get();
        idleUntil(() -> shadowOf(again).isStoppedBySelf());
        assertArrayEquals("apk version 2".getBytes(), Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void apkWithAnotherMd5IsDiscarded() throws Exception {
        // downloadApk is called directly with a hand-built info whose md5 does not match the file,
        // so no file is kept and needDownload stays true.
        serverFile("bad.apk", "tampered".getBytes());
        NewVersionInfo info = new NewVersionInfo();
        info.versionCode = 3;
        info.downloadUrl = "http://app.example/bad.apk";
        info.md5 = "0123456789abcdef0123456789abcdef";
        info.needDownload = true;
        CheckNewVersionService.downloadApk(info);
        assertFalse(new File(UpdateUtils.getNewVersionApkFilePath()).exists());
        assertTrue(info.needDownload);

        // With md5 cleared, the same file is kept and the saved version info shows needDownload
        // false.
        info.md5 = "";
        CheckNewVersionService.downloadApk(info);
        assertArrayEquals("tampered".getBytes(), Files.readAllBytes(new File(UpdateUtils.getNewVersionApkFilePath()).toPath()));
        assertFalse(AppPreferences.getVersionInfo().needDownload);
    }

    @Test
    public void domainRefreshSavesOneOfEachAndIgnoresABadSign() throws Exception {
        // The server offers three main, two invite and one share domain; a single value per kind
        // is saved, so the test accepts any member of each list.
        List<String> mains = List.of("http://m1.example", "http://m2.example", "http://m3.example");
        server.setDomains(mains, List.of("http://i1.example", "http://i2.example"), List.of("http://s1.example"));
        Api.refreshDomains();
        idleUntil(() -> mains.contains(AppPreferences.getDomainMain()));
        assertTrue(List.of("http://i1.example", "http://i2.example").contains(AppPreferences.getDomainInvite()));
        assertEquals("http://s1.example", AppPreferences.getDomainShare());

        // A second server signs its answers with another key; pointing the HTTP proxy port at it
        // sends the app's next requests there.
        ApiServer otherKey = new ApiServer(0, serverFiles, "ANOTHER_KEY").start();
        otherKey.setDomains(List.of("http://wrong.example"), List.of("http://wrong.example"), List.of("http://wrong.example"));
        System.setProperty("http.proxyPort", String.valueOf(otherKey.port()));
        try {
            Api.refreshDomains();
            // Api tasks run one after another, so this login's answer comes after the refresh's.
            assertTrue(call(callback -> Api.login(callback, newMobile(), "x")) instanceof AppException);
        } finally {
            // The proxy port is restored and the second server stopped even if a check fails, so
            // later tests reach the usual server again.
            System.setProperty("http.proxyPort", String.valueOf(server.port()));
            otherKey.stop();
        }
        // The answer with the wrong signature left the saved main and share domains unchanged.
        assertTrue(mains.contains(AppPreferences.getDomainMain()));
        assertEquals("http://s1.example", AppPreferences.getDomainShare());
    }

    @Test
    public void browserTipDownloadsTheBrowserWithProgressThenInstalls() throws Exception {
        // A 20000-byte file of zeros is served as the browser package.
        byte[] content = new byte[20000];
        serverFile("qqbrowser.apk", content);
        LoginActivity host = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent service = null;
        // The dialog is shown twice: cancel must close it without starting a service, and download
        // must close it and start one, so service holds the download's intent after the loop.
        for (int button : new int[] {R.id.cancel, R.id.download}) {
            host.getFragmentManager().beginTransaction().add(ShareTipsDialogFragment.newInstance(), "tips").commit();
            idle();
            ShareTipsDialogFragment tips = (ShareTipsDialogFragment) host.getFragmentManager().findFragmentByTag("tips");
            tips.getView().findViewById(button).performClick();
            idle();
            assertNull(host.getFragmentManager().findFragmentByTag("tips"));
            service = shadowOf(app).getNextStartedService();
            assertEquals(button == R.id.cancel, service == null);
        }
        assertEquals(DownloadService.class.getName(), service.getComponent().getClassName());

        // Android runs the started service: it fetches https://cdn.example/qqbrowser.apk from the stand-in.
        Robolectric.buildService(DownloadService.class, service).create().startCommand(0, 1);
        // The download runs on its own thread, so the test sleeps in 5 ms steps for up to 15
        // seconds until the install screen is started.
        long end = System.nanoTime() + Duration.ofSeconds(15).toNanos();
        while (shadowOf(app).peekNextStartedActivity() == null && System.nanoTime() < end) {
            Thread.sleep(5);
        }
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Running a single queued main-thread task is enough for a progress notification titled
        // with the file name to be present; the full idle after the check removes it.
        shadowOf(Looper.getMainLooper()).runOneTask();
        Notification progress = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("qqbrowser.apk", progress.extras.getString(Notification.EXTRA_TITLE));
        idle();
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());

        File saved = new File(UpdateUtils.getApkRootPath(), "qqbrowser.apk");
        assertArrayEquals(content, Files.readAllBytes(saved.toPath()));
        // No .tmp file is left beside the saved one.
        assertFalse(new File(saved.getPath() + ".tmp").exists());
        Intent install = shadowOf(app).getNextStartedActivity();
        // The install screen is a VIEW intent on the saved file's URI with the Android package
        // MIME type.
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(saved), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());

        // Already there: installed again without a download.
        new File(serverFiles, "qqbrowser.apk").delete();
        Robolectric.buildService(DownloadService.class, service).create().startCommand(0, 1);
        idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(Uri.fromFile(saved), shadowOf(app).getNextStartedActivity().getData());
    }

    @Test
    public void downloadServiceRules() {
        DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
        // getFileName takes the last path segment and gives unknown.apk when that is empty, as for
        // a trailing slash or an empty address.
        assertEquals("b.apk", service.getFileName("http://app.example/a/b.apk"));
        assertEquals("unknown.apk", service.getFileName("http://app.example/"));
        assertEquals("unknown.apk", service.getFileName(""));
        // With an empty url extra nothing is installed within 200 ms of main-looper time.
        Robolectric.buildService(DownloadService.class, new Intent().putExtra("url", "")).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertNull(shadowOf(app).getNextStartedActivity());

        // A failed download (here a file the host does not have) leaves no download in progress.
        DownloadService failed = Robolectric.buildService(DownloadService.class,
                new Intent().putExtra("url", "http://app.example/missing.apk")).create().startCommand(0, 1).get();
        idleUntil(() -> shadowOf(failed).isStoppedBySelf());
        // The static downloading flag is false after the failure, and no install screen is
        // started.
        assertFalse(DownloadService.downloading);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private ShadowAlarmManager.ScheduledAlarm comeBackAlarm() {
        // Idles first so scheduling done by a receiver has reached the shadow alarm manager, then
        // peeks at the next alarm without removing it; null when none is scheduled.
        idle();
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        return shadowOf(am).peekNextScheduledAlarm();
    }

    private void receive(String action) {
        // Delivers an explicit broadcast to AlarmEventReceiver with the given action and lets the
        // main looper process it.
        app.sendBroadcast(new Intent(app, AlarmEventReceiver.class).setAction(action));
        idle();
    }

    @Test
    public void reminderIsScheduledThreeDaysAheadAndPostedWhenTheAppIsAway() throws Exception {
        long now = System.currentTimeMillis();
        // Scheduling all tasks sets an exact RTC_WAKEUP alarm with no window, within 5 seconds of
        // three days from now, for the come-back action.
        receive("com.briberix.em.SCHEDULE_ALL_TASK");
        ShadowAlarmManager.ScheduledAlarm alarm = comeBackAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(0, alarm.getWindowLengthMs());
        assertTrue(Math.abs(alarm.getTriggerAtMs() - (now + THREE_DAYS)) < 5000);
        assertEquals(COME_BACK, shadowOf(alarm.operation).getSavedIntent().getAction());
        // A second scheduling request for the come-back action keeps the stored trigger time
        // rather than moving it.
        receive("com.briberix.em.SCHEDULE_COME_NI_NOTIFICATION");
        assertEquals(alarm.getTriggerAtMs(), comeBackAlarm().getTriggerAtMs());

        // Firing the alarm's own intent posts notification 1 and schedules the next alarm at a
        // different time; the poll waits for both.
        app.sendBroadcast(shadowOf(alarm.operation).getSavedIntent());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        idleUntil(() -> shadowOf(nm).getNotification(1) != null && comeBackAlarm().getTriggerAtMs() != alarm.getTriggerAtMs());
        Notification notification = shadowOf(nm).getNotification(1);
        assertEquals(app.getString(R.string.title_notification), notification.tickerText.toString());
        assertEquals(R.layout.custom_notification, notification.contentView.getLayoutId());
        View content = notification.contentView.apply(app, null);
        // The notification view shows a time of two digits, a colon and two digits.
        assertTrue(((TextView) content.findViewById(R.id.notification_time)).getText().toString().matches("\\d\\d:\\d\\d"));
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(StartActivity.class.getName(), opens.getComponent().getClassName());
        long next = comeBackAlarm().getTriggerAtMs();
        // The next alarm lies within 65 seconds of three days after the test's start time.
        assertTrue(Math.abs(next - (now + THREE_DAYS)) < 65000);

        // Each later alarm holds the CPU awake until its notification task is done, then lets go.
        Field field = WakeLockManager.class.getDeclaredField("wakeLock");
        field.setAccessible(true);
        PowerManager.WakeLock lock = (PowerManager.WakeLock) field.get(WakeLockManager.getInstance());
        // onReceive is called directly, so the lock can be checked as held before the main looper
        // runs; it is released once the task finishes.
        new AlarmEventReceiver().onReceive(app, shadowOf(alarm.operation).getSavedIntent());
        assertTrue(lock.isHeld());
        idleUntil(() -> !lock.isHeld());
    }

    @Test
    public void reminderIsSkippedWhileTheAppIsInFrontAndBootReschedules() throws Exception {
        // StartActivity is made the top activity of the only running task.
        ActivityManager.RunningTaskInfo front = new ActivityManager.RunningTaskInfo();
        front.topActivity = new ComponentName(app, StartActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(front));
        receive(COME_BACK);
        AtomicBoolean checked = new AtomicBoolean();
        // AsyncTask's serial executor runs tasks in order, so once this marker has run any earlier
        // task queued there by the receiver has run too; idle then drains what it posted.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> checked.set(true));
        idleUntil(checked::get);
        idle();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // No notification is posted and no come-back alarm is scheduled while StartActivity is on
        // top.
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
        assertNull(comeBackAlarm());

        // Boot completion schedules the come-back alarm again.
        receive(Intent.ACTION_BOOT_COMPLETED);
        assertEquals(COME_BACK, shadowOf(comeBackAlarm().operation).getSavedIntent().getAction());
    }
}
