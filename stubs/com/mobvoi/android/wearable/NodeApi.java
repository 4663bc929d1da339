// Stand-in for the Mobvoi watch link SDK (com.mobvoi.android.wearable.NodeApi).
package com.mobvoi.android.wearable;

import com.mobvoi.android.common.api.MobvoiApiClient;
import com.mobvoi.android.common.api.PendingResult;
import com.mobvoi.android.common.api.Result;
import com.mobvoi.android.common.api.Status;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the connected nodes (the registered peers).
 */
public class NodeApi {

    NodeApi() {
    }

    public PendingResult<GetConnectedNodesResult> getConnectedNodes(MobvoiApiClient client) {
        List<Node> nodes = new ArrayList<>();
        if (client.isConnected()) {
            // The nodes are only the peers registered through Wearable.addPeer; the SDK instead
            // lists devices actually connected over the link.
            nodes.addAll(Wearable.getPeers());
        }
        return new PendingResult<>(new GetConnectedNodesResult(
                client.isConnected() ? Status.SUCCESS : Status.FAILURE, nodes));
    }

    public static class GetConnectedNodesResult implements Result {

        private final Status mStatus;
        private final List<Node> mNodes;

        GetConnectedNodesResult(Status status, List<Node> nodes) {
            mStatus = status;
            mNodes = nodes;
        }

        @Override
        public Status getStatus() {
            return mStatus;
        }

        public List<Node> getNodes() {
            return mNodes;
        }
    }
}
