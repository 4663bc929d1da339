/*
 * Registers a fixed id and secret pair for each of two share and login platforms with
 * PlatformConfig. This is done once at application start.
 */
package com.beldetra.umenglibrary;

import android.app.Application;

import com.umeng.socialize.PlatformConfig;

/**
 * 友盟分享/第三方登录的平台配置
 */
public class UmengSocialConfig {

    // 微信
    private static final String WEIXIN_APP_ID = "wx_moodtunes_example";
    private static final String WEIXIN_APP_SECRET = "moodtunes_weixin_secret";
    // 新浪微博
    private static final String SINA_APP_KEY = "moodtunes_sina_key";
    private static final String SINA_APP_SECRET = "moodtunes_sina_secret";

    /**
     * 注册各平台的 key，在 Application 创建时调用一次
     */
    public static void initUmengShareConfig(Application application) {
        // Each call takes the platform's id first and its secret second.
        PlatformConfig.setWeixin(WEIXIN_APP_ID, WEIXIN_APP_SECRET);
        PlatformConfig.setSinaWeibo(SINA_APP_KEY, SINA_APP_SECRET);
    }
}
