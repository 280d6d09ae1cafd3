/*
 * Robolectric tests of the launcher screen against the shared stub server from AppTestBase. Each
 * test builds a fresh StartActivity and drives the main looper's clock with idleFor. It then
 * checks what the app started or showed: services, alarms, saved domains, button visibility,
 * toasts, the next started activity and whether the launcher finishes. Signed-in tests first sign
 * up a new mobile number, and update tests first plant a downloaded update with a chosen
 * signature.
 */
package com.briberix.em;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.briberix.em.activity.MainActivity;
import com.briberix.em.activity.RegisterActivity;
import com.briberix.em.activity.StartActivity;
import com.briberix.em.helper.AppPreferences;
import com.briberix.em.service.CheckNewVersionService;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The launcher screen, signed out, signed in, and with a mandatory update. */
public class LaunchTest extends AppTestBase {

    /**
     * setup drives the activity through create, start and resume to a visible state.
     */
    private StartActivity launch() {
        return Robolectric.buildActivity(StartActivity.class).setup().get();
    }

    @Test
    public void signedOutLaunchStartsServicesAndOffersRegisterAndLogin() {
        List<String> mains = Arrays.asList("http://m1.example", "http://m2.example");
        // Two main domains are served, so the check below accepts either as the one saved.
        server.setDomains(mains, Arrays.asList("http://i1.example"), Arrays.asList("http://s1.example"));
        StartActivity activity = launch();

        assertTrue(app instanceof AppContext);
        // getNextStartedService takes the intent off Robolectric's list, so each call sees the
        // next one.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(CheckNewVersionService.class.getName(), service.getComponent().getClassName());
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> "com.briberix.em.SCHEDULE_ALL_TASK".equals(i.getAction())));
        // These conditions are polled with idleUntil rather than checked at once, so they may
        // arrive after launch returns.
        idleUntil(() -> shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm() != null);
        idleUntil(() -> mains.contains(AppPreferences.getDomainMain()));
        assertEquals("http://i1.example", AppPreferences.getDomainInvite());
        assertEquals("http://s1.example", AppPreferences.getDomainShare());

        assertEquals(View.GONE, activity.findViewById(R.id.bottom_logo).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_login).getVisibility());
        View register = activity.findViewById(R.id.reg_btn);
        assertEquals(View.VISIBLE, register.getVisibility());

        // A first back press only shows the press-again toast and keeps the screen open.
        activity.onBackPressed();
        assertEquals(app.getString(R.string.press_again_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        register.performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
        // Register opens RegisterActivity on page 0; the login button below opens it on page 1.
        assertEquals(0, next.getIntExtra("initial_page", -1));
        assertTrue(activity.isFinishing());

        StartActivity again = launch();
        again.findViewById(R.id.btn_login).performClick();
        assertEquals(1, shadowOf(app).getNextStartedActivity().getIntExtra("initial_page", -1));
        assertTrue(again.isFinishing());
    }

    @Test
    public void signedInLaunchShowsSplashAdThenMainScreen() {
        signUp(newMobile(), "secret1");
        StartActivity activity = launch();
        TextView counter = (TextView) activity.findViewById(R.id.counter);
        // After 100 ms the counter shows a seconds value such as 5秒. 2000 ms later it must read
        // two less, 3秒, so it counts down once a second.
        idleFor(100);
        String first = counter.getText().toString();
        assertTrue(first.endsWith("秒"));
        idleFor(2000);
        assertEquals(Integer.parseInt(first.replace("秒", "")) - 2,
                Integer.parseInt(counter.getText().toString().replace("秒", "")));

        int toasts = ShadowToast.shownToastCount();
        // During the ad, back neither closes the screen nor shows a toast, unlike the signed-out
        // case.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(toasts, ShadowToast.shownToastCount());

        // The elapsed time is now 100 + 2000 + 3000 = 5100 ms, by which the counter must read 0
        // and MainActivity must have started.
        idleFor(3000);
        assertEquals(app.getString(R.string.ad_counter, 0), counter.getText().toString());
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void failedAdStillOpensMainScreenTwoSecondsLater() throws Exception {
        signUp(newMobile(), "secret1");
        Bundle metaData = shadowOf(app.getPackageManager())
                .getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        // Dropping this meta-data entry is how the test makes the ad fail.
        metaData.remove("BAIDU_AD_APP_ID");
        StartActivity activity = launch();
        // The main screen must not start before 1900 ms and must have started by 2100 ms, so at
        // about two seconds.
        idleFor(1900);
        assertNull(shadowOf(app).getNextStartedActivity());
        idleFor(200);
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void mandatoryUpdateInstallsAfterOneSecondAndClosesTheScreen() throws Exception {
        // Version 2 is mandatory and signed like the app. The launcher must hide registration and,
        // after one second, start a view intent for the APK with the package-archive type.
        File apk = downloadedUpdate(2, true, true);
        StartActivity activity = launch();
        assertEquals(View.GONE, activity.findViewById(R.id.reg_btn).getVisibility());
        idleFor(1000);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(Uri.fromFile(apk), install.getData());
        assertTrue(activity.isFinishing());

        // Android skips the later lifecycle of an activity that finishes in onCreate.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).create().get();
        // Creating MainActivity with the same saved update starts the same install intent, and
        // that activity finishes too.
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());
        assertTrue(main.isFinishing());
    }

    @Test
    public void updateNotSignedLikeTheAppIsRefused() throws Exception {
        // With a foreign signature the update is refused: nothing starts, registration stays
        // visible and the launcher stays open.
        downloadedUpdate(2, true, false);
        StartActivity activity = launch();
        idleFor(1000);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.reg_btn).getVisibility());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }
}
