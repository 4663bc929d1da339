/*
 * Stand-in for the share service's Weibo callback activity (the real library is not served).
 * The Weibo client is not present, so there is no result to hand over; the activity just closes.
 */
package com.umeng.socialize.media;

import android.app.Activity;
import android.os.Bundle;

/**
 * Receives the Weibo client's share result and closes.
 */
public class WBShareCallBackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
