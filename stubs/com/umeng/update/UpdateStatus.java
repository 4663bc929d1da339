/*
 * Stand-in for the update service's result codes (the real library is not served).
 */
package com.umeng.update;

/**
 * Result codes handed to {@link UmengUpdateListener#onUpdateReturned(int)}.
 */
public class UpdateStatus {
    public static final int NO = 1;
    public static final int TIMEOUT = 3;
}
