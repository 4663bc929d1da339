package com.beldetra.music.service;

import android.os.AsyncTask;

import com.mobvoi.android.common.api.MobvoiApiClient;

/**
 * Sends commands to the connected phone.
 */
public class SendMobileMessage extends AsyncTask<SendMobileMessage.SendMobileCommand, Void, Void> {

    public enum SendMobileCommand {
        MUSIC_PLAY_COMMAND,
        MUSIC_PAUSE_COMMAND,
        MUSIC_NEXT_COMMAND,
        MUSIC_PREVIOUS_COMMAND,
        MUSIC_UI_COMMAND,
        START_COMMAND,
        STOP_COMMAND
    }

    public SendMobileMessage(MobvoiApiClient mobvoiApiClient) {
        throw new UnsupportedOperationException("not written yet");
    }

    @Override
    protected Void doInBackground(SendMobileCommand... commands) {
        throw new UnsupportedOperationException("not written yet");
    }
}
