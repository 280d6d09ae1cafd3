/*
 * Robolectric tests of MainActivity as a web shell. Every test but the signed-out one signs up a
 * fresh user first, then builds the activity and reaches its WebView, shadow and JsBridge. The
 * shadow WebView only records loadUrl and runs no page, so the tests play the page by calling
 * WebViewClient, WebChromeClient and bridge methods themselves. They then check views, loaded
 * URLs, toasts, started intents and dialogs, with the AppTestBase stub serving files from
 * serverFiles and the refreshed domains.
 */
package com.briberix.em.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;

import com.briberix.em.AppTestBase;
import com.briberix.em.R;
import com.briberix.em.api.Api;
import com.briberix.em.fragment.ShareDialogFragment;
import com.briberix.em.fragment.UpdateDialogFragment;
import com.briberix.em.helper.AppPreferences;
import com.briberix.em.helper.JsBridge;
import com.briberix.em.util.CommonUtils;
import com.briberix.em.util.UpdateUtils;
import com.briberix.em.view.WebContainer;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** The web shell, the JS bridge, sharing, uploads and the update prompt. */
public class MainScreenTest extends AppTestBase {
    /**
     * The path /post/article/7 reappears under the refreshed main domain in the shared link. The
     * uid=42 in INVITE becomes the qrcode URL and the 我的推荐码：42 text.
     */
    private static final String ARTICLE = "http://app.example/post/article/7";
    private static final String INVITE = "http://app.example/invite/invite?uid=42";
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private WebContainer web;
    private ShadowWebView shadowWeb;

    /**
     * Signing up first gives the app a saved token and web URL; the final idle runs whatever the
     * activity posted during setup.
     */
    private void openMain(Intent intent) {
        signUp(newMobile(), "secret1");
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        main = controller.get();
        web = main.mWebContainer;
        shadowWeb = shadowOf(web);
        idle();
    }

    private WebViewClient page() {
        return shadowWeb.getWebViewClient();
    }

    private WebChromeClient chrome() {
        return shadowWeb.getWebChromeClient();
    }

    /**
     * The bridge is registered under the name android, matching window.android in the JavaScript
     * URLs the activity loads.
     */
    private JsBridge bridge() {
        return (JsBridge) shadowWeb.getJavascriptInterface("android");
    }

    /**
     * loadUrl alone only records the URL, so the started and finished callbacks are called by
     * hand. onPageFinished is where the test expects the page to become the last URL.
     */
    private void finishLoading(String url) {
        web.loadUrl(url);
        page().onPageStarted(web, url, null);
        page().onPageFinished(web, url);
    }

