/*
 * Posts short toasts through HandlerPostUI, so callers on any thread can use them. The
 * one-argument methods use the application set by setApplication, and debug toasts show only after
 * setDebug(true).
 */
package com.beldetra.remind.libaray.handlerui;

import android.app.Application;
import android.content.Context;
import android.widget.Toast;

/**
 * Shows toasts on the UI thread from any thread; debug toasts show only when debug is on.
 */
public class HandlerToastUI {

    private static Application sApplication;

    /**
     * Off by default, so debug toasts stay hidden until setDebug(true).
     */
    private static boolean sDebug = false;

    public static void setApplication(Application application) {
        sApplication = application;
    }

    public static void setDebug(boolean debug) {
        sDebug = debug;
    }

    public static void getHandlerToastUI(String msg) {
        showToast(sApplication, msg);
    }

    public static void getDebugHandlerToastUI(String msg) {
        getDebugHandlerToastUI(sApplication, msg);
    }

    public static void getDebugHandlerToastUI(Context context, String msg) {
        if (sDebug) {
            showToast(context, msg);
        }
    }

    private static void showToast(final Context context, final String msg) {
        // Until setApplication runs, the one-argument methods get a null context here and show
        // nothing.
        if (context == null) {
            return;
        }
        HandlerPostUI.getHandlerPostUI(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
