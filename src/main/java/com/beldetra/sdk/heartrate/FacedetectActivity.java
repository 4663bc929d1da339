/*
 * Full-screen activity that shows the camera frame, a looping loading animation and a one-second
 * countdown. onCreate builds the whole view tree in code from the intent's "map" extra and
 * optional "rc_type". It passes the platform, user and password entries to
 * SDKAppInit.registerforuid and publishes itself through the static detect field, which RateDetect
 * uses to finish it. The countdown runs on a java.util.Timer that onStart creates and onPause
 * cancels. Each tick posts to mHandler, which updates the text and, on the first tick, hides the
 * loading row.
 */
package com.beldetra.sdk.heartrate;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beldetra.sdk.util.DisplayUtil;
import com.beldetra.sdk.util.SDKAppInit;
import com.beldetra.sdk.util.SerializableMap;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 *@brief 人脸识别界面。
 */
public class FacedetectActivity extends Activity {
    private AnimationDrawable animationDrawable;
    private TextView countDownTV;
    private LinearLayout loadingLayout;
    public ImageView loadingView;

	String name;
	/**
	 * Set in getView; RateDetect.stopRateListening calls finish on it, so the view must have been
	 * built before that call.
	 */
	static FacedetectActivity  detect;
	/**
	 * Assigned by RateDetect.startRateListening before this activity is launched.
	 */
	static EmoRateListener recoginze_listener;
	String user;
	String platform;
	private boolean mIsPause = false;    // mTimer是否处于暂停状态
	private int mMilliseconds = 99;
	private int mTime = 30*1000;
	private int mCount = 30;             // 显示界面上的时间
	/**
	 * Created in onStart and cancelled and cleared in onPause and pauseCountDown; while it is
	 * null, startCountDown does nothing.
	 */
	private Timer mTimer = null;
	private String  rc_type  = null;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getView());
	}
	
	private View getView(){
		RelativeLayout rootRL = new RelativeLayout(this);
		RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		rootRL.setLayoutParams(rootParams);
		LinearLayout frameLayout = new LinearLayout(this);
		frameLayout.setLayoutParams(new RelativeLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		frameLayout.setOrientation(LinearLayout.VERTICAL);
		// rc_type stays null when the launching intent has no such extra; it is passed on to the
		// camera view.
		if (getIntent().getSerializableExtra("rc_type") != null) {
			rc_type = (String) getIntent().getSerializableExtra("rc_type");
		}
		Bundle bundle = getIntent().getExtras();
		// The intent must carry extras with a SerializableMap under "map", as
		// RateDetect.startRateListening supplies; without them, a method is called on null.
		SerializableMap serializableMap = (SerializableMap) bundle.get("map");
		Map<String, Object> mhash = serializableMap.getMap();
		 Faceresumetag = true;
		 detect= FacedetectActivity.this;
		
		// These entries must be Strings or absent, since each one is cast to String.
		SDKAppInit.registerforuid((String) mhash.get("platform"), (String) mhash.get("user"), (String) mhash.get("password"));
		
		FrameView	frameView = new FrameView(this, mhash,rc_type);
		frameLayout.addView(frameView);
		rootRL.addView(frameLayout);
		loadingLayout = new LinearLayout(this);
		// The loading row is one sixth of the screen height and sits at the bottom; on a
		// 1920-pixel-high screen that is 320 pixels.
		RelativeLayout.LayoutParams loadingLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, getResources().getDisplayMetrics().heightPixels/6);
		loadingLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		loadingLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		loadingLayout.setLayoutParams(loadingLayoutParams);
		loadingLayout.setOrientation(LinearLayout.HORIZONTAL);
		
		ImageView mLoadingIV = new ImageView(this);
		mLoadingIV.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtil.dip2px(this, 20), LayoutParams.MATCH_PARENT));
		animationDrawable = new AnimationDrawable();
		List<Drawable> drawables = getDrawables();
		for (Drawable drawable : drawables) {
			// Each frame shows for 80 ms, so ten frames make an 800 ms cycle, which
			// setOneShot(false) repeats until the animation is stopped.
			animationDrawable.addFrame(drawable, 80);
		}
		animationDrawable.setOneShot(false);
		mLoadingIV.setImageDrawable(animationDrawable);
		loadingLayout.addView(mLoadingIV);
		
		TextView mLoadingTV = new TextView(this);
		LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		tvParams.leftMargin = DisplayUtil.dip2px(this, 10);
		mLoadingTV.setLayoutParams(tvParams);
		mLoadingTV.setGravity(Gravity.CENTER_VERTICAL);
		mLoadingTV.setTextColor(Color.parseColor("#ffff0000"));
		mLoadingTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dip2px(this, 16));
		if (DisplayUtil.isZh(this)) {
			mLoadingTV.setText("正在检测...");
		} else {
			mLoadingTV.setText("Testing...");
		}
		loadingLayout.addView(mLoadingTV);
		
		rootRL.addView(loadingLayout);
		
		countDownTV = new TextView(this);
		// The countdown text is one fifth of the screen height at the top and stays invisible
		// until the first tick.
		RelativeLayout.LayoutParams cdtvParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, getResources().getDisplayMetrics().heightPixels/5);
		cdtvParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		countDownTV.setLayoutParams(cdtvParams);
		countDownTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dip2px(this, 20));
		countDownTV.setTextColor(Color.parseColor("#ffff0000"));
		countDownTV.setGravity(Gravity.CENTER);
		countDownTV.setVisibility(View.INVISIBLE);
		rootRL.addView(countDownTV);
		return rootRL;
	}
	private List<Drawable> getDrawables() {
		List<Drawable> drawables = new ArrayList<Drawable>();
		try {
			AssetManager mAssetManager = getAssets();
			// The loop sits inside the try, so the first missing asset ends loading and only the
			// frames read before it are returned, possibly none.
			for (int i = 1; i <= 10; i++) {
				Drawable drawable = new BitmapDrawable(getResources(), mAssetManager.open("icon_loading_"+i+".png"));
				drawables.add(drawable);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return drawables;
	}
	/* 倒计时，每秒触发一次 */
	public void startCountDown() {
		if (mTimer != null) {
			// Delay 0 and period 1000 give a first tick at once and then one per second. The task
			// runs on the Timer's thread, so it only posts message 291 and leaves view changes to
			// mHandler. Calling this twice on one Timer schedules two tasks and doubles the rate.
			mTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					// Ticks that fire while paused are dropped, not queued.
					if (!mIsPause) {
						mHandler.sendEmptyMessage(291);
					}
				}
			}, 0, 1000);
		}
	}

	public void pauseCountDown() {
		// The flag lets restartCountDown know a restart is wanted; a cancelled Timer cannot be
		// scheduled again, so the reference is dropped.
		mIsPause = true;
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}

	public void restartCountDown() {
		if (mIsPause) {
			// a Timer made by onStart meanwhile is replaced, so its thread is ended first
			if (mTimer != null) {
				mTimer.cancel();
			}
			mTimer = new Timer();
			mIsPause = false;
			startCountDown();
		}
	}

	static boolean Faceresumetag;
	
	@Override
	public void onBackPressed(){
		if (animationDrawable != null && animationDrawable.isRunning()) {
			animationDrawable.stop();
		}
		// Cleared before the superclass finishes the activity; getView and onStart set it back to
		// true.
		Faceresumetag = false;
		super.onBackPressed();
	}
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// mCount starts at 30 and is decremented before display, so the first tick shows
			// 00:00:29 and the thirtieth shows 00:00:00; after that the text stays unchanged while
			// ticks continue.
			mCount--;
			if (mCount >= 0) {
				// Only the first tick swaps the loading row for the countdown.
				if (countDownTV.getVisibility() == View.INVISIBLE) {
					countDownTV.setVisibility(View.VISIBLE);
					loadingLayout.setVisibility(View.GONE);
				}
				// Pads one digit: 9 gives "00:00:09", while 12 gives "00:00:12".
				if(mCount>=10){
					countDownTV.setText("00:00:"+String.valueOf(mCount));
				}else{
					countDownTV.setText("00:00:0"+String.valueOf(mCount));
				}
			}
		}
	};
	
	 @Override
	 protected void onStart(){
		 if (animationDrawable != null) {
			 animationDrawable.start();
		}
		 Faceresumetag = true;
		 // Each start needs a fresh Timer because onPause cancels the old one, and a cancelled
		 // Timer cannot be reused.
		 mTimer = new Timer();
		 super.onStart();
	 }
	
	 @Override
    protected void onPause() {
        // mIsPause is not set here, so restartCountDown does nothing afterwards; ticks resume only
        // if startCountDown is called after the next onStart.
        if(null!=mTimer){
            mTimer.cancel();
            mTimer = null;
        }
        super.onPause();
    }
	
}
