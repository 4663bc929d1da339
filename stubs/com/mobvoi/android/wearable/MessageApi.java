// Stand-in for the Mobvoi watch link SDK (com.mobvoi.android.wearable.MessageApi).
package com.mobvoi.android.wearable;

import com.mobvoi.android.common.api.MobvoiApiClient;
import com.mobvoi.android.common.api.PendingResult;
import com.mobvoi.android.common.api.Result;
import com.mobvoi.android.common.api.Status;

/**
 * Sends a message to one connected node; the peer's onMessage runs on the calling thread.
 */
public class MessageApi {

    MessageApi() {
    }

    public PendingResult<SendMessageResult> sendMessage(MobvoiApiClient client, String nodeId, String path, byte[] data) {
        Status status = Status.FAILURE;
        if (client.isConnected()) {
            for (Peer peer : Wearable.getPeers()) {
                if (peer.getId().equals(nodeId)) {
                    peer.onMessage(path, data);
                    status = Status.SUCCESS;
                }
            }
        }
        return new PendingResult<>(new SendMessageResult(status));
    }

    public static class SendMessageResult implements Result {

        private final Status mStatus;

        SendMessageResult(Status status) {
            mStatus = status;
        }

        @Override
        public Status getStatus() {
            return mStatus;
        }
    }
}
