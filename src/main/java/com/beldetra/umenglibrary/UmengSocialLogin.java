/*
 * Logs a user in through a third-party platform and keeps the result as one JSON string in private
 * SharedPreferences. login asks PlatformAuth for the profile, copies five fields into a User,
 * saves it, then calls the listener. getUser parses that string back, and saveUser(null) removes
 * it.
 */
package com.beldetra.umenglibrary;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.umeng.socialize.PlatformAuth;

import java.util.Map;

/**
 * 友盟第三方登录。登录成功的用户保存在 SharedPreferences 中，应用重启后仍然有效
 */
public class UmengSocialLogin {

    private static final String PREF_NAME = "umeng_social_login";
    private static final String KEY_USER = "user";

    public static final String PLATFORM_WEIXIN = "weixin";

    private Activity mActivity;

    public interface LoginListener {
        /**
         * 平台登录成功，用户已保存（还没有服务器 uid）
         */
        void onPlatformLogin(User user);
    }

    public UmengSocialLogin(Activity activity) {
        mActivity = activity;
    }

    /**
     * 通过第三方平台登录，保存平台资料
     */
    public void login(String platform, final LoginListener listener) {
        PlatformAuth.getPlatformInfo(mActivity, platform, new PlatformAuth.AuthListener() {
            @Override
            public void onComplete(String platform, Map<String, String> profile) {
                User user = new User();
                user.setPlatflag(platform);
                // A field missing from the profile map stays null in the User.
                user.setPlatuid(profile.get("uid"));
                user.setScreen_name(profile.get("screen_name"));
                user.setGender(profile.get("gender"));
                user.setProfile_image_url(profile.get("profile_image_url"));
                // The user is saved before the listener runs, so getUser called inside
                // onPlatformLogin already returns this user.
                saveUser(mActivity, user);
                listener.onPlatformLogin(user);
            }
        });
    }

    /**
     * 当前登录的用户，未登录时返回 null
     */
    public static User getUser(Context context) {
        String json = getPreferences(context).getString(KEY_USER, null);
        if (json == null) {
            return null;
        }
        return JSON.parseObject(json, User.class);
    }

    /**
     * 保存登录成功的用户，供登录流程调用；null 清除已保存的用户
     */
    public static void saveUser(Context context, User user) {
        // commit writes synchronously on the calling thread. Putting null removes the key, which
        // getUser then reports as null.
        getPreferences(context).edit().putString(KEY_USER, user == null ? null : JSON.toJSONString(user)).commit();
    }

    private static SharedPreferences getPreferences(Context context) {
        // Uses the application context so every Activity reads and writes the same preferences
        // file.
        return context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }
}
