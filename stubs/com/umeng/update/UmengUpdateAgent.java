/*
 * Stand-in for the update service's agent (the real library is not served). There is no update
 * server in this build, so the installed version is the newest one and every check answers
 * "no update".
 */
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Checks for a newer version of the app.
 */
public class UmengUpdateAgent {

    private static UmengUpdateListener sListener;

    public static void setUpdateListener(UmengUpdateListener listener) {
        sListener = listener;
    }

    /** Answers the listener on the main looper, like a network answer would arrive. */
    public static void update(Context context) {
        // The context is unused here, unlike Umeng's agent, which uses it to read the app's key
        // and version before asking its server.
        final UmengUpdateListener listener = sListener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onUpdateReturned(UpdateStatus.NO);
                }
            }
        });
    }
}
