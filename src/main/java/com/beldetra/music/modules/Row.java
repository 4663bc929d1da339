package com.beldetra.music.modules;

import android.app.Fragment;

/**
 * A row of pages of the watch's grid.
 */
public class Row {

    public Row(Fragment... fragments) {
        throw new UnsupportedOperationException("not written yet");
    }
}