    /**
     * getNextStartedActivity consumes the intent. Page 1 is the same page the launcher's login
     * button opens.
     */
    private void assertRedirectedToLogin(Activity activity) {
        assertTrue(activity.isFinishing());
        assertEquals(app.getString(R.string.relogin_login), ShadowToast.getTextOfLatestToast());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("initial_page", -1));
    }

    /**
     * A press and release at the same point 50 ms apart with no move between, so the touch never
     * passes the drag slop.
     */
    private void tap(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    /**
     * Idles first so pending fragment transactions, such as showing or dismissing a dialog, are
     * applied before the lookup.
     */
    private DialogFragment dialog(String tag) {
        idle();
        return (DialogFragment) main.getFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void signedOutMainScreenSendsToLogin() {
        // No sign-up happens here, and create alone must already send the user to login.
        Activity activity = Robolectric.buildActivity(MainActivity.class).create().get();
        assertRedirectedToLogin(activity);
    }

    @Test
    public void webShellLoadsTheSignedInPageAndFollowsItsEvents() {
        openMain(null);
        String home = AppPreferences.getWebUrl();
        // The saved web URL carries the access token as its last query parameter, and the first
        // page loaded is exactly that URL.
        assertTrue(home.endsWith("?accessToken=" + AppPreferences.getAccessToken()));
        assertEquals(home, shadowWeb.getLastLoadedUrl());
        assertTrue(web.getSettings().getUserAgentString().endsWith(" YourBigFather-Android"));
        assertTrue(bridge() instanceof JsBridge);

        page().onPageStarted(web, home, null);
        assertEquals(View.VISIBLE, main.mLoadingView.getVisibility());
        assertEquals(View.GONE, web.getVisibility());
        // Progress below 100 only moves the bar. At 100 the web view replaces the loading view and
        // the title becomes the app name.
        chrome().onProgressChanged(web, 40);
        assertEquals(40, main.mLoadingProgressBar.getProgress());
        chrome().onProgressChanged(web, 100);
        chrome().onProgressChanged(web, 100);
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(View.GONE, main.mLoadingView.getVisibility());
        assertEquals(app.getString(R.string.app_name), main.mTitle.getText().toString());
        page().onPageFinished(web, home);
        assertEquals(home, main.mLastUrl);

        web.loadUrl(ARTICLE);
        // Error code -2 is WebViewClient.ERROR_HOST_LOOKUP. The failure view replaces the page,
        // and tapping it loads the home URL rather than the failed article.
        page().onReceivedError(web, -2, "offline", ARTICLE);
        assertEquals(View.VISIBLE, main.mLoadingFailView.getVisibility());
        assertEquals(View.GONE, web.getVisibility());
        main.mLoadingFailView.performClick();
        assertEquals(home, shadowWeb.getLastLoadedUrl());

        // Finishing the site's login page ends the saved session and sends the user to the login
        // screen.
        page().onPageStarted(web, "http://app.example/site/login", null);
        page().onPageFinished(web, "http://app.example/site/login");
        assertFalse(AppPreferences.isAlreadyLogin());
        assertRedirectedToLogin(main);
    }

    @Test
    public void backGoesBackInHistoryThenAsksBeforeExit() {
        openMain(null);
        shadowWeb.pushEntryToHistory(AppPreferences.getWebUrl());
        shadowWeb.pushEntryToHistory(ARTICLE);
        // The first back press is made on the article and calls goBack once.
        finishLoading(ARTICLE);
        main.onBackPressed();
        assertEquals(1, shadowWeb.getGoBackInvocations());
        // The second press is made with the home page finished. The count stays at 1 though the
        // history still holds two entries, and the press-again toast shows instead.
        finishLoading(AppPreferences.getWebUrl());
        main.onBackPressed();
        assertEquals(1, shadowWeb.getGoBackInvocations());
        assertEquals(app.getString(R.string.press_again_to_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
    }

    @Test
    public void jumpUrlsLoadOnlyForHttpAndNeedASignedInUser() {
        openMain(new Intent(app, MainActivity.class).putExtra("jump_to_url", ARTICLE));
        assertEquals(ARTICLE, shadowWeb.getLastLoadedUrl());
        // newIntent delivers later jump URLs. An https URL loads like http, but a file URL is
        // ignored, so the last loaded URL stays article 8.
        controller.newIntent(new Intent().putExtra("jump_to_url", "https://app.example/post/article/8"));
        assertEquals("https://app.example/post/article/8", shadowWeb.getLastLoadedUrl());
        controller.newIntent(new Intent().putExtra("jump_to_url", "file:///sdcard/evil.html"));
        assertEquals("https://app.example/post/article/8", shadowWeb.getLastLoadedUrl());
        AppPreferences.logout();
        // After logout a jump URL is not loaded, and the screen redirects to login instead.
        controller.newIntent(new Intent().putExtra("jump_to_url", ARTICLE));
        assertEquals("https://app.example/post/article/8", shadowWeb.getLastLoadedUrl());
        assertRedirectedToLogin(main);
    }

    @Test
    public void jsBridgeCallsReachTheMainScreen() throws Exception {
        openMain(null);
        // Code 10000 sets the title, shows the page and hides the floating share button. Each
        // bridge call is followed by idle, as its effect is expected only after the looper runs.
        bridge().call(10000, "首页");
        idle();
        assertEquals("首页", main.mTitle.getText().toString());
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(View.GONE, main.mShareButton.getVisibility());

        web.loadUrl(INVITE);
        // Code 10002 on the invite page shows both share buttons and asks the page for its
        // thumbnail through a JavaScript URL built from uid=42.
        bridge().call(10002, "邀请好友");
        idle();
        assertEquals("邀请好友", main.mTitle.getText().toString());
        assertEquals(View.VISIBLE, main.mShareButton.getVisibility());
        assertEquals(View.VISIBLE, main.mShareButtonTopRight.getVisibility());
        assertEquals("javascript:window.android.getThumbImgUrl(\"http://app.example/invite/qrcode?uid=42\");",
                shadowWeb.getLastLoadedUrl());
        web.loadUrl(ARTICLE);
        // On other pages the same code asks for the src of the first element with class thumbnail.
        bridge().call(10002, "文章");
        idle();
        assertEquals("javascript:window.android.getThumbImgUrl(document.getElementsByClassName('thumbnail')[0].src);",
                shadowWeb.getLastLoadedUrl());

        // Writing thumb.jpg into serverFiles makes the stub serve it. getThumbImgUrl must then
        // save it as share.jpg with the same three bytes, and old.png must exist afterwards.
        Files.write(new File(serverFiles, "thumb.jpg").toPath(), new byte[] {1, 2, 3});
        bridge().getThumbImgUrl("http://app.example/thumb.jpg");
        File shareImage = UpdateUtils.getExternalFile("share.jpg");
        idleUntil(shareImage::exists);
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(shareImage.toPath()));
        assertTrue(UpdateUtils.getExternalFile("old.png").exists());
        assertEquals("http://app.example/thumb.jpg", main.mThumbnailUrl);

        // Code 10003 takes a semicolon-separated image URL, title, content and page URL, and opens
        // the share dialog with them as arguments.
        bridge().call(10003, "http://app.example/t.jpg;分享标题;分享内容;" + ARTICLE);
        DialogFragment share = dialog("share");
        assertEquals("分享标题", share.getArguments().getString("title"));
        assertEquals(ARTICLE, share.getArguments().getString("page_url"));

        // A logout from the page clears the login and redirects to the login screen.
        bridge().logout();
        idle();
        assertFalse(AppPreferences.isAlreadyLogin());
        assertRedirectedToLogin(main);
    }

    @Test
    public void jsMessageTypes() {
        openMain(null);
        // handleJsMessage is called directly here, without the bridge.
        main.handleJsMessage(10002, "可分享");
        assertEquals(View.VISIBLE, main.mShareButton.getVisibility());
        // Code 10001 sets the title and hides the floating button as GONE but the top-right one
        // only as INVISIBLE, so the latter keeps its layout space.
        main.handleJsMessage(10001, "详情");
        assertEquals("详情", main.mTitle.getText().toString());
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(View.GONE, main.mShareButton.getVisibility());
        assertEquals(View.INVISIBLE, main.mShareButtonTopRight.getVisibility());
        // An unknown code and a 10003 payload without four parts change nothing and open no
        // dialog.
        main.handleJsMessage(12345, "其他");
        main.handleJsMessage(10003, " ");
        assertEquals("详情", main.mTitle.getText().toString());
        assertNull(dialog("share"));
    }

    @Test
    public void shareOpensTheInstalledBrowserOrTheWeChatDialog() throws Exception {
        openMain(null);
        finishLoading(ARTICLE);
        View floating = main.mShareButton;
        floating.setVisibility(View.VISIBLE);
        idleFor(100);
        float x = floating.getX();
        long t = SystemClock.uptimeMillis();
        // The finger moves from x 10 to -90, a 100 px drag past the slop, so the button moves left
        // and no share dialog opens.
        floating.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        floating.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, -90, 10, 0));
        floating.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, -90, 10, 0));
        assertTrue(floating.getX() < x);
        assertNull(dialog("share"));

        // With no browser installed yet, a tap opens the share dialog.
        tap(floating);
        ShareDialogFragment share = (ShareDialogFragment) dialog("share");
        installWeChat();
        // After installWeChat the domains are switched and refreshed, and the friend share text
        // must point at the same path on the new main domain.
        server.setDomains(List.of("http://main.example"), List.of("http://invite.example"), List.of("http://share.example"));
        Api.refreshDomains();
        idleUntil(() -> AppPreferences.getDomainMain().equals("http://main.example"));
        share.getView().findViewById(R.id.share_to_wechat_friend).performClick();
        Intent friend = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.mm.ui.tools.ShareImgUI", friend.getComponent().getClassName());
        assertEquals("\n<a href=\"http://main.example/post/article/7\">查看详情</a>", friend.getStringExtra(Intent.EXTRA_TEXT));

        // An invite share sends the title plus the referral code from uid=42 as Kdescription, and
        // the saved share image as the stream.
        bridge().call(10003, "t.jpg;邀请;内容;" + INVITE);
        idle();
        ShareDialogFragment invite = (ShareDialogFragment) dialog("share");
        invite.getView().findViewById(R.id.share_to_wechat_circle).performClick();
        Intent circle = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.mm.ui.tools.ShareToTimeLineUI", circle.getComponent().getClassName());
        assertEquals("邀请\n我的推荐码：42", circle.getStringExtra("Kdescription"));
        assertEquals(CommonUtils.getShareImage(), circle.getParcelableExtra(Intent.EXTRA_STREAM));

        IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
        view.addCategory(Intent.CATEGORY_DEFAULT);
        view.addDataScheme("http");
        // Once an activity handling http views is installed, a tap opens that package directly
        // with the browser share URL instead of the dialog.
        installActivity("com.tencent.mtt", "com.tencent.mtt.MainActivity", view);
        tap(floating);
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.mtt", browser.getPackage());
        assertEquals(CommonUtils.getBrowserShareUrl(ARTICLE), browser.getDataString());

        // On a report page marked shareable, the top-right button opens the report form of the
        // browser share URL.
        finishLoading("http://app.example/user/report?code=5");
        bridge().call(10002, "报表");
        idle();
        main.mShareButtonTopRight.performClick();
        assertEquals(CommonUtils.getBrowserShareReportUrl("http://app.example/user/report?code=5"),
                shadowOf(app).getNextStartedActivity().getDataString());
    }

    /** Plays the WebView provider's part in parsing a chooser result, which Robolectric does not supply. */
    @Implements(WebChromeClient.FileChooserParams.class)
    public static class ShadowFileChooserParams {
        @Implementation
        protected static Uri[] parseResult(int resultCode, Intent data) {
            // Gives the picked URI as a one-element array only for RESULT_OK with data carrying a
            // URI, and null otherwise, as on cancel.
            return resultCode == Activity.RESULT_OK && data != null && data.getData() != null
                    ? new Uri[] {data.getData()} : null;
        }
    }

    @Test
    @Config(shadows = ShadowFileChooserParams.class)
    public void fileChooserHandsThePickedFileToThePage() {
        openMain(null);
        finishLoading(ARTICLE);
        AtomicReference<Uri[]> picked = new AtomicReference<>();
        ValueCallback<Uri[]> callback = picked::set;
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            @Override public int getMode() { return MODE_OPEN; }
            @Override public String[] getAcceptTypes() { return new String[] {"image/*"}; }
            @Override public boolean isCaptureEnabled() { return false; }
            @Override public CharSequence getTitle() { return null; }
            @Override public String getFilenameHint() { return null; }
            @Override public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"); }
        };
        // Returning true claims the chooser. The activity must start the params' intent for result
        // with request code 1 and hand the picked URI to the page's callback.
        assertTrue(chrome().onShowFileChooser(web, callback, params));
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(1, request.requestCode);
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());
        Uri file = Uri.parse("content://media/external/images/1");
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(file));
        assertArrayEquals(new Uri[] {file}, picked.get());

        web.loadUrl("http://app.example/other");
        chrome().onShowFileChooser(web, callback, params);
        request = shadowOf(main).getNextStartedActivityForResult();
        // On cancel the test expects the article, the last finished page, to load again although
        // another URL was loaded after it, and the stored callback to be cleared.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertEquals(ARTICLE, shadowWeb.getLastLoadedUrl());
        assertNull(main.mFilePathCallbackLollipop);
    }

    @Test
    public void updatePromptShowsOncePerDay() throws Exception {
        signUp(newMobile(), "secret1");
        File apk = downloadedUpdate(2, false, true);
        // The update is version 2 and optional. The first main screen shows the update dialog with
        // the saved description, and download starts the install and dismisses the dialog.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        UpdateDialogFragment update = (UpdateDialogFragment) dialog("update");
        assertEquals("新版本说明", ((android.widget.TextView) update.getView().findViewById(R.id.description)).getText().toString());
        update.getView().findViewById(R.id.download).performClick();
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Uri.fromFile(apk), install.getData());
        assertNull(dialog("update"));

        // A second main screen within the same day shows no dialog.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(dialog("update"));

        // A day later (the saved time of the last prompt moved back by 25 hours).
        SharedPreferences prefs = app.getSharedPreferences("new_version_info", Context.MODE_PRIVATE);
        prefs.edit().putLong("last_pop_update_dialog_time", System.currentTimeMillis() - Duration.ofHours(25).toMillis()).apply();
        // With the last prompt 25 hours back the dialog appears again, and cancel dismisses it
        // without starting anything.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        dialog("update").getView().findViewById(R.id.cancel).performClick();
        assertNull(dialog("update"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
