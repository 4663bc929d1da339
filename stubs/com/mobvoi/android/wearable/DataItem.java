// Stand-in for the Mobvoi watch link SDK (com.mobvoi.android.wearable.DataItem).
package com.mobvoi.android.wearable;

import android.net.Uri;

/**
 * A data item: wear://<node id><path> and its map.
 */
public class DataItem {

    private final Uri mUri;
    private final DataMap mDataMap;

    DataItem(Uri uri, DataMap dataMap) {
        mUri = uri;
        mDataMap = dataMap;
    }

    public Uri getUri() {
        return mUri;
    }

    DataMap getDataMap() {
        return mDataMap;
    }
}
