package com.beldetra.sdk.util;

import android.content.Context;

/**
 * Holds the SDK's application context and the account the emotion server requests are made for.
 * registerforuid may come before createInstance, so the account is kept on its own.
 */
public class SDKAppInit {

    private static SDKAppInit sInstance;

    /**
     * Static and separate from the instance, so the account survives createInstance replacing it
     * and can be set before it exists.
     */
    private static String sAppId;
    private static String sUid;
    private static String sSecret;

    private Context mContext;

    private SDKAppInit(Context context) {
        // The application context keeps the instance from holding on to an Activity.
        mContext = context.getApplicationContext();
    }

    /**
     * Makes the instance for this context's application, replacing an earlier one.
     */
    public static synchronized SDKAppInit createInstance(Context context) {
        sInstance = new SDKAppInit(context);
        return sInstance;
    }

    /**
     * The instance made by createInstance, or null before it.
     */
    public static SDKAppInit getInstance() {
        return sInstance;
    }

    /**
     * The application context given to createInstance, or null before it.
     */
    public static Context getContext() {
        return sInstance == null ? null : sInstance.mContext;
    }

    /**
     * Stores the account (platform or app id, user id, secret) sent with later requests.
     */
    public static synchronized void registerforuid(String appId, String uid, String secret) {
        // Each call replaces all three values. NetTransfer sends a null value as an empty field.
        sAppId = appId;
        sUid = uid;
        sSecret = secret;
    }

    /**
     * Synchronized on the class like registerforuid, so values set on another thread are seen.
     * Each getter locks on its own.
     */
    public static synchronized String getAppId() {
        return sAppId;
    }

    public static synchronized String getUid() {
        return sUid;
    }

    public static synchronized String getSecret() {
        return sSecret;
    }
}
