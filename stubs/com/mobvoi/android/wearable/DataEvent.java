// Stand-in for the Mobvoi watch link SDK (com.mobvoi.android.wearable.DataEvent).
package com.mobvoi.android.wearable;

/**
 * A data item that changed or was deleted.
 */
public class DataEvent {

    public static final int TYPE_CHANGED = 1;
    public static final int TYPE_DELETED = 2;

    private final int mType;
    private final DataItem mDataItem;

    DataEvent(int type, DataItem dataItem) {
        mType = type;
        mDataItem = dataItem;
    }

    public int getType() {
        return mType;
    }

    public DataItem getDataItem() {
        return mDataItem;
    }
}
