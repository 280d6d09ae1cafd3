/*
 * Decides whether a downloaded update APK should be offered or forced, and opens the system
 * installer for it. Version data comes from AppPreferences. Both needInstallNewVersion and
 * mustUpdate require a newer, unignored version code and a file at getNewVersionApkFilePath whose
 * package name and signature set match the installed app. installUpdate repeats that check before
 * launching. Files live under getApkRootPath, which falls back to internal storage when external
 * storage is unavailable or low.
 */
package com.briberix.em.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.briberix.em.AppContext;
import com.briberix.em.bean.NewVersionInfo;
import com.briberix.em.helper.AppPreferences;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class UpdateUtils {

    private static final String TAG = UpdateUtils.class.getSimpleName();

    /**
     * Returns 0 when the lookup fails, so any stored version code above 0 then counts as newer.
     */
    public static int getVersionCode() {
        int versionCode = 0;
        AppContext context = AppContext.getInstance();
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return versionCode;
    }

    /**
     * 获取新版本APK的path
     * @return 新版本apk文件路径
     */
    public static String getNewVersionApkFilePath() {
        // This gives <root>/<package name>/new.apk, in the same directory that getExternalFile
        // creates.
        return getApkRootPath() + File.separator + AppContext.getInstance().getPackageName() + File.separator + "new.apk";
    }

    public static File getExternalFile(String filename) {
        File fileDir = new File(getApkRootPath() + File.separator + AppContext.getInstance().getPackageName());
        if (!fileDir.exists()) {
            // The mkdirs result is only logged, not checked, before the File is returned.
            Log.d(TAG, "mkdirs--->" + fileDir.mkdirs());
        }
        return new File(fileDir, filename);
    }

    //是否需要提示安装新版本,即低版本且下载了新版本apk,同时满足弹出时间
    public static boolean needInstallNewVersion() {
        NewVersionInfo newVersionInfo = AppPreferences.getVersionInfo();

        boolean isNewVersion = newVersionInfo.versionCode > getVersionCode();
        boolean notIgnored = !newVersionInfo.ignored;
        boolean meetPopTime = AppPreferences.isMeetPopTime();
        boolean apkSignedLikeThisApp = isApkSignedLikeThisApp(new File(getNewVersionApkFilePath()));

        // All four must hold: a stored code of 12 against an installed 11 that is not ignored
        // still gives false if the APK is absent or the pop-up time is not met.
        return isNewVersion && notIgnored && meetPopTime && apkSignedLikeThisApp;
    }

    //是否需要强制更新,即有一个重要的新版本要更新
    public static boolean mustUpdate() {
        NewVersionInfo newVersionInfo = AppPreferences.getVersionInfo();

        boolean isNewVersion = newVersionInfo.versionCode > getVersionCode();
        boolean mustUpdate = newVersionInfo.mustUpdate;
        Log.d(TAG, "check must update:" + mustUpdate);
        boolean notIgnored = !newVersionInfo.ignored;
        boolean apkSignedLikeThisApp = isApkSignedLikeThisApp(new File(getNewVersionApkFilePath()));
        // Unlike needInstallNewVersion, pop-up timing is not checked, so a mandatory update
        // qualifies whenever the other conditions hold.
        return mustUpdate && isNewVersion && notIgnored && apkSignedLikeThisApp;
    }

    public static void installUpdate() {
        File apkFile = new File(getNewVersionApkFilePath());
        // The check is repeated here so the installer opens only for an APK that matches this
        // app's package and signatures; otherwise it logs a warning and returns.
        if (!isApkSignedLikeThisApp(apkFile)) {
            Log.w(TAG, "apk package or signature does not match installed app");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK is needed because the intent is started from the application context rather
        // than an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        AppContext.getInstance().startActivity(intent);
    }

    private static boolean isApkSignedLikeThisApp(File apkFile) {
        if (!apkFile.exists()) {
            return false;
        }
        AppContext context = AppContext.getInstance();
        PackageManager pm = context.getPackageManager();
        // Reads the package name and signatures from the archive without installing it; null means
        // the file could not be parsed.
        PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0
                || !context.getPackageName().equals(archiveInfo.packageName)) {
            return false;
        }
        try {
            PackageInfo installedInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (installedInfo.signatures == null) {
                return false;
            }
            // The signatures are compared as sets: order does not matter, but one extra or missing
            // certificate on either side makes them unequal.
            return new HashSet<Signature>(Arrays.asList(installedInfo.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(archiveInfo.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isTopActivityOurs(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the frontmost task is requested; the result is true when its top activity belongs
        // to this package.
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
        return runningTaskInfos.size() > 0 && context.getPackageName().equals(runningTaskInfos.get(0).topActivity.getPackageName());
    }

    public static String getApkRootPath() {
        if ((!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                && Environment.isExternalStorageRemovable()) || getExternalAvailableSize() <= 10 * 1024 * 1024) {
            return AppContext.getInstance().getFilesDir().getAbsolutePath();
        }
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    @SuppressWarnings("deprecation")
    private static long getExternalAvailableSize() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        long blockSize = stat.getBlockSize();
        // Free bytes are available blocks times block size. For example, 2,560 blocks of 4,096
        // bytes give exactly 10,485,760, which still selects internal storage.
        return stat.getAvailableBlocks() * blockSize;
    }
}
