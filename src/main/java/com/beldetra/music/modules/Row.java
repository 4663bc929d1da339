package com.beldetra.music.modules;

import android.app.Fragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A row of pages of the watch's grid, left to right.
 */
public class Row {
    private final List<Fragment> mColumns = new ArrayList<Fragment>();

    public Row(Fragment... fragments) {
        // The fragments are copied into the row's own list, so later changes to the passed array
        // do not reach the row.
        mColumns.addAll(Arrays.asList(fragments));
    }

    public Fragment getColumn(int column) {
        // A column outside the row throws IndexOutOfBoundsException.
        return mColumns.get(column);
    }

    public int getColumnCount() {
        return mColumns.size();
    }
}
