/*
 * Adapts a list of Row objects to the wearable two-dimensional pager: the list index is the grid
 * row, and that Row's column index picks the fragment.
 */
package com.beldetra.music.modules;

import android.app.Fragment;
import android.app.FragmentManager;
import android.support.wearable.view.FragmentGridPagerAdapter;

import java.util.List;

/**
 * The watch's grid of pages, one row per Row.
 */
public class MainAdapter extends FragmentGridPagerAdapter {
    /**
     * The caller's list itself is kept, so row counts follow any later change to it.
     */
    private final List<Row> mRows;

    public MainAdapter(FragmentManager fm, List<Row> rows) {
        super(fm);
        mRows = rows;
    }

    @Override
    public Fragment getFragment(int row, int column) {
        return mRows.get(row).getColumn(column);
    }

    @Override
    public int getRowCount() {
        return mRows.size();
    }

    @Override
    public int getColumnCount(int row) {
        return mRows.get(row).getColumnCount();
    }
}
