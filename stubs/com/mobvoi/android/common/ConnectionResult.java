// Stand-in for the Mobvoi watch link SDK (com.mobvoi.android.common.ConnectionResult).
package com.mobvoi.android.common;

/**
 * Outcome of connecting a client.
 */
public class ConnectionResult {

    public static final int SUCCESS = 0;

    private final int mErrorCode;

    public ConnectionResult(int errorCode) {
        mErrorCode = errorCode;
    }

    public boolean isSuccess() {
        return SUCCESS == mErrorCode;
    }
}
