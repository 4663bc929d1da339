/*
 * Stand-in for the HTTP helper library's per-screen request helper (the real library is not served).
 */
package com.android.support.http.networkutils.activity.networkhelper;

import com.android.support.http.inetworklistener.IBaseResponse;
import com.android.support.http.inetworklistener.IBaseStateListener;
import com.android.support.http.networkhandler.BaseErrorListener;
import com.beldetra.music.protocol.network.request.BaseHttpRequest;
import com.loopj.android.http.RequestHandle;

/**
 * Requests made on behalf of one screen.
 */
public interface INetworkActivityHelper {

    RequestHandle PostRequest(BaseHttpRequest request, IBaseResponse response, BaseErrorListener errorListener);

    RequestHandle PostRequest(BaseHttpRequest request, IBaseResponse response, IBaseStateListener stateListener,
                              BaseErrorListener errorListener);
}
