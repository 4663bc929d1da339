// Stand-in for the Mobvoi watch link SDK (com.mobvoi.android.wearable.PutDataMapRequest).
package com.mobvoi.android.wearable;

/**
 * Builds a data item from a path and a DataMap.
 */
public class PutDataMapRequest {

    private final String mPath;
    private final DataMap mDataMap = new DataMap();

    private PutDataMapRequest(String path) {
        mPath = path;
    }

    public static PutDataMapRequest create(String path) {
        return new PutDataMapRequest(path);
    }

    public DataMap getDataMap() {
        return mDataMap;
    }

    public PutDataRequest asPutDataRequest() {
        return new PutDataRequest(mPath, mDataMap);
    }
}
