/*
 * Stand-in for the HTTP helper library's default state listener (the real library is not served).
 */
package com.android.support.http.networkhandler;

import com.android.support.http.inetworklistener.IBaseStateListener;

/**
 * Default state listener; the activity helper shows its progress dialog while one is given.
 */
public class BaseStateListener implements IBaseStateListener {

    @Override
    public void onStart() {
    }

    @Override
    public void onFinish() {
    }
}
