package com.beldetra.remind.libaray.handlerui;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a task on the main (UI) thread from any thread, at once or after a delay.
 */
public class HandlerPostUI {

    private static Handler sHandler;

    public static void getHandlerPostUI(Runnable runnable) {
        getHandlerPostUI(runnable, 0);
    }

    public static void getHandlerPostUI(Runnable runnable, long delayMillis) {
        // Created on first use. Two threads arriving at once may each create a Handler, and both
        // post to the main looper.
        if (sHandler == null) {
            sHandler = new Handler(Looper.getMainLooper());
        }
        // A delay of 0 still posts, so the task runs later even when called on the UI thread.
        sHandler.postDelayed(runnable, delayMillis);
    }
}
