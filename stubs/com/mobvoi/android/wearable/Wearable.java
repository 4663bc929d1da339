// Stand-in for the Mobvoi watch link SDK (com.mobvoi.android.wearable.Wearable): in-process link to registered peers.
package com.mobvoi.android.wearable;

import com.mobvoi.android.common.api.Api;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Entry point of the watch link. The connected nodes are the peers a run or test registers (none by default).
 */
public class Wearable {

    public static final Api API = new Api();
    public static final DataApi DataApi = new DataApi();
    public static final MessageApi MessageApi = new MessageApi();
    public static final NodeApi NodeApi = new NodeApi();

    private static final List<Peer> sPeers = new CopyOnWriteArrayList<>();

    /**
     * Connects a peer: it becomes a connected node and receives what the app sends.
     */
    public static void addPeer(Peer peer) {
        sPeers.add(peer);
    }

    public static void removePeer(Peer peer) {
        sPeers.remove(peer);
    }

    public static void clearPeers() {
        sPeers.clear();
    }

    static List<Peer> getPeers() {
        return sPeers;
    }
}
