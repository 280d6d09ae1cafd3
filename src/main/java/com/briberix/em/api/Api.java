/*
 * Sends the version check, login, sign-up, password-reset and domain-refresh requests and stores
 * what they return. Each public entry point except checkVersion starts a task whose doInBackground
 * returns either an AppException or the raw reply text. Its onPostExecute then splits on that
 * type. The account tasks parse the reply with HttpEngine.parseResultObject and report through
 * ApiCallback, and the login, sign-up and reset replies also pass through saveLoginInfo. The
 * domain task writes through saveDomains and only logs its failures. checkVersion instead runs on
 * the calling thread and returns its JSON directly.
 */
package com.briberix.em.api;

import android.text.TextUtils;
import android.util.Log;

import com.briberix.em.AppContext;
import com.briberix.em.AppException;
import com.briberix.em.R;
import com.briberix.em.bean.NewVersionInfo;
import com.briberix.em.helper.AppPreferences;
import com.briberix.em.service.CheckNewVersionService;
import com.briberix.em.util.CommonUtils;
import com.briberix.em.util.MyAsyncTask;
import com.briberix.em.util.UpdateUtils;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * API 访问相关
 */
public class Api {
    /**
     * Performs the GET on the calling thread and returns null when there is no network, or when
     * the request or the parsing fails.
     */
    public static JSONObject checkVersion() {
        if(!CommonUtils.isNetworkAvailable()){
            return null;
        }

        JSONObject data = null;
        Map<String, String> params = new HashMap<>(3);
        params.put("type", "android");
        params.put("code", String.valueOf(UpdateUtils.getVersionCode()));// 当前版本号
        params.put("package_name", AppContext.getInstance().getPackageName());
        try {
            String api_check_version = "http://api.server.example/appv1/version/new";
            Log.d("ApiVisitor", "Get:" + api_check_version);
            String result = HttpEngine.get(api_check_version, params);
            Log.d("ApiVisitor", "Result:" + result);
            JSONObject resultJsonObject = HttpEngine.parseJsonString(result);
            // Defaults to the whole reply, so a non-zero or missing code (optInt falls back to -1)
            // returns the full envelope; only code 0 narrows it to the data object, which may
            // itself be null.
            data = resultJsonObject;
            int code = resultJsonObject.optInt("code", -1);
            if (0 == code) {
                data = resultJsonObject.optJSONObject("data");
            }
        } catch (AppException e) {
            // On a logic-type failure, a stored version whose versionCode is above the installed
            // one and which is marked autoDownload is handed to CheckNewVersionService for
            // download.
            if (e.getType() == AppException.TYPE_LOGIC) {
                int version_code = UpdateUtils.getVersionCode();
                NewVersionInfo version = AppPreferences.getVersionInfo();
                if (version_code < version.versionCode && version.autoDownload) {
                    CheckNewVersionService.downloadApk(version);
                }
            }
        }
        // Still null when get or parseJsonString threw, since both run before data is assigned.
        return data;
    }

    public static void login(ApiCallback callback, String mobile, String password) {
        new LoginTask(mobile, password, callback).execute();
    }

    public static void getSignUpVerifyCode(ApiCallback callback, String mobile) {
        new SignUpCaptchaTask(mobile, callback).execute();
    }

    public static void register(ApiCallback callback, String mobile, String password, String smsCaptcha, String inviteValue) {
        new SignUpTask(mobile, password, smsCaptcha, inviteValue, callback).execute();
    }

    public static void getResetPasswordVerifyCode(ApiCallback callback, String mobile) {
        new ResetPasswordCaptchaTask(mobile, callback).execute();
    }

    public static void resetPassword(ApiCallback callback, String mobile, String password, String smsCaptcha) {
        new ResetPasswordTask(mobile, password, smsCaptcha, callback).execute();
    }

