// Stand-in for the Mobvoi watch link SDK (com.mobvoi.android.wearable.Asset): holds its bytes in memory.
package com.mobvoi.android.wearable;

/**
 * A blob sent with a data item.
 */
public class Asset {

    private final byte[] mData;

    private Asset(byte[] data) {
        mData = data;
    }

    public static Asset createFromBytes(byte[] data) {
        return new Asset(data.clone());
    }

    public byte[] getData() {
        return mData;
    }
}
