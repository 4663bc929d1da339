/*
 * Stand-in for the HTTP helper library's per-screen request helper (the real library is not served).
 */
package com.android.support.http.networkutils.activity.networkhelper;

import android.app.ProgressDialog;
import android.content.Context;

import com.android.support.http.inetworklistener.IBaseResponse;
import com.android.support.http.inetworklistener.IBaseStateListener;
import com.android.support.http.networkhandler.BaseErrorListener;
import com.android.support.http.networkutils.AsyncNetworkUtils;
import com.beldetra.music.protocol.network.request.BaseHttpRequest;
import com.loopj.android.http.RequestHandle;

/**
 * Posts through AsyncNetworkUtils with the screen's context; while a request that was given a
 * state listener runs, a progress dialog shows on the screen.
 */
public class NetworkActivityHelper implements INetworkActivityHelper {

    private Context mContext;

    public NetworkActivityHelper(Context context) {
        mContext = context;
    }

    @Override
    public RequestHandle PostRequest(BaseHttpRequest request, IBaseResponse response, BaseErrorListener errorListener) {
        return PostRequest(request, response, null, errorListener);
    }

    @Override
    public RequestHandle PostRequest(BaseHttpRequest request, IBaseResponse response,
                                     final IBaseStateListener stateListener, BaseErrorListener errorListener) {
        IBaseStateListener shown = stateListener == null ? null : new IBaseStateListener() {
            private ProgressDialog mDialog;

            @Override
            public void onStart() {
                mDialog = ProgressDialog.show(mContext, null, "加载中...");
                stateListener.onStart();
            }

            @Override
            public void onFinish() {
                mDialog.dismiss();
                stateListener.onFinish();
            }
        };
        return AsyncNetworkUtils.getAsyncNetworkUtils().PostRequest(mContext, request, response, shown, errorListener);
    }
}
