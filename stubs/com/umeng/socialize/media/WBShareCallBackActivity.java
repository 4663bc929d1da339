/*
 * Stand-in for the share service's Weibo callback activity (the real library is not served):
 * it hands the share's result back and closes.
 */
package com.umeng.socialize.media;

import android.app.Activity;
import android.os.Bundle;

import com.umeng.socialize.PlatformShare;

/**
 * Receives the Weibo share result and closes.
 */
public class WBShareCallBackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PlatformShare.deliver(getIntent());
        finish();
    }
}
