// Stand-in for the Mobvoi watch link SDK (com.mobvoi.android.common.api.ResultCallback).
package com.mobvoi.android.common.api;

/**
 * Receives the result of a PendingResult.
 */
public interface ResultCallback<R extends Result> {

    void onResult(R result);
}
