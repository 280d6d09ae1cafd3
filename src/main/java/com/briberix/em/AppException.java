/*
 * Carries an error category, a numeric code and an optional message, so callers can report
 * failures in one way: by reading getType, getCode and getMsg, or by calling toast to show a short
 * text for the category. The static factories pick the category, and the offline case adds
 * CODE_NO_NETWORK.
 */
package com.briberix.em;

import android.content.Context;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.widget.Toast;

public class AppException extends Exception {
    /**
     * Categories run from 1 to 7: network 1, http 2, json 3, logic 4, run 5, timeout 6, msg 7.
     */
    public static final int TYPE_NETWORK = 0x01;
    public static final int TYPE_HTTP = TYPE_NETWORK + 1;
    public static final int TYPE_JSON = TYPE_NETWORK + 2;
    public static final int TYPE_LOGIC = TYPE_NETWORK + 3;
    public static final int TYPE_RUN = TYPE_NETWORK + 4;
    public static final int TYPE_TIMEOUT = TYPE_NETWORK + 5;
    public static final int TYPE_MSG = TYPE_NETWORK + 6;

    public static final int CODE_NO_NETWORK = -1000;

    private int type;
    private int code;
    private String message;


    /**
     * The cause constructors leave message null, so getMsg falls back to the superclass message,
     * which is the cause's toString.
     */
    public AppException(int type, int code, Exception excp) {
        super(excp);
        this.type = type;
        this.code = code;
    }

    public AppException(int type, int code, String msg) {
        super(msg);
        this.type = type;
        this.code = code;
        this.message = msg;
    }

    public AppException(int type, int code) {
        this.type = type;
        this.code = code;
    }

    /**
     * Code keeps its default 0 with this constructor.
     */
    public AppException(int type, String msg) {
        super(msg);
        this.type = type;
        this.message = msg;
    }

    public static AppException network(Exception e) {
        return new AppException(TYPE_NETWORK, 0, e);
    }

    public static AppException http(Exception e, int code) {
        return new AppException(TYPE_HTTP, code, e);
    }

    public static AppException http(int code) {
        return new AppException(TYPE_HTTP, code);
    }

    public static AppException msg(String msg) {
        return new AppException(TYPE_MSG, msg);
    }

    /**
     * Resolves the resource through AppContext, so the Application must already have been created.
     */
    public static AppException msg(@StringRes int strResId) {
        return new AppException(TYPE_MSG, AppContext.getInstance().getString(strResId));
    }

    public static AppException json(Exception e) {
        return new AppException(TYPE_JSON, 0, e);
    }

    public static AppException logic(Exception e, int code) {
        return new AppException(TYPE_LOGIC, code, e);
    }

    public static AppException run(Exception e) {
        return new AppException(TYPE_RUN, 0, e);
    }

    public int getType() {
        return this.type;
    }

    public int getCode() {
        return this.code;
    }

    /**
     * Example: http(404) has neither a stored nor a superclass message, so this returns null.
     */
    public String getMsg() {
        return TextUtils.isEmpty(message) ? super.getMessage() : this.message;
    }

    public void toast() {
        Context context = AppContext.getInstance();
        // TYPE_TIMEOUT has no case of its own and lands in default, showing the unknown-error
        // text; http(404) shows "http error 404".
        switch (this.type) {
            case TYPE_NETWORK:
                Toast.makeText(context, "network error", Toast.LENGTH_SHORT).show();
                break;
            case TYPE_HTTP:
                Toast.makeText(context, "http error " + code, Toast.LENGTH_SHORT).show();
                break;
            case TYPE_JSON:
                Toast.makeText(context, "json error", Toast.LENGTH_SHORT).show();
                break;
            case TYPE_LOGIC:
                // Shows the cause's message; the empty-string prefix turns a null message into the
                // text null rather than passing null.
                Toast.makeText(context, "" + getCause().getMessage(), Toast.LENGTH_SHORT).show();
                break;
            case TYPE_RUN:
                Toast.makeText(context, "run error", Toast.LENGTH_SHORT).show();
                break;
            case TYPE_MSG:
                // An empty or null message shows no toast at all.
                if (!TextUtils.isEmpty(message)){
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                Toast.makeText(context, "unknown error", Toast.LENGTH_SHORT).show();
                break;
        }

    }
}
