/*
 * Runs on the IntentService worker thread. It asks the server for the latest version, records the
 * answer in AppPreferences and downloads the update APK to UpdateUtils' fixed path when one is
 * needed. The downloaded file is checked against an MD5 when the server sends one. needDownload is
 * saved as false only after the file is fully written, so an interrupted or rejected download
 * leaves it true and the next run tries again. For a forced update, the process installs the APK
 * and then exits.
 */
package com.briberix.em.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.briberix.em.api.Api;
import com.briberix.em.bean.NewVersionInfo;
import com.briberix.em.helper.AppPreferences;
import com.briberix.em.util.UpdateUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONObject;

/**
 * Check the latest version info.
 */
public class CheckNewVersionService extends IntentService {

    public CheckNewVersionService() {
        super("com.ysjc.earnmoney.checkversion");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        JSONObject result = Api.checkVersion();
        if (result != null) {

            NewVersionInfo info = new NewVersionInfo();
            info.downloadUrl = result.optString("path");
            info.versionCode = result.optInt("code");
            info.description = result.optString("remark");

            if (result.has("md5")) {
                info.md5 = result.optString("md5");
            }

            //是否强制更新 0否默认，1是
            info.mustUpdate = result.optInt("must_update") == 1;

            // The version matches what was already recorded and the APK is on disk, so the stored
            // flag is kept. It is false if an earlier download finished, which skips downloading
            // again.
            if (AppPreferences.getVersionInfo().versionCode == info.versionCode &&
                    new File(UpdateUtils.getNewVersionApkFilePath()).exists()) {
                info.needDownload = AppPreferences.getVersionInfo().needDownload;
            } else {
                info.needDownload = true;
            }

            AppPreferences.saveVersionInfo(info);
            // Download apk
            downloadApk(info);

        }
    }

    public static void downloadApk(NewVersionInfo info) {
        HttpURLConnection connection = null;
        InputStream inputStream = null;
        FileOutputStream fos = null;
        // Nothing happens unless needDownload is true. Exceptions are swallowed, and the finally
        // block closes whatever was opened.
        if (info.needDownload) {
            try {
                URL url = new URL(info.downloadUrl);
                MessageDigest digest = null;
                // The digest is created only when an expected MD5 is present. Otherwise no hash is
                // computed and any file is accepted.
                if (info.md5 != null && !info.md5.isEmpty()) {
                    digest = MessageDigest.getInstance("MD5");
                }
                connection = (HttpURLConnection) url.openConnection();
                String savePath = UpdateUtils.getNewVersionApkFilePath();
                File saveFile = new File(savePath);
                inputStream = connection.getInputStream();
                if (!saveFile.getParentFile().exists()) {
                    saveFile.getParentFile().mkdirs();
                }
                if (saveFile.exists()) {
                    saveFile.delete();
                    saveFile.createNewFile();
                }
                saveFile.createNewFile();
                fos = new FileOutputStream(saveFile);
                int len = 0; //read length
                byte[] buf = new byte[1024];
                while ((len = inputStream.read(buf)) != -1) {
                    fos.write(buf, 0, len);
                    if (digest != null) {
                        digest.update(buf, 0, len);
                    }
                }

                fos.flush();
                // Compares the trimmed expected value, ignoring case, with the lowercase hex
                // digest. On a mismatch the file is deleted and needDownload stays true.
                if (digest != null && !info.md5.trim().equalsIgnoreCase(toHex(digest.digest()))) {
                    fos.close();
                    saveFile.delete();
                    Log.d("NewVersion", "md5 mismatch, discard " + savePath);
                    return;
                }
                inputStream.close();
                connection.disconnect();
                // Saved as false only after a complete, verified write, so that onHandleIntent
                // keeps the flag on the next check.
                info.needDownload = false;
                Log.d("NewVersion", "save apk to " + savePath);
                AppPreferences.saveVersionInfo(info);

                // For a forced update, installUpdate is called and System.exit then ends the
                // process.
                if (info.mustUpdate){
                    UpdateUtils.installUpdate();
                    System.exit(0);
                }


            } catch (MalformedURLException e) {
            } catch (FileNotFoundException e) {
            } catch (IOException e) {
            } catch (NoSuchAlgorithmException e) {
            } finally {
                try {
                    if (inputStream != null)
                        inputStream.close();
                    if (connection != null)
                        connection.disconnect();
                    if (fos != null)
                        fos.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Converts each byte to two lowercase hex digits, high nibble first: 0x3A gives "3a", and -1
     * gives "ff" because of the & 0xf mask. A 16-byte MD5 therefore becomes 32 characters.
     */
    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(Character.forDigit((b >> 4) & 0xf, 16));
            sb.append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }
}
