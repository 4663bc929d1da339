/*
 * Stand-in for the HTTP helper library's error listener (the real library is not served).
 */
package com.android.support.http.networkhandler;

import android.content.Context;
import android.widget.Toast;

import org.apache.http.Header;

/**
 * Receives a failed request: a transport error, an error status, or a response that its
 * handler could not take. It can also toast the error and print its stack trace first.
 */
public abstract class BaseErrorListener {

    private boolean mShowToast;

    private boolean mPrintError;

    public BaseErrorListener() {
        this(false, false);
    }

    public BaseErrorListener(boolean showToast, boolean printError) {
        mShowToast = showToast;
        mPrintError = printError;
    }

    public abstract void onFailure(int statusCode, Header[] headers, Throwable throwable);

    /**
     * Called by the network utils on a failure.
     */
    public void onError(Context context, int statusCode, Header[] headers, Throwable throwable) {
        if (mPrintError && throwable != null) {
            throwable.printStackTrace();
        }
        if (mShowToast && context != null) {
            Toast.makeText(context.getApplicationContext(), "网络请求失败", Toast.LENGTH_SHORT).show();
        }
        onFailure(statusCode, headers, throwable);
    }
}
