/*
 * Declares an activity that adds nothing and takes all of its behaviour from the Umeng WeChat
 * callback activity.
 */
package com.beldetra.music.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
