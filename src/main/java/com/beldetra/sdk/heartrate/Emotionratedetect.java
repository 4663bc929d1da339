package com.beldetra.sdk.heartrate;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.beldetra.sdk.InitListener;

/**
 *@brief 心率识别类。
 */
@SuppressLint("NewApi")
public class Emotionratedetect {
	/**
	 * Process-wide singleton; later createRecognizer calls reuse it with their own activity and
	 * listener.
	 */
	private static Emotionratedetect emodetect = null;
	private InitListener emolistener = null;
    private Handler handledetect = new Handler(Looper.getMainLooper());

	private Activity myactivity;
	protected Emotionratedetect(Activity detectactivty,InitListener emoListener) {
		// Prevent instantiation through other classes.
		emolistener = emoListener;
		myactivity = detectactivty;
	}
	/**
	 * @brief 初始化心率识别对象。
	 * @param detectactivty
	 * @param emoListener
	 */
	public synchronized static Emotionratedetect createRecognizer(
			Activity detectactivty,InitListener emoListener) {
		// Each call's activity and listener replace the earlier ones, so the first caller's
		// activity is not kept for good.
		if (emodetect == null) {
			emodetect = new Emotionratedetect(detectactivty,emoListener);
		}
		emodetect.myactivity = detectactivty;
		emodetect.emolistener = emoListener;
		return emodetect;
	}

	public void stopListening() {

	}
	/**
	 * @brief    开始识别。
	 * @return 成功：0。
	 */
	public int startListeningHeart() {
		
		// Always returns 0 and starts nothing.
		return 0;
	}

	

}
