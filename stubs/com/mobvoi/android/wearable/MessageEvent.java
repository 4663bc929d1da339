// Stand-in for the Mobvoi watch link SDK (com.mobvoi.android.wearable.MessageEvent).
package com.mobvoi.android.wearable;

/**
 * A message received from a node.
 */
public class MessageEvent {

    private final String mPath;
    private final byte[] mData;

    MessageEvent(String path, byte[] data) {
        mPath = path;
        mData = data;
    }

    public String getPath() {
        return mPath;
    }

    public byte[] getData() {
        return mData;
    }
}
