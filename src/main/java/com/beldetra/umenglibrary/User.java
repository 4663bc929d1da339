/*
 * Plain holder for a user who signed in through a third-party platform: the platform's profile
 * fields plus a uid from the music server. It has no logic, and every field starts null until its
 * setter is called. The accessor names keep the fields' underscore spelling.
 */
package com.beldetra.umenglibrary;

/**
 * 第三方平台登录的用户：平台资料加上音乐服务器分配的 uid
 */
public class User {

    /**
     * Null until the server has answered the sign-in; the tests treat sign-in as finished only
     * once this is non-null.
     */
    private String uid;
    /**
     * Sent as the platuid of the sign-in request; in the tests its value is weixin_10001.
     */
    private String platuid;
    private String platflag;
    private String screen_name;
    private String gender;
    private String profile_image_url;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getPlatuid() {
        return platuid;
    }

    public void setPlatuid(String platuid) {
        this.platuid = platuid;
    }

    public String getPlatflag() {
        return platflag;
    }

    public void setPlatflag(String platflag) {
        this.platflag = platflag;
    }

    public String getScreen_name() {
        return screen_name;
    }

    public void setScreen_name(String screen_name) {
        this.screen_name = screen_name;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getProfile_image_url() {
        return profile_image_url;
    }

    public void setProfile_image_url(String profile_image_url) {
        this.profile_image_url = profile_image_url;
    }
}
