// Stand-in for the Mobvoi watch link SDK (com.mobvoi.android.common.api.Api).
package com.mobvoi.android.common.api;

/**
 * Names an API a client is built with (Wearable.API).
 */
public class Api {
}
