/*
 * Routes hardware media-button broadcasts to the playback service that the application holds. Each
 * intent is ignored unless it is ACTION_MEDIA_BUTTON and the service exists. Only key-down events
 * go on, and each known media key code maps to one service call.
 */
package com.beldetra.music.audioplay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.beldetra.music.EmoMusicApplication;

/**
 * 监听控制音频的键盘事件
 */
public class HeadsetButtonsReceiver extends BroadcastReceiver {

    /**
     * Set again on every broadcast, so it always refers to the current application object rather
     * than to state kept between broadcasts.
     */
    private EmoMusicApplication mApplication;

    @Override
    public void onReceive(final Context context, final Intent intent) {
        mApplication = (EmoMusicApplication) context.getApplicationContext();

        // Can be null when no playback service is attached to the application; in that case the
        // whole broadcast is ignored.
        final AudioPlaybackService audioPlaybackService = mApplication.getService();
        final String intentAction = intent.getAction();
        //如果接受的广播是按钮改变
        if (Intent.ACTION_MEDIA_BUTTON.equals(intentAction) && (audioPlaybackService != null)) {
            // A press sends a down and an up event; only the down event acts.
            KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            if (event.getAction() != KeyEvent.ACTION_DOWN) {
                return;
            }
            // Key codes without a case, such as volume keys, fall through and do nothing.
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    audioPlaybackService.togglePlaybackState();
                    break;
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                    audioPlaybackService.startPlayback();
                    break;
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    audioPlaybackService.pausePlayback();
                    break;
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    audioPlaybackService.nextMusic();
                    break;
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    audioPlaybackService.previousMusic();
                    break;
                case KeyEvent.KEYCODE_MEDIA_STOP: //暂停播放
                    // Stop only acts when a notification manager exists. It pauses first and then
                    // removes the notification, which also takes the service out of the
                    // foreground; with no manager the key has no effect.
                    if (audioPlaybackService.getMediaNotificationManager() != null) {
                        audioPlaybackService.pausePlayback();
                        audioPlaybackService.getMediaNotificationManager().stopNotification();
                    }
                    break;
            }
        }
    }

}
