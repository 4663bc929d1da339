// Stand-in for the Mobvoi watch link SDK (com.mobvoi.android.wearable.DataMap).
package com.mobvoi.android.wearable;

import java.util.HashMap;

/**
 * Keyed values of a data item.
 */
public class DataMap {

    private final HashMap<String, Object> mValues = new HashMap<>();

    public void putString(String key, String value) {
        mValues.put(key, value);
    }

    public String getString(String key) {
        return (String) mValues.get(key);
    }

    public void putFloatArray(String key, float[] value) {
        mValues.put(key, value);
    }

    public float[] getFloatArray(String key) {
        return (float[]) mValues.get(key);
    }

    public void putAsset(String key, Asset value) {
        mValues.put(key, value);
    }

    public Asset getAsset(String key) {
        return (Asset) mValues.get(key);
    }

    /** Copy handed across the link, so later changes on one side do not reach the other. */
    DataMap copy() {
        DataMap copy = new DataMap();
        for (String key : mValues.keySet()) {
            Object value = mValues.get(key);
            copy.mValues.put(key, value instanceof float[] ? ((float[]) value).clone() : value);
        }
        return copy;
    }
}
