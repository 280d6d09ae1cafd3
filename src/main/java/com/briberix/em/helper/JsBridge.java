/*
 * Exposes methods that page JavaScript can call once this object is added to a WebView. Thumbnail
 * URLs are downloaded through CommonUtils and handed to the ThumbnailListener. Logout and generic
 * calls become local broadcasts on fixed actions that receivers filter on. These methods run on a
 * WebView background thread, not the main thread.
 */
package com.briberix.em.helper;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.briberix.em.AppContext;
import com.briberix.em.util.CommonUtils;

/**
 * 供网页JS调用的接口
 */
public class JsBridge {

    //退出登录
    public static final String LOCAL_BROADCAST_LOGOUT_FROM_WEB_ACTION = "com.ysjc.earnmoney.logoutfromweb";

    //type, info
    public static final String LOCAL_BROADCAST_ACTION_FROM_WEB_ACTION = "com.ysjc.earnmoney.actionfromweb";
    /**
     * Keys under which call stores the int type and the info string; receivers must read them with
     * the same keys and types.
     */
    public static final String EXTRA_TYPE = "type_from_web";
    public static final String EXTRA_INFO = "info_from_web";

    private ThumbnailListener listener;

    public JsBridge(ThumbnailListener listener) {
        this.listener = listener;
    }


    @SuppressLint("JavascriptInterface")
    @JavascriptInterface
    public void getThumbImgUrl(String url) {
        Log.i("Thumbnail--->url", url);
        CommonUtils.downloadPic(url);
        // The listener given at construction is used without a null check, so it must be non-null.
        listener.onGetThumbnail(url);
    }

    @SuppressLint("JavascriptInterface")
    @JavascriptInterface
    public void logout() {
        Intent intent = new Intent();
        intent.setAction(LOCAL_BROADCAST_LOGOUT_FROM_WEB_ACTION);
        LocalBroadcastManager.getInstance(AppContext.getInstance()).sendBroadcast(intent);
    }

    @SuppressLint("JavascriptInterface")
    @JavascriptInterface
    public void call(int type, String info) {
        Intent intent = new Intent();
        intent.setAction(LOCAL_BROADCAST_ACTION_FROM_WEB_ACTION);
        intent.putExtra(EXTRA_TYPE, type);
        intent.putExtra(EXTRA_INFO, info);
        LocalBroadcastManager.getInstance(AppContext.getInstance()).sendBroadcast(intent);
    }

    //HTML内容获取
    @SuppressLint("JavascriptInterface")
    @JavascriptInterface
    public void showSource(String html) {
        Log.d("HTML", html);
    }
}
