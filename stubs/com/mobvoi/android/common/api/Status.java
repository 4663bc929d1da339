// Stand-in for the Mobvoi watch link SDK (com.mobvoi.android.common.api.Status).
package com.mobvoi.android.common.api;

/**
 * Whether a link call succeeded.
 */
public class Status {

    public static final Status SUCCESS = new Status(true);
    public static final Status FAILURE = new Status(false);

    private final boolean mSuccess;

    private Status(boolean success) {
        mSuccess = success;
    }

    public boolean isSuccess() {
        return mSuccess;
    }
}
