// Stand-in for the Mobvoi watch link SDK (com.mobvoi.android.common.api.Result).
package com.mobvoi.android.common.api;

/**
 * Result of a link call.
 */
public interface Result {

    Status getStatus();
}
