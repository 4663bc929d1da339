package com.beldetra.music.base.baseadapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;

import com.beldetra.music.EmoMusicApplication;

/**
 * Base for pager adapters; the application context must be an EmoMusicApplication.
 */
public abstract class CustomPagerAdapter extends PagerAdapter {
    protected EmoMusicApplication mApplication;
    protected int mCurrentPosition;

    public CustomPagerAdapter(Context context) {
        // Any context may be passed, but its application must be an EmoMusicApplication or the
        // cast throws ClassCastException.
        mApplication = (EmoMusicApplication) context.getApplicationContext();
    }
}
