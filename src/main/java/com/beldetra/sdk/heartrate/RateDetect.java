/*
 * Entry point that collects detection parameters and launches FacedetectActivity. A process-wide
 * instance gathers key/value pairs in a SerializableMap through setParameter. startRateListening
 * sends that map and an optional rc_type to the activity and stores the EmoRateListener in static
 * fields shared with it. MsgHandler routes results back: readings go to monitor, and a final
 * string goes through stopRateListening, which calls endDetect and finishes the activity.
 */
package com.beldetra.sdk.heartrate;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.beldetra.sdk.InitListener;
import com.beldetra.sdk.util.SerializableMap;

import java.util.HashMap;
import java.util.Map;

/**
 *@brief 心率识别类。
 */
public class RateDetect {
	private static RateDetect sRatedetect = null;
	SerializableMap myMap = new SerializableMap();
	private static EmoRateListener sEmoRateListener;
	private Context mContext;
	private String rc_type = null;
	private InitListener emolistener;

	protected RateDetect(Context paramContext,InitListener emoListener) {
		// Prevent instantiation through other classes.
		mContext = paramContext;
		emolistener = emoListener;
		// Only the first createRecognizer call gets here, so later callers' listeners never
		// receive onInit; a null listener throws here.
		emolistener.onInit(0);
	}
	/**
	 * @brief 初始化心率识别对象。
	 * @param paramContext
	 * @param initListener 初始化监听。
	 */
	public synchronized static RateDetect createRecognizer(
			Context paramContext ,InitListener initListener) {
		// Singleton; each call's context and listener replace the earlier ones, so the first
		// caller's activity is not kept for good.
		if (sRatedetect == null) {
			sRatedetect = new RateDetect(paramContext,initListener);
		}
		sRatedetect.mContext = paramContext;
		sRatedetect.emolistener = initListener;
		return sRatedetect;
	}
	/**
	 * @brief 检测参数设置函数。
	 * @param key 参数关键字  
	 * @param value 参数内容
	 */
	public void setParameter(String key, Object value) {
		// FrameView and FaceRectView parse "width" and "height" as decimal strings, and the
		// activity reads "platform", "user" and "password"; a repeated key overwrites the earlier
		// value.
		Map  tmepMap = myMap.getMap();
		if (tmepMap == null) {
			tmepMap = new HashMap();
		}
		tmepMap.put(key, value);
		myMap.setMap(tmepMap);
	}
	/**
	 * @brief 开始识别。
	 * @param emoRateListener 心率监听器。
	 */
	public void startRateListening(EmoRateListener emoRateListener) {
		sEmoRateListener = emoRateListener;
		FacedetectActivity.recoginze_listener = emoRateListener;
		Intent intent = new Intent(mContext, FacedetectActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("map", myMap);
		intent.putExtras(bundle);
		intent.putExtra("rc_type", rc_type);
		mContext.startActivity(intent);
		
	}

	public void startRateListening(EmoRateListener emoRateListener,
			String rc_type) {
		// Stored on the instance, so later one-argument calls send this same rc_type.
		this.rc_type = rc_type;
		
		startRateListening(emoRateListener);
	}
	
	public static void stopRateListening(String rc) {
	// Requires startRateListening to have set the listener and FacedetectActivity to have built
	// its view; otherwise a static field here is null.
	sEmoRateListener.endDetect(rc);
	FacedetectActivity.detect.finish();
	}
	
	static class MsgHandler extends Handler{
    	private String TAG="MsgHandler";
		public MsgHandler(Looper looper) {
			super(looper);
		}
		@Override
    	public void handleMessage(Message msg) {
    		double rate;
			switch (msg.what) {
			case 110:
				Log.i(TAG, "[H_TID:"+Thread.currentThread().getId()+"] Get TASK_BEGINOBJ IS :"+msg.obj+"\n");
				// A null reading is logged but not forwarded; a non-null obj must be a Double.
				if(msg.obj != null){
					 rate = (Double)msg.obj;
					 sEmoRateListener.monitor(rate);
				}
				break;
			case 120:
				// obj must be a String or null; it is handed to endDetect before the activity
				// finishes.
				String rates = (String) msg.obj;
				stopRateListening(rates);
				break;
			}
			
			super.handleMessage(msg);
		}
    }
	
	

}
