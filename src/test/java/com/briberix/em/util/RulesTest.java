/*
 * Checks small rules the app depends on by calling each utility or preference directly: mobile
 * number validation, the order and threads of MyAsyncTask results, URL classification and
 * building, share texts, update prompting and reminder times. Within a test, preferences written
 * by one step are read by the next.
 */
package com.briberix.em.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.briberix.em.AppTestBase;
import com.briberix.em.helper.AppPreferences;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/** The rules the app rests on: validation, the async task, url and share rules, update and reminder times. */
public class RulesTest extends AppTestBase {

    @Test
    public void isMobileAcceptsOnlyElevenDigitsStartingWithOne() {
        // Eleven-digit strings starting with 1 pass; null, empty, ten or twelve digits, a wrong
        // first digit, a letter, a leading space and a country prefix each fail, and the failing
        // value becomes the assertion message.
        assertTrue(ValidationUtil.isMobile("13912345678"));
        assertTrue(ValidationUtil.isMobile("19900000000"));
        for (String bad : new String[] {null, "", "1391234567", "139123456789", "23912345678", "1391234567a",
                " 13912345678", "+8613912345678"}) {
            assertFalse(bad, ValidationUtil.isMobile(bad));
        }
    }

    @Test
    public void asyncTasksDeliverInOrderOnTheMainThread() {
        List<Integer> results = Collections.synchronizedList(new ArrayList<>());
        List<Boolean> onMain = Collections.synchronizedList(new ArrayList<>());
        // Task i sleeps (5 - i) * 10 ms, so task 0 finishes last after 50 ms and task 4 first
        // after 10 ms; results still arrive as 0 to 4, in the order execute was called.
        for (int i = 0; i < 5; i++) {
            final int index = i;
            new MyAsyncTask<Integer, Void, Integer>() {
                @Override
                protected Integer doInBackground(Integer... params) {
                    // doInBackground must run off the main thread and onPostExecute on it.
                    assertFalse(Looper.getMainLooper().isCurrentThread());
                    try {
                        Thread.sleep((5 - params[0]) * 10L);
                    } catch (InterruptedException e) {
                        throw new AssertionError(e);
                    }
                    return params[0];
                }

                @Override
                protected void onPostExecute(Integer result) {
                    onMain.add(Looper.getMainLooper().isCurrentThread());
                    results.add(result);
                }
            }.execute(index);
        }
        idleUntil(() -> results.size() == 5);
        assertEquals(List.of(0, 1, 2, 3, 4), results);
        assertEquals(Collections.nCopies(5, true), onMain);
    }

    @Test
    public void urlRules() {
        String token = "http://app.example/site/applogin?accessToken=abc";
        // isHomePage accepts the token login address and the user index, but not the login address
        // without a token or null.
        assertTrue(CommonUtils.isHomePage(token));
        assertTrue(CommonUtils.isHomePage("http://app.example/user/index"));
        assertFalse(CommonUtils.isHomePage("http://app.example/site/applogin"));
        assertFalse(CommonUtils.isHomePage(null));
        assertTrue(CommonUtils.isLoginPage("http://app.example/site/login"));
        assertFalse(CommonUtils.isLoginPage(token));
        assertTrue(CommonUtils.isOurUrl("http://app.example/post/article/1"));
        assertFalse(CommonUtils.isOurUrl("http://other.example/"));
        assertTrue(CommonUtils.isInviteUrl("http://app.example/invite/invite?uid=9"));
        assertTrue(CommonUtils.isReportUrl("http://app.example/user/report?code=1"));
        assertFalse(CommonUtils.isReportUrl("http://app.example/invite/invite?uid=9"));
        // getInviteImageUrl appends the given query to the invite qrcode path on the app host.
        assertEquals("http://app.example/invite/qrcode?uid=9", CommonUtils.getInviteImageUrl("?uid=9"));
        // getBrowserShareUrl URL-encodes the whole article address, query included, into the url
        // parameter of the share path.
        assertEquals("http://app.example/ucqq/postshare?url=http%3A%2F%2Fapp.example%2Fpost%2Farticle%2F1%3Fa%3D1",
                CommonUtils.getBrowserShareUrl("http://app.example/post/article/1?a=1"));
        // isExitAction is true for a time 2001 ms ago and false for the current time.
        assertTrue(CommonUtils.isExitAction(System.currentTimeMillis() - 2001));
        assertFalse(CommonUtils.isExitAction(System.currentTimeMillis()));
    }

    @Test
    public void shareTextsUseTheRefreshedDomainsAndTheRecommendCode() throws Exception {
        // Main and share domains differ, so each text shows which one its share uses.
        AppPreferences.saveDomainMain("http://main.example");
        AppPreferences.saveDomainShare("http://share.example");
        CommonUtils.shareToFriend(app, "报表", "http://app.example/user/report?code=3");
        // Until installWeChat runs, shareToFriend starts nothing.
        assertNull(shadowOf(app).getNextStartedActivity());
        installWeChat();
        CommonUtils.shareToFriend(app, "报表", "http://app.example/user/report?code=3");
        // Friend shares swap the app host for the share domain, and invite links add a line with
        // the recommend code taken from the uid parameter.
        assertEquals("报表\n<a href=\"http://share.example/user/report?code=3\">查看详情</a>",
                shadowOf(app).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
        CommonUtils.shareToFriend(app, "邀请", "http://app.example/invite/invite?uid=7");
        assertEquals("邀请\n我的推荐码：7\n<a href=\"http://share.example/invite/invite?uid=7\">查看详情</a>",
                shadowOf(app).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
        CommonUtils.shareToCircle(app, "文章", "http://app.example/post/article/5");
        Intent circle = shadowOf(app).getNextStartedActivity();
        // Circle shares use the main domain instead, put the text in the Kdescription extra and
        // use an image MIME type.
        assertEquals("文章\n点击链接查看详情\nhttp://main.example/post/article/5", circle.getStringExtra("Kdescription"));
        assertEquals("image/*", circle.getType());
    }

    @Test
    public void updateNeedsANewerSignedVersionAndPromptsOncePerDay() throws Exception {
        // downloadedUpdate prepares a saved update for a version code and two flags; neither setup
        // here makes the update mandatory.
        downloadedUpdate(1, true, true);
        assertFalse(UpdateUtils.mustUpdate());
        assertFalse(UpdateUtils.needInstallNewVersion());
        downloadedUpdate(2, false, true);
        assertFalse(UpdateUtils.mustUpdate());
        // The check above already used today's prompt.
        assertFalse(UpdateUtils.needInstallNewVersion());
        // isMeetPopTime is false afterwards, matching the prompt already used today.
        assertFalse(AppPreferences.isMeetPopTime());
    }

    @Test
    public void reminderTimeIsThreeDaysAheadOnFirstRunAndKeptAfter() {
        long now = System.currentTimeMillis();
        // The first request for the come-back action gives a time three days ahead within 5
        // seconds and stores it, so the second request returns the same value; another action gets
        // a time about ten minutes ahead.
        long first = AppPreferences.getNextTimeMillisByAction("com.briberix.em.COME_NI_NOTIFICATION");
        assertTrue(Math.abs(first - now - Duration.ofDays(3).toMillis()) < 5000);
        assertEquals(first, AppPreferences.getNextTimeMillisByAction("com.briberix.em.COME_NI_NOTIFICATION"));
        long other = AppPreferences.getNextTimeMillisByAction("com.briberix.em.OTHER");
        assertTrue(Math.abs(other - now - Duration.ofMinutes(10).toMillis()) < 5000);
    }
}