    /**
     * Null data, as when the reply carried no data object, leaves all stored values untouched.
     */
    static void saveLoginInfo(JSONObject data) {
        if (data != null) {
            String accessToken = data.optString("accessToken");
            String webUrl = data.optString("url");
            if (!TextUtils.isEmpty(accessToken)) {
                AppPreferences.saveAccessToken(accessToken);
            }
            // An empty token keeps the previously saved token, yet a non-empty url is still saved
            // with the empty value appended. Url u with token abc gives u?accessToken=abc, and
            // with no token it gives u?accessToken=.
            if (!TextUtils.isEmpty(webUrl)) {
                AppPreferences.saveWebUrl(webUrl + "?accessToken=" + accessToken);
            }
        }
    }

    public static void refreshDomains() {
        new RefreshDomainsTask().execute();
    }

    /**
     * Picks one entry at random from each of the main, invite and share arrays, independently, and
     * saves its name. A missing or empty array, a non-object entry or an empty name leaves that
     * stored domain as it was. Example: with three main entries, nextInt(3) yields 0, 1 or 2.
     */
    static void saveDomains(JSONObject data) {
        if (data != null) {
            JSONArray main = data.optJSONArray("main");
            JSONArray invite = data.optJSONArray("invite");
            JSONArray share = data.optJSONArray("share");
            Random random = new Random();
            if (main != null && main.length() > 0) {
                JSONObject domain = main.optJSONObject(random.nextInt(main.length()));
                if (domain != null && !TextUtils.isEmpty(domain.optString("name"))) {
                    AppPreferences.saveDomainMain(domain.optString("name"));
                }
            }
            if (invite != null && invite.length() > 0) {
                JSONObject domain = invite.optJSONObject(random.nextInt(invite.length()));
                if (domain != null && !TextUtils.isEmpty(domain.optString("name"))) {
                    AppPreferences.saveDomainInvite(domain.optString("name"));
                }
            }
            if (share != null && share.length() > 0) {
                JSONObject domain = share.optJSONObject(random.nextInt(share.length()));
                if (domain != null && !TextUtils.isEmpty(domain.optString("name"))) {
                    AppPreferences.saveDomainShare(domain.optString("name"));
                }
            }
        }
    }

    /**
     * Posts the mobile number and password; the returned data is saved by saveLoginInfo before
     * onSuccess runs, so the stored token is already updated when the callback sees it.
     */
    static final class LoginTask extends MyAsyncTask<Void, Void, Object> {
        final String mobile;
        final String password;
        final ApiCallback callback;

        LoginTask(String mobile, String password, ApiCallback callback) {
            this.mobile = mobile;
            this.password = password;
            this.callback = callback;
        }

        @Override
        protected Object doInBackground(Void... params) {
            // The offline case is returned rather than thrown, so it reaches onFail through the
            // same onPostExecute branch as request failures, carrying CODE_NO_NETWORK (-1000).
            if (!CommonUtils.isNetworkAvailable()) {
                return new AppException(AppException.TYPE_NETWORK, AppException.CODE_NO_NETWORK, AppContext.getInstance().getString(R.string.error_no_network));
            }

            Object result;
            Map<String, String> requestParams = new HashMap<>(3);
            requestParams.put("type", "android");
            requestParams.put("mobile", mobile);
            requestParams.put("password", password);

            try {
                String api_login = "https://api.server.example/appv1/user/login";
                result = HttpEngine.post(api_login, requestParams);
            } catch (AppException e) {
                // HTTP-status and transport failures become the result object, because this
                // override declares no checked exceptions and cannot throw AppException.
                result = e;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Object o) {
            // The argument is either the AppException from doInBackground or the raw body String.
            // A non-zero server code in that body is raised by parseResultObject as a TYPE_MSG
            // exception and also ends in onFail.
            if (o instanceof AppException) {
                callback.onFail((AppException) o);
            } else {
                try {
                    JSONObject data = HttpEngine.parseResultObject((String) o);
                    saveLoginInfo(data);
                    callback.onSuccess(data);
                } catch (AppException e) {
                    callback.onFail(e);
                }
            }
        }
    }

    /**
     * Requests a sign-up SMS code, sending the mobile number with a signature that
     * CommonUtils.getSign derives from it; nothing is stored from the reply.
     */
    static final class SignUpCaptchaTask extends MyAsyncTask<Void, Void, Object> {
        final String mobile;
        final ApiCallback callback;

