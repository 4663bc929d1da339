package com.beldetra.music.modules;

import android.app.Fragment;
import android.app.FragmentManager;
import android.support.wearable.view.FragmentGridPagerAdapter;

import java.util.List;

/**
 * The watch's grid of pages.
 */
public class MainAdapter extends FragmentGridPagerAdapter {

    public MainAdapter(FragmentManager fm, List<Row> rows) {
        super(fm);
        throw new UnsupportedOperationException("not written yet");
    }

    @Override
    public Fragment getFragment(int row, int column) {
        throw new UnsupportedOperationException("not written yet");
    }

    @Override
    public int getRowCount() {
        throw new UnsupportedOperationException("not written yet");
    }

    @Override
    public int getColumnCount(int row) {
        throw new UnsupportedOperationException("not written yet");
    }
}
