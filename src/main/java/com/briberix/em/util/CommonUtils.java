/*
 * Static helpers for an Android app, all reached through the application singleton or a passed
 * Context, covering connectivity and package checks, file integrity hashing, URL classification
 * and rewriting for the app's own site, alarm broadcasts, unit conversion and social sharing. The
 * sharing path works in stages: downloadPic caches a remote image as share.jpg, with a bundled
 * asset copied to old.png as a fallback. getShareImage then picks whichever exists, and
 * shareToCircle or shareToFriend attach it. Those two share methods also rewrite links through
 * replaceDomain, using domains held in AppPreferences. MD5 output goes through bytesToHex, while
 * sha1 formats its own hex.
 */
package com.briberix.em.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;

import com.github.kevinsawicki.http.HttpRequest;
import com.briberix.em.AppContext;
import com.briberix.em.helper.AppPreferences;
import com.briberix.em.receiver.AlarmEventReceiver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.List;

public class CommonUtils {

    /**
     * Log tag used by every Log call in this class, including the ones inside the background
     * download task.
     */
    static final String TAG = CommonUtils.class.getSimpleName();

    /**
     * 检查网络连接是否可用
     *
     * @return
     */
    public static boolean isNetworkAvailable() {
        // Scans every network, not just the active one, so any interface in the CONNECTED state
        // makes this true; a missing service or a null array yields false.
        ConnectivityManager connectivityManager = (ConnectivityManager) AppContext
                .getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo[] ni = connectivityManager.getAllNetworkInfo();
            if (ni != null) {
                for (int i = 0; i < ni.length; i++) {
                    if (ni[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 得到软件版本号
     *
     * @return
     */
    public static int getVersionCode() {
        // Falls back to 0 when the package lookup throws NameNotFoundException, so callers cannot
        // tell "unknown" from a real code of 0.
        int versionCode = 0;
        Context context = AppContext.getInstance();
        try {
            // ---get the package info---
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionCode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionCode;
    }

    /**
     * 得到软件显示版本信息
     *
     * @return
     */
    public static String getVersionName() {
        // Falls back to the empty string on lookup failure; a found package can still return a
        // null versionName.
        String versionName = "";
        Context context = AppContext.getInstance();
        try {
            // ---get the package info---
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionName;
    }

    /**
     * 判断当前是否使用的 WIFI网络
     *
     * @return boolean
     */
    public static boolean isWifiAvailable() {
        // The general connectivity check runs first, and the active network's type then decides
        // Wi-Fi. If no network is connected, the second service lookup is skipped.
        if (isNetworkAvailable()) {
            ConnectivityManager manager = (ConnectivityManager) AppContext
                    .getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo info = manager.getActiveNetworkInfo();
            return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
        } else {
            return false;
        }
    }

    /**
     * 校验APK文件，防止下载出错
     *
     * @param path APK文件地址
     * @param md5  APK文件md5值
     * @return
     */
    public static boolean verifyInstallPackage(String path, String md5) {
        try {
            // Streams the file through MD5 in 4096-byte chunks and stops once the bytes read reach
            // the file length. If the thread is interrupted first, the digest covers only the part
            // read so far. Any exception, including a missing file or a null expected hash, ends
            // in false.
            MessageDigest messagedigest = MessageDigest.getInstance("MD5");
            File apkFile = new File(path);
            try (InputStream is = new FileInputStream(apkFile)) {
                byte[] buffer = new byte[4096];
                int numRead = 0;
                long totalRead = 0;
                long total = apkFile.length();
                while (totalRead < total && !Thread.interrupted()) {
                    numRead = is.read(buffer);
                    totalRead += numRead;
                    messagedigest.update(buffer, 0, numRead);
                }
            }
            String myMd5 = bytesToHex(messagedigest.digest());
            // Case is ignored on both sides, so an expected hash in upper-case hex still matches
            // the lower-case output of bytesToHex.
            if (myMd5.toLowerCase().equals(md5.toLowerCase())) {
                return true;
            } else {
                return false;
            }

        } catch (Exception e) {

        }
        return false;
    }

    /**
     * byte[] 转换 Hex
     *
     * @param bytes
     * @return
     */
    private static String bytesToHex(byte[] bytes) {
        // Emits two hex digits per byte, one per nibble, so output length is always twice the
        // input. Example: byte 0xA3 (-93) shifts to a sign-extended value, and masking with 0x0F
        // keeps 0xA, giving "a" then "3". Null or empty input returns null rather than "".
        StringBuilder buf = new StringBuilder("");
        if (bytes != null && bytes.length > 0) {
            for (int i = 0; i < bytes.length; i++) {
                int v1 = bytes[i] >> 4 & 0x0F;
                int v2 = bytes[i] & 0x0F;
                buf.append(Integer.toHexString(v1));
                buf.append(Integer.toHexString(v2));
            }
            return buf.toString();
        }
        return null;
    }

    /**
     * 验证是否为login 界面
     *
     * @param fullUrl
     * @return
     */
    public static boolean isLoginPage(String fullUrl) {
        // Matches on the suffix alone. A URL with anything after the login path, such as a query
        // string, returns false.
        return fullUrl.endsWith("site/login");
    }

    /**
     * 验证是否为我的主页 界面
     *
     * @param fullUrl
     * @return
     */
    public static boolean isHomePage(String fullUrl) {
        // True for either of two fixed prefixes on the app's own site, the user index page or the
        // token login page; null or empty input is false.
        return !TextUtils.isEmpty(fullUrl) && (fullUrl.startsWith("http://app.example/user/index") || fullUrl.startsWith("http://app.example/site/applogin?accessToken="));
    }

    public static boolean isArticleList(String fullUrl) {
        return !TextUtils.isEmpty(fullUrl) && fullUrl.startsWith("http://app.example/post/index");
    }

    public static boolean isOurUrl(String webUrl) {
        // Any URL starting with the site prefix counts as the app's own, including every more
        // specific page checked by the neighbouring methods.
        return !TextUtils.isEmpty(webUrl) && webUrl.startsWith("http://app.example");
    }

    //报表
    public static boolean isReportUrl(String webUrl) {
        return !TextUtils.isEmpty(webUrl) && webUrl.startsWith("http://app.example/user/report?code=");
    }

    public static boolean isInviteUrl(String webUrl) {
        return !TextUtils.isEmpty(webUrl) && webUrl.startsWith("http://app.example/invite/invite?uid=");
    }

    /**
     * The uid is appended directly to the path with no separator, so uid "42" gives a path ending
     * in "qrcode42".
     */
    public static String getInviteImageUrl(String uid) {
        return "http://app.example/invite/qrcode" + uid;
    }

    /**
     * 是否可以分享
     *
     * @param url
     * @return
     */
    public static boolean isPageCanBeShared(String url) {
        // Blank or whitespace-only URLs are rejected first. Only invite paths and post article
        // pages are shareable.
        if (url == null || url.trim().equals("")) {
            return false;
        } else if (url.contains("user/invite/") || isPagePost(url)) {
            return true;
        }
        return false;
    }

    /**
     * 是否是帖子分享页面
     *
     * @param url
     * @return
     */
    public static boolean isPagePost(String url) {
        // Plain substring test, so the article path matches anywhere in the URL, even inside a
        // query string.
        if (url.contains("/post/article/")) {
            return true;
        }
        return false;
    }

    public static boolean isExitAction(long lastClick) {
        // Returns true when more than 2000 ms have passed since lastClick. Example: a previous
        // click 1500 ms ago gives false, while one 2500 ms ago gives true.
        long now = System.currentTimeMillis();
        long delta = 2000;
        if (now - lastClick > delta) {
            return true;
        }
        return false;
    }

    /**
     * MD5 加密字串
     *
     * @param str
     * @return
     */
    public static String getStringMD5(String str) {
        String val = null;
        try {
            // getBytes() uses the platform default charset, so non-ASCII input hashes according to
            // that charset. The result is null only if MD5 is unavailable.
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(str.getBytes());
            byte[] m = md5.digest();// 加密
            val = bytesToHex(m);
        } catch (NoSuchAlgorithmException e) {
        }
        return val;

    }

    /**
     * 以当前时间作为文件名
     *
     * @return
     */
    public static String getRandomApkFilePath() {
        // The name is the current epoch milliseconds plus ".apk", for example "1234567890123.apk".
        // It goes under a file_downloader folder on mounted external storage, or into the app
        // cache directory otherwise.
        String fileName = System.currentTimeMillis() + ".apk";
        String path = "";
        String sdcardState = Environment.getExternalStorageState();
        File sdcardDir = Environment.getExternalStorageDirectory();
        if (sdcardState.equals(Environment.MEDIA_MOUNTED)) {
            File file = new File(sdcardDir.getAbsoluteFile() + "/file_downloader");
            if (!file.exists()) {
                file.mkdirs();
            }
            path = file.getPath() + "/" + fileName;
        } else {
            path = AppContext.getInstance().getCacheDir() + "/" + fileName;
        }
        // 如果是老文件，先删除
        File file = new File(path);
        // Any file already at the chosen path is removed, so the caller always receives a path
        // with nothing at it.
        if (file.exists()) {
            file.delete();
        }
        return path;
    }

    /**
     * 通过当前时间及Action重组下次 App 闹钟激活时间
     *
     * @param action
     */
    public static void setNextTimeMillisByAction(String action) {

        // Starts from the current time. Only the one notification action adds 3 days; any other
        // action keeps the current day, hour and minute. Seconds are zeroed but milliseconds are
        // not.
        Calendar calWakeTime = Calendar.getInstance();
        int addDay = 0;
        int addHour = 0;
        int addMinute = 0;

        if (action.equals("com.briberix.em.COME_NI_NOTIFICATION")) {
            addDay = 3;
        }

        Log.i(TAG, "Action=" + action + "/" + addHour
                + "minutes");

        // Calendar is lenient by default, so adding past the end of a field rolls over. Example:
        // day-of-year 364 plus 3 becomes an early day of the following year.
        calWakeTime.set(Calendar.DAY_OF_YEAR, calWakeTime.get(Calendar.DAY_OF_YEAR) + addDay);
        calWakeTime.set(Calendar.HOUR_OF_DAY, calWakeTime.get(Calendar.HOUR_OF_DAY) + addHour);
        calWakeTime.set(Calendar.MINUTE, calWakeTime.get(Calendar.MINUTE) + addMinute);
        calWakeTime.set(Calendar.SECOND, 0);

        // 保存,
        AppPreferences.saveNextTimeMillisByAction(action, calWakeTime.getTimeInMillis());
    }

    /**
     * 发送广播至AlarmEventReceiver
     *
     * @param action 广播的 Action
     */
    public static void sendBroadcastToAlarmEventReceiver(String action) {
        // Explicit intent to AlarmEventReceiver. FLAG_INCLUDE_STOPPED_PACKAGES lets the broadcast
        // reach the app even when it is in the stopped state.
        Intent intent = new Intent(AppContext.getInstance(), AlarmEventReceiver.class);
        intent.setAction(action);
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        AppContext.getInstance().sendBroadcast(intent);
    }

    /**
     * 获取自定义Service运行状态
     *
     * @param context
     */
    public static boolean isNotifyServiceWorked(Context context) {
        // Inspects at most 30 running services and compares each class name to one fixed fully
        // qualified name; an exact match is required.
        ActivityManager myManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> runningService = myManager
                .getRunningServices(30);
        for (int i = 0; i < runningService.size(); i++) {
            if (runningService.get(i).service.getClassName().equals("com.ysjc.zbb.service.NotifyService")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same broadcast path as sendBroadcastToAlarmEventReceiver, but with a fixed schedule-all
     * action and a caller-supplied context.
     */
    public static void toScheduleAllTask(Context context) {
        // 创建Intent
        Intent intent = new Intent(context, AlarmEventReceiver.class);
        intent.setAction("com.briberix.em.SCHEDULE_ALL_TASK");
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        context.sendBroadcast(intent);

    }

    /**
     * 浏览器分享页面
     */
    public static String getBrowserShareUrl(String url) {
        try {
            // Form-encodes the page URL so it can sit inside the query string. Example: "a b/c"
            // becomes "a+b%2Fc". If encoding fails, the raw URL is appended unchanged.
            url = URLEncoder.encode(url, "utf-8");
        }catch (UnsupportedEncodingException e1){
            e1.printStackTrace();
        }

        String wapUrl = "http://app.example/ucqq/postshare?url=" + url;
        Log.d(TAG, "Open-url:" + wapUrl);
        return wapUrl;
    }

    /**
     * 浏览器分享邀请页面
     *
     * @param url
     * @return
     */
    public static String getBrowserShareInviteUrl(String url) {
        try {
            // Same encoding as getBrowserShareUrl, but it targets the invite share endpoint.
            url = URLEncoder.encode(url, "utf-8");
        }catch (UnsupportedEncodingException e1){
            e1.printStackTrace();
        }
        String wapUrl = "http://app.example/ucqq/invitshare?url=" + url;
        Log.d(TAG, "Open-url:" + wapUrl);
        return wapUrl;
    }

    /**
     * 浏览器分享报表页面
     *
     * @param url
     * @return
     */
    public static String getBrowserShareReportUrl(String url) {
        try {
            // Same encoding as getBrowserShareUrl, but it targets the report share endpoint.
            url = URLEncoder.encode(url, "utf-8");
        }catch (UnsupportedEncodingException e1){
            e1.printStackTrace();
        }
        String wapUrl = "http://app.example/ucqq/gradesshare?url=" + url;
        Log.d(TAG, "Open-url:" + wapUrl);
        return wapUrl;
    }

    public static String getWebUrl(String url) {
        // Null is turned into "" so that encoding never sees null. The sign is an MD5 hex of a
        // fixed prefix, the access token and a fixed suffix, so it changes with the token and
        // never with the url.
        if (url == null) url = "";
        try {
            url = URLEncoder.encode(url, "utf-8");
        }catch (UnsupportedEncodingException e1){
            e1.printStackTrace();
        }
        return getBaseUrl() + "?token=" + AppPreferences.getAccessToken() + "&url=" + url + "&sign=" + CommonUtils.getStringMD5("TEST" + AppPreferences.getAccessToken() + "YOUR_SIGN_SALT");
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        // With a null context it falls back to the system resources, so conversions still work
        // before any Context is available.
        Resources resources = context == null ? Resources.getSystem() : context.getResources();
        return resources.getDisplayMetrics();
    }


    public static float dip2px(Context context, float dpValue) {
        DisplayMetrics displayMetrics = getDisplayMetrics(context);
        return applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, displayMetrics);
    }

    public static float applyDimension(int unit, float dpValue, DisplayMetrics displayMetrics) {
        // Scales the value by the metrics for each TypedValue unit; unknown units return 0.
        // Example: COMPLEX_UNIT_MM with xdpi 320 turns 10 mm into 320 × 10 / 25.4 ≈ 126 px.
        switch (unit) {
            case TypedValue.COMPLEX_UNIT_PX:
                return dpValue;
            case TypedValue.COMPLEX_UNIT_DIP:
                // Example: density 2.0 turns 16 dp into 32 px. px2dip divides by the same density
                // to reverse this.
                return dpValue * displayMetrics.density;
            case TypedValue.COMPLEX_UNIT_SP:
                return dpValue * displayMetrics.scaledDensity;
            case TypedValue.COMPLEX_UNIT_PT:
                return dpValue * displayMetrics.xdpi * (1.0f / 72);
            case TypedValue.COMPLEX_UNIT_IN:
                return dpValue * displayMetrics.xdpi;
            case TypedValue.COMPLEX_UNIT_MM:
                return dpValue * displayMetrics.xdpi * (1.0f / 25.4f);
        }
        return 0;
    }


    public static float px2dip(Context context, float pxValue) {
        DisplayMetrics displayMetrics = getDisplayMetrics(context);
        return pxValue / displayMetrics.density;
    }

    /**
     * 打开腾讯浏览器
     */
    public static boolean openShareInBrowser(Context context, String url) {
        // Tries three fixed browser packages in a fixed order and uses the first one installed. It
        // returns true once any of them is installed, even if no activity in it resolves and
        // nothing is started.
        if (isPkgInstalled("com.tencent.mtt")) {
            openInBrowserPackage(context, "com.tencent.mtt", url);
        } else if (isPkgInstalled("com.tencent.mtt.x86")) {
            openInBrowserPackage(context, "com.tencent.mtt.x86", url);

        } else if (isPkgInstalled("com.UCMobile")) {
            openInBrowserPackage(context, "com.UCMobile", url);
        } else {
            return false;
        }
        return true;
    }

    private static void openInBrowserPackage(Context context, String pkgName, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.setPackage(pkgName);
        // The activity starts only if a matching activity exists, because startActivity would
        // otherwise throw ActivityNotFoundException.
        if (isIntentAvailable(context, intent)) {
            context.startActivity(intent);
        }
    }

    public static boolean isIntentAvailable(Context context, Intent intent) {
        final PackageManager packageManager = context.getPackageManager();
        // MATCH_DEFAULT_ONLY limits the count to activities that accept CATEGORY_DEFAULT, which
        // are the ones startActivity can launch.
        List<ResolveInfo> list =
                packageManager.queryIntentActivities(intent,
                        PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }


    private static String getBaseUrl() {
        return "https://app.example";

    }

    public static boolean isPkgInstalled(String packageName) {
        PackageInfo packageInfo = null;
        try {
            // Presence is decided only by whether getPackageInfo throws NameNotFoundException; the
            // stack trace is printed on every miss.
            packageInfo = AppContext.getInstance().getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packageInfo == null) {
            return false;
        } else {
            return true;
        }
    }

    public static String getSign(String text) {
        return sha1(text);
    }

    public static String sha1(String text) {
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("SHA1");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // The hash is computed over the platform-default-charset bytes of the text.
        digest.update(text.getBytes());
        StringBuffer hexString = new StringBuffer();
        // 字节数组转换为 十六进制 数
        byte[] hash = digest.digest();
        // Each byte becomes two hex digits. Adding 256 maps a negative byte to 0-255, and values
        // below 16 get a leading zero. Example: -93 becomes 163, giving "a3", and 5 becomes "05".
        for (int i = 0; i < hash.length; i++) {
            int shaHex = hash[i];
            if (shaHex < 0) {
                // 负数转换为 0-255
                shaHex = shaHex + 256;
            }
            if (shaHex < 16) {
                hexString.append("0");
            }
            hexString.append(Integer.toHexString(shaHex));
        }

        return hexString.toString();
    }

    /**
     * 下载图片，准备共享。
     */
    public static void downloadPic(String imageUrl) {
        // Does nothing when offline. Otherwise the image URL is passed as url[0] to a task on the
        // shared thread pool, so the work runs off the calling thread.
        if (isNetworkAvailable()) {
            new MyAsyncTask<String, Long, Void>() {

                @Override
                protected Void doInBackground(String... url) {
                    //先复制默认分享图片作为备用
                    copyAssetToFile();
                    File newFile = UpdateUtils.getExternalFile("share.jpg");
                    if (newFile.exists()) {
                        final boolean delete = newFile.delete();
                        Log.d(TAG, "delete old pic --->" + delete);
                    }
                    //下载新图片
                    try {
                        // The response is received into tmp.jpg and then renamed to share.jpg. A
                        // failed or non-OK request leaves share.jpg absent, so sharing falls back
                        // to old.png.
                        HttpRequest request = HttpRequest.get(url[0]);
                        if (request.ok()) {
                            File tempFile = UpdateUtils.getExternalFile("tmp.jpg");
                            if (!tempFile.exists()) {
                                final boolean created = tempFile.createNewFile();
                                Log.d(TAG, "create new file ---> " + created);
                            }
                            request.receive(tempFile);
                            final boolean b = tempFile.renameTo(newFile);
                            Log.d(TAG, "rename new file ---> " + b);
                            Log.d(TAG, url[0] + "--->success.");

                        }
                    } catch (HttpRequest.HttpRequestException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    return null;
                }
            }.executeOnExecutor(MyAsyncTask.THREAD_POOL_EXECUTOR, imageUrl);
        }
    }

    public static void copyAssetToFile() {
        // Copies the share.png asset into old.png only when old.png does not already exist, so the
        // copy runs at most once per successful write.
        File myFile = UpdateUtils.getExternalFile("old.png");
        if (!myFile.exists()) {
            InputStream myInput = null;
            FileOutputStream myOutput = null;
            try {
                myInput = AppContext.getInstance().getAssets().open("share.png");
                myOutput = new FileOutputStream(myFile);
                byte[] buffer = new byte[4096];
                int length;
                while ((length = myInput.read(buffer)) != -1) {
                    myOutput.write(buffer, 0, length);
                }
                myOutput.flush();
            } catch (IOException ioe) {
                Log.e(TAG, "copyAssetToFile: " + ioe.getMessage());
            } finally {
                // Both streams are closed separately, each in its own try, so a failure closing
                // the input does not skip closing the output.
                if (myInput != null) {
                    try {
                        myInput.close();
                    } catch (IOException e) {
                        Log.e(TAG, "copyAssetToFile: close in error," + e.getMessage());
                    }
                }
                if (myOutput != null) {
                    try {
                        myOutput.close();
                    } catch (IOException e) {
                        Log.e(TAG, "copyAssetToFile: close out error," + e.getMessage());
                    }
                }
            }
        }
    }

    public static Uri getShareImage() {
        // Prefers the downloaded share.jpg and falls back to old.png; the fallback Uri is returned
        // whether or not that file exists.
        File outShareImage = UpdateUtils.getExternalFile("share.jpg");
        if (outShareImage.exists()) {
            return Uri.fromFile(outShareImage);
        }
        File oldShareImage = UpdateUtils.getExternalFile("old.png");
        return Uri.fromFile(oldShareImage);
    }


    /**
     * 分享到微信圈
     */
    public static void shareToCircle(Context context, String title, String url) {
        Intent intent = new Intent();
        // Targets a messaging app's timeline share activity directly and sends an image with a
        // text description. FLAG_ACTIVITY_NEW_TASK lets non-Activity contexts start it.
        ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
        intent.setComponent(comp);
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // For invite URLs the description shows the referral code taken from after "uid=".
        // Example: "...invite?uid=42" gives "42". Other URLs get the domain-rewritten link
        // instead.
        if (isInviteUrl(url)) {
            intent.putExtra("Kdescription", title + "\n我的推荐码：" + url.substring(url.indexOf("uid=")).replace("uid=", ""));
        } else {
            intent.putExtra("Kdescription", title + "\n点击链接查看详情" + "\n" + replaceDomain(url));
        }

        intent.putExtra(Intent.EXTRA_STREAM, getShareImage());
        if (isIntentAvailable(context, intent)) {
            context.startActivity(intent);
        }

    }

    /**
     * 分享到微信朋友
     */
    public static void shareToFriend(Context context, String title, String url) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        // Targets the same app's direct-share activity as plain text, with the title followed by
        // an HTML anchor around the rewritten link.
        ComponentName comp = new ComponentName("com.tencent.mm",
                "com.tencent.mm.ui.tools.ShareImgUI");
        intent.setComponent(comp);
        intent.setType("text/plain");
        String link = "<a href=\"" + replaceDomain(url) + "\">查看详情</a>";

        if (isInviteUrl(url)) {
            // Invite URLs also get the referral code appended to the title before the link.
            title = title + "\n我的推荐码：" + url.substring(url.indexOf("uid=")).replace("uid=", "");
        }
        title += "\n" + link;
        intent.putExtra(Intent.EXTRA_TEXT, title);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (isIntentAvailable(context, intent)) {
            context.startActivity(intent);
        }

    }

    private static String replaceDomain(String url) {
        // Replaces the app's site prefix everywhere it appears in the URL. Invite and report pages
        // use the share domain from preferences, and all other pages use the main domain. Empty or
        // null input is returned unchanged.
        if (!TextUtils.isEmpty(url)) {
            if (isInviteUrl(url) || isReportUrl(url)) {
                //邀请页或报表页
                url = url.replace("http://app.example", AppPreferences.getDomainShare());
            } else {
                //其他
                url = url.replace("http://app.example", AppPreferences.getDomainMain());
            }
        }
        return url;
    }


}
