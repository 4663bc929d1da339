/*
 * An AsyncTask that, off the UI thread, fetches the connected nodes and sends each given command
 * to each node as an empty message on the command's path. It handles node after node, sending all
 * commands in the order given. The client is the caller's: this task neither connects nor
 * disconnects it.
 */
package com.beldetra.music.service;

import android.os.AsyncTask;

import com.beldetra.remind.libaray.constant.PublicConstant;
import com.mobvoi.android.common.api.MobvoiApiClient;
import com.mobvoi.android.wearable.Node;
import com.mobvoi.android.wearable.Wearable;

/**
 * Sends each command as a message, on its path, to every connected phone; with no phone
 * connected nothing is sent.
 */
public class SendMobileMessage extends AsyncTask<SendMobileMessage.SendMobileCommand, Void, Void> {

    public enum SendMobileCommand {
        MUSIC_PLAY_COMMAND(PublicConstant.MUSIC_PLAY_PATH),
        MUSIC_PAUSE_COMMAND(PublicConstant.MUSIC_PAUSE_PATH),
        MUSIC_NEXT_COMMAND(PublicConstant.MUSIC_NEXT_PATH),
        MUSIC_PREVIOUS_COMMAND(PublicConstant.MUSIC_PREVIOUS_PATH),
        MUSIC_UI_COMMAND(PublicConstant.MUSIC_UI_GET_PATH),
        START_COMMAND(PublicConstant.HEART_RATE_TEST_START_PATH),
        STOP_COMMAND(PublicConstant.HEART_RATE_TEST_STOP_PATH);

        /**
         * The message path that identifies this command to the receiver.
         */
        private final String mPath;

        SendMobileCommand(String path) {
            mPath = path;
        }
    }

    private MobvoiApiClient mMobvoiApiClient;

    public SendMobileMessage(MobvoiApiClient mobvoiApiClient) {
        mMobvoiApiClient = mobvoiApiClient;
    }

    @Override
    protected Void doInBackground(SendMobileCommand... commands) {
        // await blocks until the node list arrives, which is why this runs in doInBackground; an
        // empty list means nothing is sent.
        for (Node node : Wearable.NodeApi.getConnectedNodes(mMobvoiApiClient).await().getNodes()) {
            for (SendMobileCommand command : commands) {
                // The payload is empty, so the path alone carries the command; await waits for
                // each send to finish before the next starts.
                Wearable.MessageApi.sendMessage(mMobvoiApiClient, node.getId(), command.mPath, new byte[0]).await();
            }
        }
        return null;
    }
}
