/*
 * Stand-in for the HTTP helper library's asynchronous requests (the real library is not served):
 * it hands each request to loopj's AsyncHttpClient.
 */
package com.android.support.http.networkutils;

import android.content.Context;
import android.os.Looper;

import com.android.support.http.inetworklistener.IBaseResponse;
import com.android.support.http.inetworklistener.IBaseStateListener;
import com.android.support.http.networkhandler.BaseErrorListener;
import com.beldetra.music.protocol.network.request.BaseHttpRequest;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.ResponseHandlerInterface;

import org.apache.http.Header;

import java.io.File;

/**
 * Form POSTs and GETs (into the request's target file when it has one); the results reach the
 * listeners on the main thread.
 */
public class AsyncNetworkUtils {

    private static final String FORM_TYPE = "application/x-www-form-urlencoded";

    private static AsyncNetworkUtils sAsyncNetworkUtils;

    private AsyncHttpClient mClient = new AsyncHttpClient();

    public static synchronized AsyncNetworkUtils getAsyncNetworkUtils() {
        if (sAsyncNetworkUtils == null) {
            sAsyncNetworkUtils = new AsyncNetworkUtils();
        }
        return sAsyncNetworkUtils;
    }

    public RequestHandle PostRequest(Context context, BaseHttpRequest request, IBaseResponse response,
                                     IBaseStateListener stateListener, BaseErrorListener errorListener) {
        return mClient.post(context, request.getAbsoluteUrl(), request.getHttpEntity(), FORM_TYPE,
                createHandler(context, request, response, stateListener, errorListener, Looper.getMainLooper()));
    }

    public RequestHandle GetRequest(Context context, BaseHttpRequest request, IBaseResponse response,
                                    IBaseStateListener stateListener, BaseErrorListener errorListener) {
        return mClient.get(context, request.getAbsoluteUrl(),
                createHandler(context, request, response, stateListener, errorListener, Looper.getMainLooper()));
    }

    /**
     * A handler that gives the body (or the target file) to the response and any failure, also
     * one thrown by the response, to the error listener. A null looper calls back on the
     * requesting thread.
     */
    static ResponseHandlerInterface createHandler(final Context context, BaseHttpRequest request,
                                                  final IBaseResponse response,
                                                  final IBaseStateListener stateListener,
                                                  final BaseErrorListener errorListener, Looper looper) {
        File target = request.getTargetFile();
        if (target != null) {
            target.getParentFile().mkdirs();
            return new FileAsyncHttpResponseHandler(target, false) {
                @Override
                public void onStart() {
                    started(stateListener);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, File file) {
                    try {
                        response.onResponse(statusCode, headers, file);
                    } catch (Exception e) {
                        failed(context, errorListener, statusCode, headers, e);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                    failed(context, errorListener, statusCode, headers, throwable);
                }

                @Override
                public void onFinish() {
                    finished(stateListener);
                }
            };
        }
        AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler(looper) {
            @Override
            public void onStart() {
                started(stateListener);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    response.onResponse(statusCode, headers, responseBody);
                } catch (Exception e) {
                    failed(context, errorListener, statusCode, headers, e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {
                failed(context, errorListener, statusCode, headers, throwable);
            }

            @Override
            public void onFinish() {
                finished(stateListener);
            }
        };
        handler.setUseSynchronousMode(looper == null);
        return handler;
    }

    private static void started(IBaseStateListener stateListener) {
        if (stateListener != null) {
            stateListener.onStart();
        }
    }

    private static void finished(IBaseStateListener stateListener) {
        if (stateListener != null) {
            stateListener.onFinish();
        }
    }

    private static void failed(Context context, BaseErrorListener errorListener, int statusCode,
                               Header[] headers, Throwable throwable) {
        if (errorListener != null) {
            errorListener.onError(context, statusCode, headers, throwable);
        }
    }
}
