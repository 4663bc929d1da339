/*
 * Abstract BaseAdapter base that, on construction, keeps the context, casts its application
 * context to EmoMusicApplication and builds a LayoutInflater for subclasses.
 */
package com.beldetra.music.base.baseadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import com.beldetra.music.EmoMusicApplication;

public abstract class CustomAdapter extends BaseAdapter{
	protected Context mContext;
	protected EmoMusicApplication mApplication;
	protected LayoutInflater mLayoutInflater;

    public CustomAdapter(Context context) {
        mContext = context;
        mApplication = (EmoMusicApplication) mContext.getApplicationContext();
        mLayoutInflater = LayoutInflater.from(context);
    }
}
