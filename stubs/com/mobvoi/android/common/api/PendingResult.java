// Stand-in for the Mobvoi watch link SDK (com.mobvoi.android.common.api.PendingResult).
package com.mobvoi.android.common.api;

import android.os.Handler;
import android.os.Looper;

/**
 * Result of a link call. The in-process link finishes every call before returning, so await()
 * returns at once; setResultCallback posts the callback to the main looper.
 */
public class PendingResult<R extends Result> {

    private final R mResult;

    public PendingResult(R result) {
        mResult = result;
    }

    public R await() {
        return mResult;
    }

    public void setResultCallback(final ResultCallback<R> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(mResult);
            }
        });
    }
}
