package com.briberix.em;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Looper;

import com.briberix.em.api.Api;
import com.briberix.em.api.ApiCallback;
import com.briberix.em.bean.NewVersionInfo;
import com.briberix.em.helper.AppPreferences;
import com.briberix.em.util.UpdateUtils;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.ApiServer;

/**
 * Runs the app under Robolectric against the API/web/CDN stand-in, reached through the JVM's proxy
 * settings and, for https, its trust store setting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected final Application app = RuntimeEnvironment.getApplication();
    protected static ApiServer server;
    protected static File serverFiles;
    private static int mobileCounter;

    @Before
    public void startServerAndClock() throws Exception {
        if (server == null) {
            serverFiles = Files.createTempDirectory("stand-in-files").toFile();
            server = new ApiServer(0, serverFiles, "YOUR_URLS_SIGN_KEY").start();
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(server.port()));
            System.setProperty("http.nonProxyHosts", "");
            System.setProperty("https.proxyHost", "127.0.0.1");
            System.setProperty("https.proxyPort", String.valueOf(server.httpsPort()));
            System.setProperty("javax.net.ssl.trustStore", server.trustStore());
            System.setProperty("javax.net.ssl.trustStorePassword", server.trustStorePassword());
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        }
        server.setLatestVersion(1, "", "", false);
    }

    /** Runs the main looper until the condition holds; background tasks post their results to it. */
    protected static void idleUntil(BooleanSupplier condition) {
        long end = System.nanoTime() + Duration.ofSeconds(15).toNanos();
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs what is due on the main looper now. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Saves a newer version as the version service would and puts its APK at the update path. The
     * test plays Android's package manager for signatures, which Robolectric cannot read from a file.
     */
    protected static File downloadedUpdate(int code, boolean mustUpdate, boolean signedLikeApp) throws Exception {
        NewVersionInfo info = new NewVersionInfo();
        info.versionCode = code;
        info.mustUpdate = mustUpdate;
        info.description = "新版本说明";
        AppPreferences.saveVersionInfo(info);
        File apk = new File(UpdateUtils.getNewVersionApkFilePath());
        apk.getParentFile().mkdirs();
        Files.write(apk.toPath(), new byte[] {'P', 'K', 3, 4});
        AppContext app = AppContext.getInstance();
        PackageManager pm = app.getPackageManager();
        Signature appSignature = new Signature("3082aa01");
        shadowOf(pm).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[] {appSignature};
        PackageInfo archive = new PackageInfo();
        archive.packageName = app.getPackageName();
        archive.signatures = new Signature[] {signedLikeApp ? appSignature : new Signature("3082bb02")};
        shadowOf(pm).setPackageArchiveInfo(apk.getAbsolutePath(), archive);
        return apk;
    }

    /** Installs an app activity in Robolectric's package manager, which plays the phone's other apps. */
    protected static void installActivity(String pkg, String activity, IntentFilter filter) {
        ComponentName component = new ComponentName(pkg, activity);
        PackageManager pm = AppContext.getInstance().getPackageManager();
        shadowOf(pm).addActivityIfNotPresent(component);
        shadowOf(pm).addIntentFilterForActivity(component, filter);
    }

    /** WeChat's two share screens, which take any sent type. */
    protected static void installWeChat() throws Exception {
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addCategory(Intent.CATEGORY_DEFAULT);
        send.addDataType("*/*");
        installActivity("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI", send);
        installActivity("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI", send);
    }

    /** A mobile number no earlier test has registered. */
    protected static String newMobile() {
        return String.format("139%08d", ++mobileCounter);
    }

    /** Runs one request of the app's Api and gives what reached its callback: the data or the AppException. */
    protected static Object call(Consumer<ApiCallback> request) {
        AtomicReference<Object> result = new AtomicReference<>();
        request.accept(new ApiCallback() {
            @Override
            public void onSuccess(Object data) {
                result.set(data == null ? "ok" : data);
            }

            @Override
            public void onFail(AppException e) {
                result.set(e);
            }
        });
        idleUntil(() -> result.get() != null);
        return result.get();
    }

    /** Registers a user and logs in through the app's own Api, which saves the token and web url. */
    protected static String signUp(String mobile, String password) {
        call(callback -> Api.getSignUpVerifyCode(callback, mobile));
        call(callback -> Api.register(callback, mobile, password, server.lastCaptcha(mobile), null));
        Object result = call(callback -> Api.login(callback, mobile, password));
        if (result instanceof AppException) {
            fail("sign-up failed: " + ((AppException) result).getMsg());
        }
        return mobile;
    }
}
