// Stand-in for the Mobvoi watch link SDK (com.mobvoi.android.wearable.DataMapItem).
package com.mobvoi.android.wearable;

/**
 * Reads a data item as a DataMap.
 */
public class DataMapItem {

    private final DataMap mDataMap;

    private DataMapItem(DataMap dataMap) {
        mDataMap = dataMap;
    }

    public static DataMapItem fromDataItem(DataItem dataItem) {
        return new DataMapItem(dataItem.getDataMap());
    }

    public DataMap getDataMap() {
        return mDataMap;
    }
}
