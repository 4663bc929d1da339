/*
 * Measures pulse with the device's heart-rate sensor for a fixed window and reports the readings
 * to one listener. startHearRate resets any earlier run, takes a wake lock, registers for sensor
 * events and sets a 45-second failure timer. The first nonzero reading cancels that timer and sets
 * a 30-second success timer, and each nonzero reading is added to a shared list. When either timer
 * fires, the handler reports the collected values or the failure and then calls stopHearRate,
 * which cancels both timers, empties the list, unregisters the listener and releases the wake
 * lock.
 */
package com.beldetra.music.service;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Binder;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;

import com.beldetra.music.R;
import com.beldetra.remind.libaray.debug.DebugLog;
import com.beldetra.remind.libaray.handlerui.HandlerToastUI;

import java.util.ArrayList;

public class HeartRateService implements SensorEventListener {

    /**
     * Success window counted from the first nonzero reading, not from the start; a first reading
     * 10 s after start gives a report at 40 s.
     */
    public static final long HEART_RATE_SUCCED_DURATION = 30 * 1000;
    /**
     * Failure deadline counted from startHearRate; it fires only if no nonzero reading arrives
     * within 45 s, because the first reading removes it.
     */
    private static final long HEART_RATE_FAILS_DURATION = 45 * 1000;

    private SensorManager mSensorManager;
    private Sensor mHeartRateSensor;

    private ArrayList<Float> mHeartRateList = new ArrayList<Float>();

    /**
     * Set by the first nonzero reading of a run so the success timer is set only once; cleared
     * again by stopHearRate.
     */
    private boolean mIsStartTime = false;
    private Context mContext;

    private IHeartRateDataListener mHeartRateDataListener;

    /**
     * Created lazily in acquireWakeLock and set back to null once released, so each run gets a
     * fresh lock.
     */
    private PowerManager.WakeLock wakeLock;

    private HeartRateBinder mBinder = new HeartRateBinder();

    public HeartRateService(Context context) {
        mContext = context;
        initSensor();
    }

    public HeartRateBinder getHeartRateBinder() {
        return mBinder;
    }

    /**
     * Handle given to other components: it sets the listener every run reports to and reaches the
     * private stop method.
     */
    public class HeartRateBinder extends Binder {

        public void setHeartRateDataListener(IHeartRateDataListener sendHearRateDataListener) {
            mHeartRateDataListener = sendHearRateDataListener;
        }

        public void stopHearRate() {
            HeartRateService.this.stopHearRate();
        }

    }

    /**
     * Created with the object, so it runs on the looper of the constructing thread; what 0 is the
     * success timer, 1 the failure timer.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (null != mHeartRateDataListener) {
                        // The list is copied to an array before stopHearRate clears it, so the
                        // listener keeps its values.
                        mHeartRateDataListener.succedHeartRateListener(mHeartRateList.toArray(new Float[mHeartRateList.size()]));
                    }
                    stopHearRate();
                    break;
                case 1:
                    if (null != mHeartRateDataListener) {
                        mHeartRateDataListener.failsHeartRateListener();
                    }
                    HandlerToastUI.getHandlerToastUI(mContext.getString(R.string.detection_failure));
                    stopHearRate();
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    private void initSensor() {
        // 获取传感器管理器的实例
        mSensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
        // 获得心率
        mHeartRateSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_HEART_RATE);
    }

    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public void onSensorChanged(SensorEvent event) {

        // Zero readings are dropped: they are not reported or stored and do not start the success
        // timer.
        if (0.0f == event.values[0]) {
            return;
        }

        if (null != mHeartRateDataListener) {
            mHeartRateDataListener.heartRateValueListener(event.values[0]);
        }

        mHeartRateList.add(event.values[0]);

        if (!mIsStartTime) {

            if (null != mHeartRateDataListener) {
                mHeartRateDataListener.firstSuccedHeartRateValueListener();
            }

            mIsStartTime = true;
            // The handler reads the field directly rather than the list passed as the message
            // object.
            mHandler.sendMessageDelayed(mHandler.obtainMessage(0, mHeartRateList), HeartRateService.HEART_RATE_SUCCED_DURATION);
            mHandler.removeMessages(1);
        }
        DebugLog.logD("脉搏次数 : " + String.valueOf(event.values[0]));
    }

    public void startHearRate() {

        // Resetting first means a repeated start discards earlier readings and timers instead of
        // running two windows at once.
        stopHearRate();

        acquireWakeLock();

        DebugLog.logE("startHearRate");

        if (null != mHeartRateDataListener) {
            mHeartRateDataListener.startHeartRateDataListener();
        }

        //注册心率传感器
        mSensorManager.registerListener(this, mHeartRateSensor, SensorManager.SENSOR_DELAY_NORMAL);

        // Same as a 45 s delayed post, measured on the uptime clock.
        mHandler.sendEmptyMessageAtTime(1, SystemClock.uptimeMillis() + HeartRateService.HEART_RATE_FAILS_DURATION);
    }

    private void stopHearRate() {

        mHandler.removeMessages(0);
        mHandler.removeMessages(1);

        mHeartRateList.clear();

        mIsStartTime = false;

        mSensorManager.unregisterListener(this);

        releaseWakeLock();
    }

    private void acquireWakeLock() {
        DebugLog.logE("acquireWakeLock");
        if (null == wakeLock) {
            DebugLog.logE("null == wakeLock");
            PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
            // A partial lock keeps the CPU running, so sensor events and timers keep arriving with
            // the screen off.
            wakeLock = pm.newWakeLock((PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE), this.getClass().getCanonicalName());
            if (null != wakeLock) {
                wakeLock.acquire();
            }
        }
    }

    private void releaseWakeLock() {
        DebugLog.logE("releaseWakeLock");
        // Does nothing when no lock is held, so stopHearRate can be called at any time, including
        // before any start.
        if (null != wakeLock && wakeLock.isHeld()) {
            DebugLog.logE("null != wakeLock && wakeLock.isHeld()");
            wakeLock.release();
            wakeLock = null;
        }
    }

}
