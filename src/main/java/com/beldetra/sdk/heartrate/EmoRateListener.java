/*
 * Callback for rate detection: RateDetect's handler passes each reading to monitor and the final
 * string to endDetect.
 */
package com.beldetra.sdk.heartrate;

/**
 *@brief 心率检测回调监听器。
 */
public interface EmoRateListener {
	void  monitor(double rate);
	void  beginDetect();
	void  endDetect(String rate);

}
