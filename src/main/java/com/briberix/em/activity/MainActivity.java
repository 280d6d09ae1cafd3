/*
 * Hosts the app's main web page in a WebContainer and keeps the native header, share buttons and
 * loading views in step with it. onCreate either installs a forced update, sends a user who is not
 * logged in to login, or builds the screen, registers a local broadcast receiver and configures
 * the web view. The page and chrome clients configured there call back into the listener methods
 * here. Those callbacks move the screen between a loading view, the web content and a failure
 * view. Typed messages given to handleJsMessage set the title, request a thumbnail and show share
 * buttons or a share dialog. mShareTitle, mThumbnailUrl and mLastUrl are shared state that every
 * share action reads.
 */
package com.briberix.em.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.briberix.em.AppContext;
import com.briberix.em.R;
import com.briberix.em.api.Api;
import com.briberix.em.fragment.ShareDialogFragment;
import com.briberix.em.fragment.UpdateDialogFragment;
import com.briberix.em.helper.AppPreferences;
import com.briberix.em.helper.BaseWebChromeClient;
import com.briberix.em.helper.JsBridge;
import com.briberix.em.helper.PageEventWebViewClient;
import com.briberix.em.helper.PageLoadListener;
import com.briberix.em.helper.ThumbnailListener;
import com.briberix.em.helper.WebChromeListener;
import com.briberix.em.util.AnalyticsUtils;
import com.briberix.em.util.CommonUtils;
import com.briberix.em.util.UpdateUtils;
import com.briberix.em.view.DraggableShareButton;
import com.briberix.em.view.ShareButtonListener;
import com.briberix.em.view.SwipeListener;
import com.briberix.em.view.WebContainer;

