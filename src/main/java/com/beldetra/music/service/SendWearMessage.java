/*
 * An AsyncTask that, off the UI thread, fetches the connected nodes and sends each given command
 * to each node as an empty message on the command's path. It handles node after node, sending all
 * commands in the order given. The client is the caller's: this task neither connects nor
 * disconnects it.
 */
package com.beldetra.music.service;

import android.content.Context;
import android.os.AsyncTask;

import com.beldetra.remind.libaray.constant.PublicConstant;
import com.mobvoi.android.common.api.MobvoiApiClient;
import com.mobvoi.android.wearable.Node;
import com.mobvoi.android.wearable.Wearable;

/**
 * Sends each command as a message, on its path, to every connected watch; with no watch
 * connected nothing is sent.
 */
public class SendWearMessage extends AsyncTask<SendWearMessage.SendWearCommand, Void, Void> {

    public enum SendWearCommand {
        START_HEART_RATE_COMMAND(PublicConstant.START_HEART_RATE_SERVICE_PATH),
        STOP_HEART_RATE_COMMAND(PublicConstant.HEART_RATE_TEST_STOP_PATH),
        MUSIC_PLAY_COMMAND(PublicConstant.MUSIC_PLAY_PATH),
        MUSIC_PAUSE_COMMAND(PublicConstant.MUSIC_PAUSE_PATH),
        MUSIC_DOWNLOAD_LIST_COMMAND(PublicConstant.DOWNLOAD_MUSIC_LIST_PATH);

        /**
         * The message path that identifies this command to the receiver.
         */
        private final String mPath;

        SendWearCommand(String path) {
            mPath = path;
        }
    }

    private Context mContext;
    private MobvoiApiClient mMobvoiApiClient;

    public SendWearMessage(Context context, MobvoiApiClient mobvoiApiClient) {
        mContext = context;
        mMobvoiApiClient = mobvoiApiClient;
    }

    @Override
    protected Void doInBackground(SendWearCommand... commands) {
        // await blocks until the node list arrives, which is why this runs in doInBackground; an
        // empty list means nothing is sent.
        for (Node node : Wearable.NodeApi.getConnectedNodes(mMobvoiApiClient).await().getNodes()) {
            for (SendWearCommand command : commands) {
                // The payload is empty, so the path alone carries the command; await waits for
                // each send to finish before the next starts.
                Wearable.MessageApi.sendMessage(mMobvoiApiClient, node.getId(), command.mPath, new byte[0]).await();
            }
        }
        return null;
    }
}
