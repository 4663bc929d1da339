package com.beldetra.remind.libaray.utils;

import android.os.SystemClock;

/**
 * Small helpers; each instance keeps its own click time.
 */
public class CommonUtils {

    /** Clicks closer together than this, in milliseconds, count as one. */
    private static final long FAST_CLICK_INTERVAL = 500;

    /**
     * -1 means no click yet, so the first click is always accepted.
     */
    private long mLastClickTime = -1;

    /**
     * True when this click follows the last accepted one by less than 500 ms. Only accepted
     * clicks move the reference time.
     */
    public boolean isFastDoubleClick() {
        // elapsedRealtime does not move when the wall clock is changed.
        long now = SystemClock.elapsedRealtime();
        if (mLastClickTime >= 0 && now - mLastClickTime < FAST_CLICK_INTERVAL) {
            return true;
        }
        mLastClickTime = now;
        return false;
    }
}
