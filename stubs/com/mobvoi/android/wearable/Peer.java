// Stand-in hook for the Mobvoi watch link SDK: not part of the real SDK. Runs and tests use it to play the other device.
package com.mobvoi.android.wearable;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * The other device (phone or watch) played by a run or test. Register it with Wearable.addPeer to make it a
 * connected node. What the app sends reaches onMessage / onDataItem (override them); sendMessage and
 * putDataItem deliver into the app's listener service. All calls run synchronously on the calling thread.
 */
public class Peer implements Node {

    private final String mId;
    private final String mDisplayName;

    public Peer(String id, String displayName) {
        mId = id;
        mDisplayName = displayName;
    }

    @Override
    public String getId() {
        return mId;
    }

    @Override
    public String getDisplayName() {
        return mDisplayName;
    }

    /**
     * Called when the app sends a message to this peer.
     */
    public void onMessage(String path, byte[] data) {
    }

    /**
     * Called when the app puts a data item; the map is a copy, its assets carry their bytes (Asset.getData()).
     */
    public void onDataItem(String path, DataMap dataMap) {
    }

    /**
     * Delivers a message from this peer to the app's listener service.
     */
    public void sendMessage(WearableListenerService service, String path, byte[] data) {
        service.onMessageReceived(new MessageEvent(path, data));
    }

    /**
     * Delivers a changed data item from this peer to the app's listener service.
     */
    public void putDataItem(WearableListenerService service, String path, DataMap dataMap) {
        Uri uri = new Uri.Builder().scheme("wear").authority(mId).path(path).build();
        List<DataEvent> events = new ArrayList<>();
        events.add(new DataEvent(DataEvent.TYPE_CHANGED, new DataItem(uri, dataMap.copy())));
        service.onDataChanged(new DataEventBuffer(events));
    }
}
