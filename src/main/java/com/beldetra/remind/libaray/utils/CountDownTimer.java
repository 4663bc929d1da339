package com.beldetra.remind.libaray.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Counts down a total time on the main thread, reporting every interval, and can be paused and
 * resumed: pause keeps the remaining time and resume continues from it. Callbacks run on the main
 * looper.
 */
public class CountDownTimer {

    public interface TimeListener {
        /**
         * Called every interval with the total time and the time still left, both in ms.
         */
        void onInterval(long totalTime, long remainTime);

        void onFinish();
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final Runnable mTickRunnable = new Runnable() {
        @Override
        public void run() {
            tick();
        }
    };

    private long mTotalTime;
    private long mIntervalTime = 1000;
    private TimeListener mTimeListener;

    /** Time left when paused; while running it is worked out from mEndTime. */
    private long mRemainTime;
    /** Uptime at which the running count reaches zero. */
    private long mEndTime;
    private boolean mRunning = false;
    private boolean mPaused = false;

    public void setTotalTime(long totalTime) {
        mTotalTime = totalTime;
    }

    public void setIntervalTime(long intervalTime) {
        mIntervalTime = intervalTime;
    }

    public void setTimerLiener(TimeListener timeListener) {
        mTimeListener = timeListener;
    }

    /**
     * Starts counting from the total time, dropping any earlier count.
     */
    public void start() {
        // Any pending tick is removed, so two counts never run at once.
        mHandler.removeCallbacks(mTickRunnable);
        mPaused = false;
        // With a total of 0, the first tick reports 0 and finishes at once.
        mRemainTime = mTotalTime;
        run();
    }

    /**
     * Stops a running count and keeps the time left; does nothing otherwise.
     */
    public void pause() {
        if (mRunning) {
            mHandler.removeCallbacks(mTickRunnable);
            // Clamped at 0 when paused after the end time but before the last tick ran.
            mRemainTime = Math.max(0, mEndTime - SystemClock.uptimeMillis());
            mRunning = false;
            mPaused = true;
        }
    }

    /**
     * Continues a paused count from the time left; does nothing unless paused.
     */
    public void resume() {
        if (mPaused) {
            mPaused = false;
            run();
        }
    }

    /**
     * Stops the count for good; a later resume does nothing, only start begins again.
     */
    public void cancel() {
        mHandler.removeCallbacks(mTickRunnable);
        mRunning = false;
        mPaused = false;
    }

    private void run() {
        mRunning = true;
        mEndTime = SystemClock.uptimeMillis() + mRemainTime;
        // For example, with 2500 ms left and a 1000 ms interval, ticks come at about 1000, 2000
        // and 2500 ms.
        mHandler.postDelayed(mTickRunnable, Math.min(mIntervalTime, mRemainTime));
    }

    /**
     * Reports the time left; at zero it reports 0 and then finishes.
     */
    private void tick() {
        // Time left is read from the clock on each tick, so late ticks do not add up drift.
        long remainTime = Math.max(0, mEndTime - SystemClock.uptimeMillis());
        if (remainTime > 0) {
            // The next tick is posted before the listener runs, so a listener can pause or cancel
            // it.
            mHandler.postDelayed(mTickRunnable, Math.min(mIntervalTime, remainTime));
        } else {
            mRunning = false;
            mRemainTime = 0;
        }
        if (mTimeListener != null) {
            mTimeListener.onInterval(mTotalTime, remainTime);
            // The report of 0 always comes before onFinish.
            if (remainTime == 0) {
                mTimeListener.onFinish();
            }
        }
    }
}