public class MainActivity extends BaseActivity implements WebChromeListener, PageLoadListener, ThumbnailListener,
        ShareButtonListener {
    private static final String TAG = MainActivity.class.getSimpleName();

    @Bind(R.id.main_web_container) WebContainer mWebContainer;
    @Bind(R.id.main_rl_loading) ViewGroup mLoadingView;
    @Bind(R.id.main_rl_menu) DraggableShareButton mShareButton;
    @Bind(R.id.header_bar_image_back) ImageView mBackButton;
    @Bind(R.id.header_bar_text_title) TextView mTitle;
    @Bind(R.id.header_bar_image_right) ImageView mShareButtonTopRight;
    @Bind(R.id.loading_view) ViewGroup mLoadingFailView;
    @Bind(R.id.header_of_article) ViewGroup mHeaderOfArticle;
    @Bind(R.id.fullscreen_custom_content) ViewGroup mFullscreenContainer;
    @Bind(R.id.main_pb_loading) ProgressBar mLoadingProgressBar;

    /**
     * Stays null when onCreate ends early, which onDestroy checks before unregistering.
     */
    private WebActionReceiver mWebBroadcastReceiver;
    /**
     * Time of the last back press that showed the exit toast. It is passed to
     * CommonUtils.isExitAction and starts at zero.
     */
    private long mLastBackPressTime;
    private String mDefaultTitle;
    private BaseWebChromeClient mChromeClient;
    private PageEventWebViewClient mWebClient;
    /**
     * Pending chooser callback for API 21 and later. The chrome client sets it, and
     * onActivityResult answers or clears it.
     */
    ValueCallback<Uri[]> mFilePathCallbackLollipop;
    /**
     * Single-URI chooser callback used below API 21, with the same lifecycle as the one above.
     */
    ValueCallback<Uri> mFilePathCallback;
    /**
     * Set through onGetThumbnail and read only when a share dialog is built from the header or
     * draggable buttons.
     */
    String mThumbnailUrl;
    /**
     * Updated when a page finishes and on resume. It is the page that gets shared, the page
     * reloaded after a cancelled file choice, and the URL saved across recreation.
     */
    String mLastUrl;
    /**
     * Header title and share title. It is cleared at each page start and refilled from page
     * titles, JavaScript messages or the header text.
     */
    String mShareTitle;
    /**
     * Read from preferences in onCreate. It is loaded on a fresh start and again when the failure
     * view is tapped.
     */
    String mHomeUrl;

    public static void start(Context context) {
        Intent starter = new Intent(context, MainActivity.class);
        context.startActivity(starter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A forced update ends the activity before any view exists, and only a logged-in user
        // reaches the layout. On the first two branches every view field, mChromeClient and the
        // receiver therefore stay null.
        if (UpdateUtils.mustUpdate()) {
            UpdateUtils.installUpdate();
            finish();
        } else if (!AppPreferences.isAlreadyLogin()) {
            redirectToLogin();
        } else {
            setContentView(R.layout.activity_main);
            getWindow().setFormat(PixelFormat.TRANSLUCENT);
            // Binding needs the content view set above, and initHeaderViews needs both the bound
            // views and mDefaultTitle, so this order must hold.
            ButterKnife.bind(this);

            mHomeUrl = AppPreferences.getWebUrl();
            mDefaultTitle = getString(R.string.app_name);
            initHeaderViews();
            mShareButton.setOnShareClickListener(this);
            mBackButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            registerWebReceiver();
            initWebView(savedInstanceState);
            // Offered only once the screen is built. commitAllowingStateLoss lets the dialog be
            // added even after state has been saved.
            showUpdateDialog();
        }
    }

    /**
     * Shows a relogin toast, closes this activity and opens login through RegisterActivity. Used
     * at start, on new intents and when a page reaches the login page.
     */
    private void redirectToLogin() {
        Toast.makeText(this, R.string.relogin_login, Toast.LENGTH_SHORT).show();
        finish();
        RegisterActivity.startLogin(this);
    }

    private void showUpdateDialog() {
        if (UpdateUtils.needInstallNewVersion()) {
            UpdateDialogFragment dialogFragment = new UpdateDialogFragment();
            getFragmentManager().beginTransaction().add(dialogFragment, "update").commitAllowingStateLoss();
        }
    }

    /**
     * The header starts with the app name and no back arrow. The top-right share image is
     * INVISIBLE, so it keeps its space, and the failure view is hidden; page callbacks change
     * these later.
     */
    private void initHeaderViews() {
        int padding = getResources().getDimensionPixelSize(R.dimen.dp15);
        mTitle.setPadding(padding, 0, padding, 0);
        if (!TextUtils.isEmpty(mDefaultTitle)) {
            mTitle.setText(mDefaultTitle);
        }
        mShareButtonTopRight.setVisibility(View.INVISIBLE);
        mBackButton.setVisibility(View.GONE);
        mLoadingFailView.setVisibility(View.GONE);
    }

    /**
     * Registers with the application-context LocalBroadcastManager for the two JsBridge actions.
     * onDestroy unregisters this same instance.
     */
    void registerWebReceiver() {
        mWebBroadcastReceiver = new WebActionReceiver(this);
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(AppContext.getInstance());
        IntentFilter filter = new IntentFilter();
        filter.addAction(JsBridge.LOCAL_BROADCAST_ACTION_FROM_WEB_ACTION);
        filter.addAction(JsBridge.LOCAL_BROADCAST_LOGOUT_FROM_WEB_ACTION);
        manager.registerReceiver(mWebBroadcastReceiver, filter);
    }

    @Override
    public void onGetThumbnail(String url) {
        mThumbnailUrl = url;
    }

    /**
     * Types 10000 and 10001 set the title and reveal the content. Type 10002 also asks the page
     * for a thumbnail and shows the share buttons, and 10003 opens a share dialog. Any other type
     * is only logged.
     */
    final void handleJsMessage(int type, String message) {
        Log.d(TAG, "Type:" + type + " message:" + message);
        switch (type) {
        case 10000:
            // Get title
            mShareTitle = message;
            showWebContent(10000);
            break;
        case 10001:
            mShareTitle = message;
            showWebContent(type);
            break;
        case 10002:
            // Get title
            mShareTitle = message;

            // Get thumbnail
            String url = mWebContainer.getUrl();
            // For invite URLs the image URL is computed natively from the query part, starting at
            // '?'. Other pages pass the src of their first element with class thumbnail. Either
            // way the result returns through the bridge registered as "android", not through this
            // method.
            if (CommonUtils.isInviteUrl(url)) {
                mWebContainer.loadUrl("javascript:window.android.getThumbImgUrl" + "(\""
                        + CommonUtils.getInviteImageUrl(url.substring(url.indexOf('?'))) + "\");");
            } else {
                mWebContainer.loadUrl("javascript:window.android.getThumbImgUrl"
                        + "(document.getElementsByClassName('thumbnail')[0].src);");
            }
            showWebContent(type);
            break;
        case 10003:
            // Show share dialog
            if (message != null && !message.trim().equals("")) {
                // Blank or null messages were skipped above. The rest need at least four
                // ';'-separated fields, in the order thumbnail, title, content, page URL; for
                // example "a;b;c;d" shares title b for page d with thumbnail a.
                String[] split = message.split(";");
                String thumbnailUrl = split[0];
                String title = split[1];
                String content = split[2];
                String pageUrl = split[3];
                showShareDialog(title, thumbnailUrl, content, pageUrl);
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving full-screen video takes priority over any navigation.
        if (mChromeClient.isFullScreen()) {
            mChromeClient.setFullScreen(false);
        } else {
            // go back in history if possible, otherwise ask for a second press before exiting
            if (mWebContainer.canGoBack() && !CommonUtils.isHomePage(mWebContainer.getUrl())) {
                // History is never walked back from the home page, so on home the exit check
                // applies instead.
                mWebContainer.goBack();
            } else if (CommonUtils.isExitAction(mLastBackPressTime)) {
                Toast.makeText(getApplicationContext(), R.string.press_again_to_exit, Toast.LENGTH_SHORT).show();
                mLastBackPressTime = System.currentTimeMillis();
            } else {
                finish();
                System.exit(0);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // app in foreground, let web webView resume
        mWebContainer.resumeTimers();
        // The previous value is logged before mLastUrl is overwritten with the URL showing on
        // return.
        Log.d(TAG, "Last url:" + mLastUrl);
        mLastUrl = mWebContainer.getUrl();
        Log.d(TAG, "Current url:" + mLastUrl);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // app in background, let web webView pause
        mWebContainer.pauseTimers();
    }

    @Override
    protected void onRestart() {
        // Api.refreshDomains runs only when the activity comes back from being stopped, not on
        // first creation.
        super.onRestart();
        // check domain when app restart
        Api.refreshDomains();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // initWebView reads this "last_url" key to reload the page when the activity is recreated.
        outState.putString("last_url", mLastUrl);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPageLoadFail(String url) {
        // Swaps the web content for the failure view and resets progress. Tapping the failure view
        // reloads the home URL, not the failed one.
        mLoadingFailView.setVisibility(View.VISIBLE);
        mWebContainer.setVisibility(View.GONE);
        mShareButton.setVisibility(View.GONE);
        mLoadingProgressBar.setProgress(0);
        mLoadingView.setVisibility(View.GONE);
        mLoadingFailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWebContainer.loadUrl(mHomeUrl);
            }
        });
    }

    @Override
    public void onPageStartLoad(String url) {
        // Each page starts hidden behind the loading view with share controls hidden. The back
        // arrow shows only off the home page.
        mBackButton.setVisibility(CommonUtils.isHomePage(url) ? View.GONE : View.VISIBLE);
        mShareTitle = "";
        mLoadingView.setVisibility(View.VISIBLE);
        mWebContainer.removeAllViews();
        // Network images stay blocked until onPageFinished unblocks them after a good load.
        mWebContainer.getSettings().setBlockNetworkImage(true);
        mWebContainer.setVisibility(View.GONE);
        mShareButtonTopRight.setVisibility(View.INVISIBLE);
        mLoadingFailView.setVisibility(View.GONE);
        mShareButton.setVisibility(View.GONE);
        Log.d(TAG, "Start load:" + url);
    }

    @Override
    public void onPageFinished(String url) {
        // Does nothing once the failure view is up, so a finish event never reveals a failed page.
        if (mLoadingFailView.getVisibility() != View.VISIBLE) {
            // A finish without network counts as a failure. Reaching the login page leads to
            // logout and a redirect to login.
            if (!CommonUtils.isNetworkAvailable()) {
                onPageLoadFail(url);
            } else if (CommonUtils.isLoginPage(url)) {
                logoutAndRedirect();
            } else {
                mLastUrl = url;
                Log.d(TAG, "Finish load:" + url);
                mWebContainer.getSettings().setBlockNetworkImage(false);
                // Outside pages are revealed here with type 0, which hides the share buttons. Our
                // own pages wait for a JavaScript message or for onProgressChanged.
                if (!CommonUtils.isOurUrl(url)) {
                    showWebContent(0);
                }
            }
        }
    }

    @Override
    public void onTitleChanged(String url, String title) {
        Log.d(TAG, title + "------>" + url);

        // Only outside pages take their title from the web view; our own pages get theirs from
        // messages.
        if (!CommonUtils.isOurUrl(url)) {
            mShareTitle = title;
        }
    }

    @Override
    public void onProgressChanged(String url, int newProgress) {
        // completed needs 100 both now and already on the bar, that is two 100 reports in a row.
        // The first 100 sets the bar to 100 with completed false, and the second triggers.
        boolean completed = newProgress == 100 && mLoadingProgressBar.getProgress() == 100;
        if (CommonUtils.isOurUrl(url) && completed) {
            // Fallback reveal, used only if no message revealed the page and no failure showed.
            // The header's current text serves as the share title.
            if (mLoadingFailView.getVisibility() != View.VISIBLE && mWebContainer.getVisibility() != View.VISIBLE) {
                mShareTitle = mTitle.getText().toString();
                showWebContent(10000);
            }
        }
        mLoadingProgressBar.setProgress(newProgress);
    }

    @Override
    public void onShareClicked() {
        // Shares the last recorded URL with no content text, like the top-right button set up in
        // showWebContent.
        showShareDialog(mShareTitle, mThumbnailUrl, null, mLastUrl);
        AnalyticsUtils.trackEvent(this, "click_share_button");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The views are null when onCreate ended early. Otherwise the web view is detached from
        // its parent and emptied before it is destroyed.
        if (mWebContainer != null) {
            ViewGroup parent = (ViewGroup) mWebContainer.getParent();
            parent.removeView(mWebContainer);
            mWebContainer.removeAllViews();
            mWebContainer.destroy();
        }
        if (mWebBroadcastReceiver != null) {
            LocalBroadcastManager.getInstance(AppContext.getInstance()).unregisterReceiver(mWebBroadcastReceiver);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request code 1 is the one both choosers in initWebView use.
        if (requestCode == 1) {
            // On cancel or missing data, both callbacks are dropped without an answer and the last
            // URL is reloaded.
            if (intent == null || resultCode != RESULT_OK) {
                Log.e("FileChooser", "Cancel choose");
                mWebContainer.loadUrl(mLastUrl);
                mFilePathCallback = null;
                mFilePathCallbackLollipop = null;
                return;
            }
            // Below API 21 the data URI goes to the single-URI callback. From 21 on,
            // FileChooserParams.parseResult turns the result into a URI array.
            if (Build.VERSION.SDK_INT < 21) {
                if (mFilePathCallback != null) {
                    mFilePathCallback.onReceiveValue(intent.getData());
                    mFilePathCallback = null;
                }
            } else {
                if (mFilePathCallbackLollipop != null) {
                    mFilePathCallbackLollipop
                        .onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
                    mFilePathCallbackLollipop = null;
                } else {
                    mWebContainer.loadUrl(mLastUrl);
                }
            }
        }
    }

    /**
     * Creates the page and chrome clients, tags the user agent and sets rendering and web
     * settings. It then exposes JsBridge to pages as window.android and loads the first page plus
     * any jump URL from the launching intent.
     */
    private void initWebView(Bundle savedInstanceState) {

        mWebClient = new PageEventWebViewClient(this);
        // File choice is routed to this activity. The client stores the page's callback in the
        // matching field and starts a chooser with request code 1, which onActivityResult answers.
        mChromeClient = new BaseWebChromeClient(this, this, mWebContainer, mFullscreenContainer) {
            @Override
            public void startFileChooserForLollipop(ValueCallback<Uri[]> filePathCallback,
                    WebChromeClient.FileChooserParams fileChooserParams) {
                mFilePathCallbackLollipop = filePathCallback;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    startActivityForResult(fileChooserParams.createIntent(), 1);
                }
            }

            @Override
            public void startFileChooserForPreVersion(ValueCallback<Uri> filePathCallback) {
                mFilePathCallback = filePathCallback;
                // The pre-21 chooser offers only openable images.
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                startActivityForResult(Intent.createChooser(i, getString(R.string.app_name)), 1);
            }
        };

        // Appends a fixed suffix to the web view's default user agent string, which this view's
        // requests then carry.
        String userAgent = mWebContainer.getSettings().getUserAgentString() + " YourBigFather-Android";
        Log.d("UA", userAgent);
        mWebContainer.getSettings().setUserAgentString(userAgent);

        mWebContainer.setWebViewClient(mWebClient);
        mWebContainer.setWebChromeClient(mChromeClient);

        // From KitKat on, the web view gets a hardware layer; older versions flag the whole window
        // as hardware accelerated instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mWebContainer.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }

        mWebContainer.getSettings().setAllowFileAccess(true);
        mWebContainer.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebContainer.getSettings().setPluginState(WebSettings.PluginState.ON);
        mWebContainer.getSettings().setUseWideViewPort(true);
        mWebContainer.getSettings().setLoadWithOverviewMode(true);
        // The name "android" is the window.android object that the JavaScript injected in
        // handleJsMessage calls.
        mWebContainer.addJavascriptInterface(new JsBridge(this), "android");
        // Both callbacks are empty, so the activity does nothing on swipe.
        mWebContainer.setOnSwipeListener(new SwipeListener() {
            @Override
            public void onBack() {
            }

            @Override
            public void onForward() {
            }
        });

        // A fresh start loads home; a recreation reloads the URL saved under "last_url".
        if (savedInstanceState == null) {
            mWebContainer.loadUrl(mHomeUrl);
        } else {
            mWebContainer.loadUrl(savedInstanceState.getString("last_url"));
        }

        // A jump URL is loaded after the first page, so it replaces it.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            loadJumpUrl(bundle.getString("jump_to_url"));
        }
    }

    private void loadJumpUrl(String url) {
        // A null URL returns at once. Only http and https are loaded; any other scheme, or none,
        // is logged and ignored.
        if (url == null) {
            return;
        }
        String scheme = Uri.parse(url).getScheme();
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            mWebContainer.loadUrl(url);
        } else {
            Log.w(TAG, "Ignore jump url:" + url);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Login is checked again for each new intent. When it holds, only the jump URL is applied
        // and home is not reloaded.
        if (!AppPreferences.isAlreadyLogin()) {
            redirectToLogin();
        } else {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                loadJumpUrl(bundle.getString("jump_to_url"));
            }
        }
    }

    final void showShareDialog(String title, String thumbnailUrl, String content, String pageUrl) {

        // Invite URLs always use the in-app dialog. Other URLs first try a browser share URL and
        // fall back to the dialog only when openShareInBrowser returns false.
        if (CommonUtils.isInviteUrl(pageUrl)
                || !CommonUtils.openShareInBrowser(this, buildShareUrl(pageUrl))) {
            ShareDialogFragment dialogFragment = ShareDialogFragment.newInstance(title, thumbnailUrl, content, pageUrl);
            getFragmentManager().beginTransaction().add(dialogFragment, "share").commitAllowingStateLoss();
        }
    }

    private String buildShareUrl(String originUrl) {
        // Report pages get their own browser share URL form; all other pages use the general one.
        return CommonUtils.isReportUrl(originUrl) ? CommonUtils.getBrowserShareReportUrl(originUrl)
                : CommonUtils.getBrowserShareUrl(originUrl);
    }

    private void showWebContent(int type) {
        // Reveals the web view, hides the loading and failure views and resets the progress bar,
        // which also restarts the two-report count in onProgressChanged.
        mWebContainer.setVisibility(View.VISIBLE);
        mLoadingView.setVisibility(View.GONE);
        mLoadingProgressBar.setProgress(0);
        mLoadingFailView.setVisibility(View.GONE);

        mTitle.setText(mShareTitle);

        // Only type 10002 shows the share buttons. 10000 and every other value hide them, so the
        // last two branches behave the same.
        if (type == 10002) {
            mShareButtonTopRight.setVisibility(View.VISIBLE);
            mShareButton.setVisibility(View.VISIBLE);
            // The listener is replaced on each such call and reads the fields at click time, so it
            // shares the current title, thumbnail and URL.
            mShareButtonTopRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showShareDialog(mShareTitle, mThumbnailUrl, null, mLastUrl);
                    AnalyticsUtils.trackEvent(MainActivity.this, "click_share_button_top_right");
                }
            });
        } else if (type == 10000) {
            mShareButtonTopRight.setVisibility(View.INVISIBLE);
            mShareButton.setVisibility(View.GONE);
        } else {
            mShareButtonTopRight.setVisibility(View.INVISIBLE);
            mShareButton.setVisibility(View.GONE);
        }
    }

    final void logoutAndRedirect() {
        // Clears the stored login first, so the next start of this activity also lands on login.
        AppPreferences.logout();
        redirectToLogin();
    }
}
