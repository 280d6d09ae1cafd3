/*
 * Forwards page title and load progress from a WebView to a WebChromeListener, each with the
 * view's current URL, and forwards nothing when no listener is set. File chooser requests from
 * onShowFileChooser and from the older openFileChooser variants are routed into two overridable
 * hooks, which do nothing here. The four-argument constructor also keeps an activity, a web view
 * and a fullscreen container, next to a fullscreen flag set from outside.
 */
package com.briberix.em.helper;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.VideoView;

/**
 * WebView进度条及其他事件监听
 */
public class BaseWebChromeClient extends WebChromeClient {
    private static final String TAG = "BaseWebChromeClient";
    public WebChromeListener mListener;

    private View mCustomView;//视频全屏者的的容器
    private Activity mActivity;
    private WebView mWebView;
    private boolean isFullScreen;//是否是全屏状态
    private int mOriginalOrientation;//横屏还是竖屏

    private WebChromeClient.CustomViewCallback mCustomViewCallback;
    //视频播放器
    private VideoView mVideoView;
    //全屏容器
    private ViewGroup mFullscreenContainer;

    public BaseWebChromeClient(WebChromeListener listener) {
        mListener = listener;
    }

    public BaseWebChromeClient(WebChromeListener listener, Activity activity, WebView webView, ViewGroup fullscreenContainer) {
        mListener = listener;
        this.mActivity = activity;
        this.mWebView = webView;
        this.mFullscreenContainer = fullscreenContainer;
    }


    /**
     * Reports only what setFullScreen last stored; nothing else in this class changes the flag.
     */
    public boolean isFullScreen() {
        return isFullScreen;
    }

    /**
     * @param fullScreen true 开启全屏
     */
    public void setFullScreen(boolean fullScreen) {
        isFullScreen = fullScreen;
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        if (mListener != null)
            mListener.onTitleChanged(view.getUrl(), title);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // Returning true tells the WebView the request is handled, so the hook is expected to
        // answer filePathCallback.
        startFileChooserForLollipop(filePathCallback, fileChooserParams);
        return true;
    }

    public void startFileChooserForLollipop(ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
    }

    public void startFileChooserForPreVersion(ValueCallback<Uri> filePathCallback) {
    }


    /**
     * These three overloads are not overrides; they match the method names that older WebView
     * versions call, and all of them feed the single-Uri hook.
     */
    public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType) {
        startFileChooserForPreVersion(valueCallback);
    }

    public void openFileChooser(ValueCallback<Uri> valueCallback) {
        startFileChooserForPreVersion(valueCallback);
    }

    public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
        startFileChooserForPreVersion(valueCallback);
    }


    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        if (mListener != null)
            mListener.onProgressChanged(view.getUrl(), newProgress);
    }


}
