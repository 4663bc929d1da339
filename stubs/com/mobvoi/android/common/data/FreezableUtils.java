// Stand-in for the Mobvoi watch link SDK (com.mobvoi.android.common.data.FreezableUtils).
package com.mobvoi.android.common.data;

import java.util.ArrayList;

/**
 * Copies buffered link data so the buffer can be closed.
 */
public class FreezableUtils {

    public static <T> ArrayList<T> freezeIterable(Iterable<T> iterable) {
        ArrayList<T> list = new ArrayList<>();
        for (T item : iterable) {
            list.add(item);
        }
        return list;
    }
}
