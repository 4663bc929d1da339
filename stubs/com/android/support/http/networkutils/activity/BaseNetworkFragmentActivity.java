/*
 * Stand-in for the HTTP helper library's base screen (the real library is not served).
 */
package com.android.support.http.networkutils.activity;

import android.support.v7.app.AppCompatActivity;

/**
 * Base screen of the screens that make requests through a NetworkActivityHelper.
 */
public class BaseNetworkFragmentActivity extends AppCompatActivity {
}
