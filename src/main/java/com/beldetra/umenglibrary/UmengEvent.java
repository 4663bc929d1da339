/*
 * Sends custom analytics events through MobclickAgent. LocalMusicEvent lists the per-mood local
 * music events by position, and their lowercase names serve as event ids.
 */
package com.beldetra.umenglibrary;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * 友盟自定义事件统计
 */
public class UmengEvent {

    /**
     * 本地音乐按情绪播放的事件，顺序与 LocalMusicDB.MusicEmoTag 一致（按 ordinal 取值），
     * 事件 ID 为常量名的小写
     */
    public enum LocalMusicEvent {
        /**
         * Inserting or reordering constants shifts every later ordinal, so the same tag would pick
         * a different event.
         */
        EVENT_LOCAL_ALL, EVENT_LOCAL_K, EVENT_LOCAL_D, EVENT_LOCAL_C, EVENT_LOCAL_Y, EVENT_LOCAL_M,
        EVENT_LOCAL_W, EVENT_LOCAL_T
    }

    public static void onEvent(Context context, String eventId) {
        MobclickAgent.onEvent(context, eventId);
    }
}
