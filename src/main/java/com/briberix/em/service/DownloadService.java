/*
 * Downloads an update APK named by a URL in the service's worker thread and then opens the system
 * installer on it. Progress goes to a notification posted on the main looper and keyed by the
 * URL's hash. The data is first written to a ".tmp" file and renamed only when the stream ends,
 * and an existing final file is installed without downloading. The static downloading flag is true
 * while a transfer is in progress.
 */
package com.briberix.em.service;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.NotificationCompat;
import android.text.TextUtils;

import com.briberix.em.util.UpdateUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 应用内升级版本，文件下载服务类
 *
 */
public class DownloadService extends IntentService {

    /**
     * Static and not synchronized: it is set by the worker thread, and is cleared in the finally
     * block and by installApk.
     */
    public static boolean downloading = false;

    public DownloadService() {
        super("DownloadService");
    }

    /**
     * 启动程序更新下载服务
     * @param context
     * @param url
     */
    public static void downloadApk(Context context, String url) {
        context.startService(new Intent(context, DownloadService.class)
                .putExtra("url", url));
    }

    /**
     * 每次启动更新服务都会调用该方法来执行
     * @param intent
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        // The intent can be null when the system restarts the service, and downloadFile returns at
        // once on a null or empty URL.
        String url = intent != null ? intent.getStringExtra("url") : null;
        downloadFile(url);
    }

    /**
     * 安装更新包
     * @param file
     */
    private void installApk(File file) {
        downloading = false;
        if (file != null && file.exists()) {
            Intent intent = new Intent();
            // The intent is started from a Service context, so FLAG_ACTIVITY_NEW_TASK is needed.
            // ACTION_VIEW with the package-archive MIME type opens the installer.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            startActivity(intent);
        }
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    /**
     * 下载安装包
     * @param url
     */
    private void downloadFile(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        // 判断是否有安装包
        String filepath = UpdateUtils.getApkRootPath() + File.separator + getFileName(url);
        final File file = new File(filepath);
        // The file only reaches its final name after a complete transfer, so a file at this path
        // is treated as a finished download and installed at once.
        if (file.exists()) {

            installApk(file);
            return;
        }
        downloading = true;
        Handler handler = new Handler(Looper.getMainLooper());
        HttpURLConnection conn = null;
        InputStream is = null;
        FileOutputStream fos = null;
        // The same id is used for every progress update and for the final cancel, so all of them
        // refer to one notification per URL.
        final int id = url.hashCode();
        try {

            URL myUrl = new URL(url);
            conn = (HttpURLConnection) myUrl.openConnection();
            final int contentLength = conn.getContentLength();
            // Posts a 0-progress notification before any data arrives. contentLength is whatever
            // the connection reports for the response.
            handler.post(new Runnable() {
                @Override
                public void run() {

                    showProgressNotification(id, getFileName(url), contentLength, 0);
                }
            });
            long lastTime = System.currentTimeMillis();

            is = conn.getInputStream();

            // Writing to ".tmp" first means that an interrupted transfer never leaves a partial
            // file at the final path, which the exists check above would otherwise install.
            File saveFile = new File(filepath + ".tmp");
            if (!saveFile.getParentFile().exists()) {
                saveFile.getParentFile().mkdirs();
            }
            if (saveFile.exists()) {
                saveFile.delete();
            }
            saveFile.createNewFile();
            fos = new FileOutputStream(saveFile);
            int readDownload = 0;
            byte[] buf = new byte[1024 * 8];
            int len = 0;
            while ((len = is.read(buf)) != -1) {
                fos.write(buf, 0, len);
                readDownload += len;

                // 通知进度

                if (System.currentTimeMillis() - lastTime > 500) {
                    // Progress updates are posted at most once every 500 ms, so the notification
                    // is not rebuilt for each 8 KB read.
                    final int finalReadDownload = readDownload;

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showProgressNotification(id, getFileName(url), contentLength, finalReadDownload);
                        }
                    });
                    lastTime = System.currentTimeMillis();
                }

            }

            fos.flush();
            is.close();
            conn.disconnect();
            // The rename publishes the finished file under its final name, and installApk then
            // opens it.
            saveFile.renameTo(file);
            installApk(file);

        } catch (MalformedURLException e) {
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        }
        finally {
            // This runs on success and on failure, so the flag is cleared and the notification is
            // removed in both cases.
            downloading = false;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    cancelNotification(id);
                }
            });
            try {
                if (is != null)
                    is.close();
                if (conn != null)
                    conn.disconnect();
                if (fos != null)
                    fos.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * 截取文件名称
     * @param url
     * @return
     */
    final String getFileName(String url) {
        String fileName;

        if (TextUtils.isEmpty(url)) {
            fileName = "unknown.apk";
        } else {
            int idx = url.lastIndexOf("/");
            if (idx >= 0 && !url.substring(idx).replace("/", "").isEmpty()) {
                fileName = url.substring(idx).replace("/", "");
            } else {
                fileName = "unknown.apk";
            }
        }
        return fileName;
    }

    /**
     * 创建通知进度条
     * @param id
     * @param title
     * @param max
     * @param progress
     */
    final void showProgressNotification(int id, String title, int max, int progress) {
        // A new notification is built on every call. Because the id is the same each time, it
        // replaces the previous one. setProgress with indeterminate false draws progress out of
        // max.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);

        builder.setAutoCancel(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setSmallIcon(android.R.drawable.stat_sys_download);
        } else {
            builder.setSmallIcon(android.R.drawable.stat_sys_download);

        }
        builder.setContentTitle(title);
        builder.setProgress(max, progress, false);

        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        nm.notify(id, builder.build());
    }

    private void cancelNotification(int id) {
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        nm.cancel(id);
    }
}
