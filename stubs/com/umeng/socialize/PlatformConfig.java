/*
 * Stand-in for the share service's platform key registry (the real library is not served).
 * Keeps the keys the app registers per platform.
 */
package com.umeng.socialize;

import java.util.HashMap;
import java.util.Map;

/**
 * App keys of the share and sign-in platforms.
 */
public class PlatformConfig {

    private static final String WEIXIN = "weixin";
    private static final String SINA = "sina";

    private static final Map<String, String[]> sKeys = new HashMap<String, String[]>();

    public static void setWeixin(String appId, String appSecret) {
        sKeys.put(WEIXIN, new String[]{appId, appSecret});
    }

    public static void setSinaWeibo(String appKey, String appSecret) {
        sKeys.put(SINA, new String[]{appKey, appSecret});
    }
}
