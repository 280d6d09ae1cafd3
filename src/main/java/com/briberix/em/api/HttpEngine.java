/*
 * Wraps the HttpRequest library for form POSTs and query-string GETs, turning non-200 statuses and
 * transport errors into AppException, and parses reply text into JSONObject. A static timestamp
 * set at the start of each request is read back by defaultHeaders, so post records it before
 * building its headers; get sends no such headers. It also offers an MD5 hex digest helper.
 */
package com.briberix.em.api;

import android.util.Log;
import android.widget.Toast;

import com.github.kevinsawicki.http.HttpRequest;
import com.briberix.em.AppContext;
import com.briberix.em.AppException;
import com.briberix.em.util.CommonUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络请求引擎
 */
public final class HttpEngine {
    /**
     * Shared by every get and post; holds the millisecond start time of the latest one, which is
     * sent as the time header.
     */
    private static long lastRequestTime = 0;

    public static String post(String url, Map<String, String> params) throws AppException {
        lastRequestTime = System.currentTimeMillis();

        HttpRequest request;
        try {
            request = HttpRequest.post(url)
                    .connectTimeout(10 * 1000)
                    .headers(defaultHeaders())
                    .form(nonNullParams(params));
            // ok is true only for status 200, so any other status, other 2xx codes included,
            // becomes a TYPE_HTTP exception carrying that status.
            if (request.ok()) {
                return request.body();
            } else {
                throw AppException.http(request.code());
            }
        } catch (HttpRequest.HttpRequestException e) {
            // The library wraps I/O failures, including the 10,000 ms connect timeout, in
            // HttpRequestException, and these become TYPE_NETWORK.
            throw AppException.network(e);
        }
    }

    public static String get(String url, Map<String, String> params) throws AppException {
        lastRequestTime = System.currentTimeMillis();

        HttpRequest request;
        try {
            // The true flag URL-encodes the params as they are appended to the query string.
            request = HttpRequest.get(url, params, true)
                    .connectTimeout(10 * 1000);
            if (request.ok()) {
                return request.body();
            } else {
                throw AppException.http(request.code());
            }
        } catch (HttpRequest.HttpRequestException e) {
            throw AppException.network(e);
        }
    }

    private static Map<String, String> defaultHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("platform-id", "android");
        headers.put("version-code", CommonUtils.getVersionCode() + "");
        headers.put("Charset", "UTF-8");
        headers.put("Accept-Language", "zh-CN,zh;q=0.8");
        headers.put("time", String.valueOf(lastRequestTime));
        return headers;
    }

    private static Map<String, String> nonNullParams(Map<String, String> params) {
        if (null == params) {
            params = new HashMap<>();
        }
        return params;
    }

    public static String getStringMD5(String val) {
        String result = null;
        MessageDigest md5;
        try {
            md5 = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset.
            md5.update(val.getBytes());
            byte[] m = md5.digest();
            result = toHexString(m);
        } catch (NoSuchAlgorithmException ignore) {
        }

        // Null when the MD5 algorithm is unavailable.
        return result;
    }

    /**
     * Writes two lowercase hex digits per byte, high nibble first. Masking after the shift handles
     * negative bytes: 0xAB (-85) shifts to -6, masks to 10 and gives a, then b. A 16-byte MD5
     * digest therefore yields 32 characters.
     */
    private static String toHexString(byte[] b) {
        if (null == b || b.length <= 0) return null;

        StringBuilder hex = new StringBuilder();
        for (int i = 0; i < b.length; i++) {
            hex.append(Integer.toHexString((b[i] >> 4) & 0xF));
            hex.append(Integer.toHexString(b[i] & 0xF));
        }
        return hex.toString();
    }

    public static JSONObject parseJsonString(String src) throws AppException {
        Log.d("HttpEngine", "Json:" + src);
        JSONObject json;
        try {
            json = new JSONObject(src);
        } catch (JSONException e) {
            e.printStackTrace();
            throw AppException.json(e);
        }
        return json;
    }

    public static JSONObject parseResultObject(String src) throws AppException {
        // 响应中可能包含 accessToken，不记录原文
        Log.i("HttpEngine", "ResultObject received");
        JSONObject json;
        try {
            json = new JSONObject(src);
        } catch (JSONException e) {
            e.printStackTrace();
            throw AppException.json(e);
        }
        // A missing code defaults to -1 and is therefore treated as failure.
        int code = json.optInt("code", -1);
        String info = json.optString("info");
        Log.i("HttpEngine", "@parseResultObject code:" + code + ", info:" + info);
        // The info text is toasted for every parsed reply, successes included, before the code is
        // checked.
        Toast.makeText(AppContext.getInstance(), info, Toast.LENGTH_SHORT).show();

        if (0 != code) {
            throw new AppException(AppException.TYPE_MSG, code, info);
        }
        // Null when the reply has no data object; saveLoginInfo and saveDomains skip null.
        return json.optJSONObject("data");
    }
}
