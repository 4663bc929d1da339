// Stand-in for the Mobvoi watch link SDK (com.mobvoi.android.common.NoAvailableServiceException).
package com.mobvoi.android.common;

/**
 * Thrown when no watch link service is available.
 */
public class NoAvailableServiceException extends Exception {
}
