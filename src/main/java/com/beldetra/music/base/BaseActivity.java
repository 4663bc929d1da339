package com.beldetra.music.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.beldetra.music.EmoMusicWearApplication;

/**
 * Base of the watch screens: keeps the context and the watch application.
 */
public class BaseActivity extends Activity {
    protected Context mContext;
    protected EmoMusicWearApplication mApplication;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // The cast throws ClassCastException unless the application class is
        // EmoMusicWearApplication.
        mApplication = (EmoMusicWearApplication) getApplicationContext();
    }
}
