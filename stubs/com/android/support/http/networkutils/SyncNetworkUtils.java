/*
 * Stand-in for the HTTP helper library's blocking requests (the real library is not served): it
 * hands each request to loopj's SyncHttpClient.
 */
package com.android.support.http.networkutils;

import android.content.Context;

import com.android.support.http.inetworklistener.IBaseResponse;
import com.android.support.http.inetworklistener.IBaseStateListener;
import com.android.support.http.networkhandler.BaseErrorListener;
import com.beldetra.music.protocol.network.request.BaseHttpRequest;
import com.loopj.android.http.SyncHttpClient;

/**
 * A form POST that returns only after the listeners were called, on the calling thread.
 */
public class SyncNetworkUtils {

    private static final String FORM_TYPE = "application/x-www-form-urlencoded";

    private static SyncNetworkUtils sSyncNetworkUtils;

    private SyncHttpClient mClient = new SyncHttpClient();

    public static synchronized SyncNetworkUtils getSyncNetworkUtils() {
        if (sSyncNetworkUtils == null) {
            sSyncNetworkUtils = new SyncNetworkUtils();
        }
        return sSyncNetworkUtils;
    }

    public <T> void PostRequest(Context context, BaseHttpRequest request, IBaseResponse response,
                                IBaseStateListener stateListener, BaseErrorListener errorListener) {
        mClient.post(context, request.getAbsoluteUrl(), request.getHttpEntity(), FORM_TYPE,
                AsyncNetworkUtils.createHandler(context, request, response, stateListener, errorListener, null));
    }
}
