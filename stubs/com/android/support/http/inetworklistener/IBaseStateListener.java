/*
 * Stand-in for the HTTP helper library's request state callback (the real library is not served).
 */
package com.android.support.http.inetworklistener;

/**
 * Told when a request starts and when it has finished, whatever its outcome.
 */
public interface IBaseStateListener {

    void onStart();

    void onFinish();
}
