// Stand-in for the Mobvoi watch link SDK (com.mobvoi.android.wearable.PutDataRequest).
package com.mobvoi.android.wearable;

/**
 * A data item ready to be put.
 */
public class PutDataRequest {

    private final String mPath;
    private final DataMap mDataMap;

    PutDataRequest(String path, DataMap dataMap) {
        mPath = path;
        mDataMap = dataMap;
    }

    public String getPath() {
        return mPath;
    }

    DataMap getDataMap() {
        return mDataMap;
    }
}
