/*
 * Reports whether the device currently has a connected network by asking the system connectivity
 * service about its active network.
 */
package com.beldetra.music.base.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state checks.
 */
public class NetworkStatusUtils {

    /**
     * True when a network is connected.
     */
    public static boolean networkStatusOK(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // With no active network the info is null, which counts as not connected.
        return info != null && info.isConnected();
    }
}