        SignUpCaptchaTask(String mobile, ApiCallback callback) {
            this.mobile = mobile;
            this.callback = callback;
        }

        @Override
        protected Object doInBackground(Void... params) {
            if (!CommonUtils.isNetworkAvailable()) {
                return new AppException(AppException.TYPE_NETWORK, AppException.CODE_NO_NETWORK, AppContext.getInstance().getResources().getString(R.string.error_no_network));
            }
            Object result;
            Map<String, String> pairs = new HashMap<>(2);
            pairs.put("mobile", mobile);
            pairs.put("sign", CommonUtils.getSign(mobile));
            try {
                String api_get_verify_code = "https://api.server.example/appv1/user/signupcaptcha";
                result = HttpEngine.post(api_get_verify_code, pairs);
            } catch (AppException e) {
                result = e;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Object o) {
            if (o instanceof AppException) {
                callback.onFail((AppException) o);
            } else {
                try {
                    JSONObject data = HttpEngine.parseResultObject((String) o);
                    callback.onSuccess(data);
                } catch (AppException e) {
                    callback.onFail(e);
                }
            }
        }
    }

    /**
     * Registers an account; as with login, any returned data goes through saveLoginInfo before
     * onSuccess.
     */
    static final class SignUpTask extends MyAsyncTask<Void, Void, Object> {
        final String mobile;
        final String password;
        final String smsCaptcha;
        final String inviteValue;
        final ApiCallback callback;

        SignUpTask(String mobile, String password, String smsCaptcha, String inviteValue, ApiCallback callback) {
            this.mobile = mobile;
            this.password = password;
            this.smsCaptcha = smsCaptcha;
            this.inviteValue = inviteValue;
            this.callback = callback;
        }

        @Override
        protected Object doInBackground(Void... voids) {
            if (!CommonUtils.isNetworkAvailable()) {
                return new AppException(AppException.TYPE_NETWORK, AppException.CODE_NO_NETWORK, AppContext.getInstance().getResources().getString(R.string.error_no_network));
            }
            Object result;
            Map<String, String> pairs = new HashMap<>(4);
            pairs.put("type", "android");
            pairs.put("mobile", mobile);
            pairs.put("password", password);
            pairs.put("sms_captcha", smsCaptcha);
            // The invite pair is only sent when an invite value was given; otherwise the request
            // carries just the four base fields.
            if (!TextUtils.isEmpty(inviteValue)) {
                pairs.put("invite_type", "user");
                pairs.put("invite_value", inviteValue);
            }
            try {
                String api_reg = "https://api.server.example/appv1/user/signup";
                result = HttpEngine.post(api_reg, pairs);
            } catch (AppException e) {
                result = e;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Object o) {
            if (o instanceof AppException) {
                callback.onFail((AppException) o);
            } else {
                try {
                    JSONObject data = HttpEngine.parseResultObject((String) o);
                    saveLoginInfo(data);
                    callback.onSuccess(data);
                } catch (AppException e) {
                    callback.onFail(e);
                }
            }
        }
    }

    /**
     * Same flow as SignUpCaptchaTask, against the password-reset captcha endpoint.
     */
    static final class ResetPasswordCaptchaTask extends MyAsyncTask<Void, Void, Object> {
        final String mobile;
        final ApiCallback callback;

        ResetPasswordCaptchaTask(String mobile, ApiCallback callback) {
            this.mobile = mobile;
            this.callback = callback;
        }

        @Override
        protected Object doInBackground(Void... params) {
            Object result;
            if (!CommonUtils.isNetworkAvailable()) {
                return new AppException(AppException.TYPE_NETWORK, AppException.CODE_NO_NETWORK, AppContext.getInstance().getResources().getString(R.string.error_no_network));
            }
            Map<String, String> pairs = new HashMap<>(2);
            pairs.put("mobile", mobile);    // 手机号码
            pairs.put("sign", CommonUtils.getSign(mobile));    // 签名
            try {
                String api_get_verify_code = "https://api.server.example/appv1/user/passcaptcha";
                result = HttpEngine.post(api_get_verify_code, pairs);
            } catch (AppException e) {
                result = e;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Object o) {
            if (o instanceof AppException) {
                callback.onFail((AppException) o);
            } else {
                try {
                    JSONObject data = HttpEngine.parseResultObject((String) o);
                    callback.onSuccess(data);
                } catch (AppException e) {
                    callback.onFail(e);
                }
            }
        }
    }

