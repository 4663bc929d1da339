/*
 * Stand-in for the update service's result listener (the real library is not served).
 */
package com.umeng.update;

/**
 * Told the result of an update check, on the main thread.
 */
public interface UmengUpdateListener {
    void onUpdateReturned(int updateStatus);
}
