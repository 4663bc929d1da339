/*
 * Abstract FragmentPagerAdapter base that passes the FragmentManager to the superclass and also
 * keeps it with the context. It casts the application context to EmoMusicApplication for
 * subclasses.
 */
package com.beldetra.music.base.baseadapter;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.beldetra.music.EmoMusicApplication;

public abstract class CustomFragmentPagerAdapter extends FragmentPagerAdapter {
	
	protected Context mContext;
	protected FragmentManager mFragmentManager;
	protected EmoMusicApplication mApplication;

	public CustomFragmentPagerAdapter(Context context, FragmentManager fm) {
		super(fm);
		mContext = context;
		mFragmentManager = fm;
		mApplication = (EmoMusicApplication)mContext.getApplicationContext();
	}

}
