/*
 * Stand-in for the share service (the real library is not served): it records what was shared
 * and answers through the callback activity that the app declares for the platform.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import com.umeng.socialize.media.WBShareCallBackActivity;
import com.umeng.socialize.weixin.view.WXCallbackActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Shares a title, a text and a link on "weixin" or "sina".
 */
public class PlatformShare {

    public interface ShareListener {
        void onResult(String platform);
    }

    private static final List<String[]> sShared = new ArrayList<String[]>();

    private static ShareListener sListener;

    /**
     * What was shared so far: platform, title, text, url.
     */
    public static List<String[]> getShared() {
        return sShared;
    }

    public static void share(Activity activity, String platform, String title, String text, String url,
                             ShareListener listener) {
        sShared.add(new String[]{platform, title, text, url});
        sListener = listener;
        Class<?> callback = "sina".equals(platform) ? WBShareCallBackActivity.class : WXCallbackActivity.class;
        try {
            for (ActivityInfo info : activity.getPackageManager()
                    .getPackageInfo(activity.getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
                if (callback.isAssignableFrom(Class.forName(info.name))) {
                    activity.startActivity(new Intent().setClassName(activity, info.name).putExtra("platform", platform));
                    return;
                }
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called by the callback activity that the platform opened.
     */
    public static void deliver(Intent intent) {
        if (sListener != null) {
            sListener.onResult(intent.getStringExtra("platform"));
            sListener = null;
        }
    }
}
