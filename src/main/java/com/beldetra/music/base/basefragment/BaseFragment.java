/*
 * Base support Fragment that captures the host context, the application object and a
 * NetworkActivityHelper on attach. It keeps the saved-state Bundle from onCreate and reports page
 * start and end to MobclickAgent on resume and pause. Subclasses can name the reported page with
 * setUmengPageName before resume; otherwise the class string is used.
 */
package com.beldetra.music.base.basefragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.android.support.http.networkutils.activity.networkhelper.INetworkActivityHelper;
import com.android.support.http.networkutils.activity.networkhelper.NetworkActivityHelper;
import com.beldetra.music.EmoMusicApplication;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseFragment extends Fragment {
	private static final String TAG = "BaseFragment";
	
	protected Context mParentContext;
	protected Fragment mFragment;
	protected Bundle mBundle;
	protected EmoMusicApplication mApplication;
	protected INetworkActivityHelper mNetworkHelper = null;
	private String mUmengPageName;
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mParentContext = context;
		mFragment = this;
		mApplication = (EmoMusicApplication)mParentContext.getApplicationContext();
		mNetworkHelper = new NetworkActivityHelper(mParentContext);
	}
	
	/**
	 * Sets the same fields as the Context overload, so they are ready whichever attach callback
	 * the framework invokes.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mParentContext = activity;
		mFragment = this;
		mApplication = (EmoMusicApplication)mParentContext.getApplicationContext();
		mNetworkHelper = new NetworkActivityHelper(mParentContext);
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate");
		// Null when the fragment is created fresh rather than restored.
		mBundle = savedInstanceState;
		super.onCreate(savedInstanceState);
	}
	
	public void setUmengPageName(String name){
		mUmengPageName = name;
	}
	
	private String getUmengPageName(){
		// Falls back to Class.toString, for example "class com.beldetra.music.X" for an unnamed
		// subclass X.
		return mUmengPageName == null ? this.getClass().toString() : mUmengPageName;
	}
	
	@Override
	public void onResume() {
		Log.d(TAG, "onResume");
		super.onResume();
		MobclickAgent.onPageStart(getUmengPageName());
	}
	
	@Override
	public void onPause() {
		Log.d(TAG, "onPause");
		super.onPause();
		MobclickAgent.onPageEnd(getUmengPageName());
	}
	
	@Override
	public void onStart() {
		Log.d(TAG, "onStart");
		super.onStart();
	}
}
