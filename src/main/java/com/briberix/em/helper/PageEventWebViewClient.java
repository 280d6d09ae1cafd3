/*
 * Reports page load start, finish and failure to a PageLoadListener and logs how long each load
 * took. Every link navigation is loaded in the same WebView. The start time is stored in
 * onPageStarted and read in onPageFinished, so overlapping loads share one timestamp.
 */
package com.briberix.em.helper;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 自定义WebViewClient（处理页面跳转等事件）
 */
public class PageEventWebViewClient extends WebViewClient {
    private static final String TAG = PageEventWebViewClient.class.getSimpleName();
    private PageLoadListener listener;
    private long pageStartTime;

    public PageEventWebViewClient(PageLoadListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning true after loadUrl cancels the original navigation, so the page loads only
        // through this call.
        view.loadUrl(url);
        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        listener.onPageStartLoad(url);
        //页面加载时间统计
        pageStartTime = System.currentTimeMillis();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        //页面加载时间统计
        Log.i(TAG, "Load-page&" + url + "--->" + (System.currentTimeMillis() - pageStartTime) + "ms");
        listener.onPageFinished(url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        view.setVisibility(View.GONE);
        listener.onPageLoadFail(failingUrl);
    }
}
