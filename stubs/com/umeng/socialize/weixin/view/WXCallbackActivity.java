/*
 * Stand-in for the share service's WeChat callback activity (the real library is not served).
 * The WeChat client is not present, so there is no result to hand over; the activity just closes.
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

/**
 * Receives the WeChat client's share or sign-in result and closes.
 */
public class WXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
