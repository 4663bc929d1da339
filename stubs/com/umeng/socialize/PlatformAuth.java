/*
 * Stand-in for the sign-in service (the real library is not served, and sign-in services are not
 * rebuilt): every sign-in succeeds with the one profile of the platform asked for.
 */
package com.umeng.socialize;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Signs the person in on a platform and hands back the platform's profile.
 */
public class PlatformAuth {

    public interface AuthListener {
        void onComplete(String platform, Map<String, String> profile);
    }

    public static void getPlatformInfo(final Activity activity, final String platform, final AuthListener listener) {
        final Map<String, String> profile = new HashMap<String, String>();
        profile.put("uid", platform + "_10001");
        profile.put("screen_name", "海妖听众");
        profile.put("gender", "1");
        profile.put("profile_image_url", "");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(platform, profile);
            }
        });
    }
}