    /**
     * Sets a new password using the SMS code; a successful reply also passes through
     * saveLoginInfo, so a token it returns replaces the stored one.
     */
    static final class ResetPasswordTask extends MyAsyncTask<Void, Void, Object> {
        final String mobile;
        final String password;
        final String smsCaptcha;
        final ApiCallback callback;

        ResetPasswordTask(String mobile, String password, String smsCaptcha, ApiCallback callback) {
            this.mobile = mobile;
            this.password = password;
            this.smsCaptcha = smsCaptcha;
            this.callback = callback;
        }

        @Override
        protected Object doInBackground(Void... voids) {
            Object result;
            if (!CommonUtils.isNetworkAvailable()) {
                return new AppException(AppException.TYPE_NETWORK, AppException.CODE_NO_NETWORK, AppContext.getInstance().getResources().getString(R.string.error_no_network));
            }
            Map<String, String> params = new HashMap<>(3);
            params.put("mobile", mobile);
            params.put("password", password);
            params.put("sms_captcha", smsCaptcha);
            try {
                String api_reset_password = "https://api.server.example/appv1/user/reset-password";
                result = HttpEngine.post(api_reset_password, params);
            } catch (AppException e) {
                result = e;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Object o) {
            if (o instanceof AppException) {
                callback.onFail((AppException) o);
            } else {
                try {
                    JSONObject data = HttpEngine.parseResultObject((String) o);
                    saveLoginInfo(data);
                    callback.onSuccess(data);
                } catch (AppException e) {
                    callback.onFail(e);
                }
            }
        }
    }

    /**
     * Unlike the other tasks, it skips the network check and takes no callback. It parses with
     * parseJsonString, so a non-zero server code is checked here rather than raised as an
     * exception, and all failures are only logged.
     */
    static final class RefreshDomainsTask extends MyAsyncTask<Void, Void, Object> {
        @Override
        protected Object doInBackground(Void... params) {
            Object result;
            Map<String, String> requestParams = new HashMap<>(1);
            // 签名(时间[yyyyMMddHH]+密钥);
            String timeStr = new SimpleDateFormat("yyyyMMddHH").format(System.currentTimeMillis());
            // The signature input is the hour stamp, formatted in the device's default time zone
            // and followed by a fixed key string, so the sent value stays the same within one
            // clock hour.
            String signStr = CommonUtils.getSign(timeStr + "YOUR_URLS_SIGN_KEY");
            requestParams.put("sign", signStr);
            String api_get_urls = "http://api.server.example/appv1/post/get-urls";
            Log.d("ApiVisitor", "POST：" + api_get_urls);
            Log.i("ApiVisitor", "Param--->:" + requestParams.toString());
            try {
                String response = HttpEngine.post(api_get_urls, requestParams);
                JSONObject object = HttpEngine.parseJsonString(response);
                result = object;
                Log.d("ApiVisitor", "Response：" + object.toString());
            } catch (AppException e) {
                result = e;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            if (o instanceof AppException) {
                AppException e = (AppException) o;
                Log.e("ApiVisitor", "Exception------->" + e.getCode() + ":" + e.getMessage());
            } else {
                JSONObject data = (JSONObject) o;
                // optInt defaults to 0 here, so a reply without a code field counts as success,
                // unlike parseResultObject, which defaults to -1.
                int code = data.optInt("code");
                if (0 != code) {
                    Log.e("ApiVisitor", "refreshDomains: " + data.optString("info"));
                } else {
                    // saveDomains ignores a null data object.
                    saveDomains(data.optJSONObject("data"));
                }
            }
        }
    }
}
