/*
 * Pauses playback when Android sends ACTION_AUDIO_BECOMING_NOISY, such as when headphones are
 * unplugged, but only if the application currently holds a playback service; other actions are
 * ignored.
 */
package com.beldetra.music.audioplay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.beldetra.music.EmoMusicApplication;

/**
 * 音频的广播接收者
 */

public class NoisyAudioStreamReceiver extends BroadcastReceiver {

    private EmoMusicApplication mApplication;

    @Override
    public void onReceive(Context context, Intent intent) {
        mApplication = (EmoMusicApplication) context.getApplicationContext();

        String action = intent.getAction();
        if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action) && (mApplication.getService() != null)) {
            mApplication.getService().pausePlayback();

        }
    }
}
