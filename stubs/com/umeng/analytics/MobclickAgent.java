/*
 * Stand-in for the analytics service's agent (the real library is not served). Nothing is sent
 * anywhere; in debug mode each call is written to the log.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Page, session and event statistics.
 */
public class MobclickAgent {

    private static final String TAG = "MobclickAgent";

    private static boolean sDebug;
    private static boolean sActivityDurationTrack = true;

    public static void setDebugMode(boolean debug) {
        sDebug = debug;
    }

    /** When off, pages are counted only through onPageStart/onPageEnd. */
    public static void openActivityDurationTrack(boolean track) {
        sActivityDurationTrack = track;
    }

    public static void onPageStart(String pageName) {
        log("page start " + pageName);
    }

    public static void onPageEnd(String pageName) {
        log("page end " + pageName);
    }

    public static void onResume(Context context) {
        if (sActivityDurationTrack) {
            log("page start " + context.getClass().getName());
        }
        log("session resume");
    }

    public static void onPause(Context context) {
        if (sActivityDurationTrack) {
            log("page end " + context.getClass().getName());
        }
        log("session pause");
    }

    public static void onEvent(Context context, String eventId) {
        log("event " + eventId);
    }

    private static void log(String message) {
        if (sDebug) {
            Log.d(TAG, message);
        }
    }
}
