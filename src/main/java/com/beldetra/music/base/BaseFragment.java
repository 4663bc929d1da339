package com.beldetra.music.base;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;

import com.beldetra.music.EmoMusicWearApplication;

/**
 * Base of the watch pages: keeps the attaching context and the watch application.
 */
public class BaseFragment extends Fragment {
    protected Context mContext;
    protected EmoMusicWearApplication mApplication;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Both fields are set only in onAttach, so they are null until the fragment is attached.
        mContext = activity;
        mApplication = (EmoMusicWearApplication) activity.getApplicationContext();
    }
}
