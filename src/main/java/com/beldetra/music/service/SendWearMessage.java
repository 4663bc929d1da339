package com.beldetra.music.service;

import android.content.Context;
import android.os.AsyncTask;

import com.mobvoi.android.common.api.MobvoiApiClient;

/**
 * Sends commands to the connected watch.
 */
public class SendWearMessage extends AsyncTask<SendWearMessage.SendWearCommand, Void, Void> {

    public enum SendWearCommand {
        START_HEART_RATE_COMMAND,
        STOP_HEART_RATE_COMMAND,
        MUSIC_PLAY_COMMAND,
        MUSIC_PAUSE_COMMAND,
        MUSIC_DOWNLOAD_LIST_COMMAND
    }

    public SendWearMessage(Context context, MobvoiApiClient mobvoiApiClient) {
        throw new UnsupportedOperationException("not written yet");
    }

    @Override
    protected Void doInBackground(SendWearCommand... commands) {
        throw new UnsupportedOperationException("not written yet");
    }
}
