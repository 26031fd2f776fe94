package com.zenririx.android.minutapominute;

import android.app.Activity;
import android.text.TextUtils;

import java.io.IOException;

/**
 * What every service posts. Gson fills status, message and code from an answer or an error body
 * ({"status":"error","code":404,"message":"..."}); a failed load keeps its exception instead.
 */
public class BaseResponse {

    public static final String STATUS_OK = "ok";
    public static final String STATUS_ERROR = "error";

    // HTTP 404 of a topic call: the tag no longer exists on the server.
    private static final int CODE_NOT_FOUND = 404;

    private String status;
    private String message;
    private Integer code;

    // transient, so Gson neither reads nor writes it
    private transient Exception exception;

    public BaseResponse() {
    }

    public BaseResponse(Exception e) {
        status = STATUS_ERROR;
        exception = e;
    }

    public boolean isOk() {
        return STATUS_OK.equals(status);
    }

    public void setStatusOk() {
        status = STATUS_OK;
    }

    public String getMessage() {
        return message;
    }

    public Integer getCode() {
        return code;
    }

    void setCode(Integer code) {
        this.code = code;
    }

    public boolean isNetworkError() {
        return exception != null && isNetworkError(exception);
    }

    /**
     * Retrofit and OkHttp report an unreachable host, a refused connection and a timeout as
     * IOExceptions.
     */
    public static boolean isNetworkError(Exception e) {
        return e instanceof IOException;
    }

    /**
     * The server's text when it sent one; otherwise a general text. Null for a network error, so
     * showNetworkErrorView shows its no-connection labels.
     */
    public String getErrorMessage() {
        if (!TextUtils.isEmpty(message)) {
            return message;
        }
        if (isNetworkError()) {
            return null;
        }
        return BaseApplication.getInstance().getString(R.string.service_error_unknown);
    }

    public void showNetworkError(Activity activity) {
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).showNetworkErrorView(isNetworkError() ? null : getErrorMessage());
        }
    }

    public boolean isUnExistingTag() {
        return code != null && code == CODE_NOT_FOUND;
    }
}
