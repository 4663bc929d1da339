package com.beldetra.music.base.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.WindowManager;

/**
 * State is static, so only one fade runs at a time; starting one cancels the opposite pending
 * direction.
 */
public class AnimHelper {
	private static final int HANDLER_FADE_IN = 0;
	private static final int HANDLER_FADE_OUT = 1;
	/**
	 * Step size each tick is (GOAL_VALUE - mStartOrEndValue) / mDuration * 20, fixed when the fade
	 * starts, so the alpha reaches its value in mDuration.
	 */
	private static final int SEND_TIME_GAP = 20;		//设置每次变换透明度的延时
	private static Context mContext;
	private static int mDuration = 0;
	private static float mStartOrEndValue = 0.5f;		//设置动画开始或结束的结束值
	private static float GOAL_VALUE = 1f;				//可见动画的结束值
	private static WindowManager.LayoutParams lp;
	private static float mStep;
	private static Handler mHandler = new Handler(Looper.getMainLooper()){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_FADE_IN:
				if(mStartOrEndValue < GOAL_VALUE){
					if(null == lp ) {
						lp = ((Activity)mContext).getWindow().getAttributes();
					}
					// Alpha falls from 1 to mStartOrEndValue; for example bottom 0.5 and
					// duration 200 gives a step of 0.5/200*20 = 0.05.
					GOAL_VALUE = Math.max(GOAL_VALUE - mStep, mStartOrEndValue);
					lp.alpha = GOAL_VALUE;
					((Activity) mContext).getWindow().setAttributes(lp);
					mHandler.sendEmptyMessageDelayed(HANDLER_FADE_IN, SEND_TIME_GAP);
				}
				break;
			case HANDLER_FADE_OUT:
				if(mStartOrEndValue < GOAL_VALUE){
					if(null == lp ) {
						lp = ((Activity)mContext).getWindow().getAttributes();
					}
					// Alpha rises from the start value to 1, using the same fixed step as the
					// fade-in.
					mStartOrEndValue = Math.min(mStartOrEndValue + mStep, GOAL_VALUE);
					lp.alpha = mStartOrEndValue;
					((Activity) mContext).getWindow().setAttributes(lp);
					mHandler.sendEmptyMessageDelayed(HANDLER_FADE_OUT, SEND_TIME_GAP);
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * 窗口透明度从1逐渐降到buttomValue
	 * @param context 
	 * @param duration 变化时长，单位毫秒
	 * @param buttomValue 透明度从1降到buttomValue
	 */
	public static void fadeInAnim(Context context,int duration,float buttomValue){
		// Clears a pending fade-out so two loops do not fight over the window alpha.
		if(mHandler.hasMessages(HANDLER_FADE_OUT)){
			mHandler.removeMessages(HANDLER_FADE_OUT);
		}
		mContext = context;
		// Must be nonzero; getStep divides by it.
		mDuration = duration;
		mStartOrEndValue = buttomValue;
		GOAL_VALUE = 1f;
		mStep = getStep();
		lp = null;
		mHandler.sendEmptyMessage(HANDLER_FADE_IN);
	}
	
	/**
	 * 窗口透明度从topValue逐渐升到1
	 * @param context
	 * @param duration	变化时长，单位毫秒
	 * @param topValue 透明度从topValue升到1,范围0~1
	 */
	public static void fadeOutAnim(Context context,int duration,float topValue){
		if(mHandler.hasMessages(HANDLER_FADE_IN)){
			mHandler.removeMessages(HANDLER_FADE_IN);
		}
		mContext = context;
		mDuration = duration;
		mStartOrEndValue = topValue;
		GOAL_VALUE = 1f;
		mStep = getStep();
		lp = null;
		mHandler.sendEmptyMessage(HANDLER_FADE_OUT);
	}
	
	/**
	 * Float division; with mDuration 0 the result is infinite or NaN.
	 */
	private static float getStep(){
		return (GOAL_VALUE - mStartOrEndValue)/mDuration * SEND_TIME_GAP;
	}
	
}
