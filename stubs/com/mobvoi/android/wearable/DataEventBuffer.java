// Stand-in for the Mobvoi watch link SDK (com.mobvoi.android.wearable.DataEventBuffer).
package com.mobvoi.android.wearable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Data events handed to onDataChanged; empty once closed.
 */
public class DataEventBuffer implements Iterable<DataEvent> {

    private List<DataEvent> mEvents;

    DataEventBuffer(List<DataEvent> events) {
        mEvents = events;
    }

    @Override
    public Iterator<DataEvent> iterator() {
        return mEvents.iterator();
    }

    public void close() {
        mEvents = new ArrayList<>();
    }
}
