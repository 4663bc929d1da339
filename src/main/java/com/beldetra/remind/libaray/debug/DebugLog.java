package com.beldetra.remind.libaray.debug;

import android.util.Log;

/**
 * Log wrapper shared by both apps: nothing is logged unless debug is switched on.
 */
public class DebugLog {

    /**
     * Off by default, so nothing is logged until setDebug(true).
     */
    private static boolean sDebug = false;

    /**
     * One tag for all callers; setTag changes it for every later log.
     */
    private static String sTag = "DebugLog";

    public static void setDebug(boolean debug) {
        sDebug = debug;
    }

    public static void setTag(String tag) {
        sTag = tag;
    }

    public static void logD(String msg) {
        if (sDebug) {
            Log.d(sTag, msg);
        }
    }

    public static void logI(String msg) {
        if (sDebug) {
            Log.i(sTag, msg);
        }
    }

    public static void logE(String msg) {
        if (sDebug) {
            Log.e(sTag, msg);
        }
    }
}
