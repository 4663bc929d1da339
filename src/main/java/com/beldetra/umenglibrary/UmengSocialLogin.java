package com.beldetra.umenglibrary;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;

/**
 * 友盟第三方登录。登录成功的用户保存在 SharedPreferences 中，应用重启后仍然有效
 */
public class UmengSocialLogin {

    private static final String PREF_NAME = "umeng_social_login";
    private static final String KEY_USER = "user";

    private Activity mActivity;

    public UmengSocialLogin(Activity activity) {
        mActivity = activity;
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
     * 保存登录成功的用户，供登录流程调用
     */
    static void saveUser(Context context, User user) {
        getPreferences(context).edit().putString(KEY_USER, JSON.toJSONString(user)).commit();
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }
}
