package com.beldetra.music.views;

import android.content.Context;
import android.view.View;

/**
 * Bars that follow the voice volume.
 */
public class DisplayAudioView extends View {

    public DisplayAudioView(Context context, int width, int height) {
        super(context);
        throw new UnsupportedOperationException("not written yet");
    }

    public void setDivider(int divider) {
        throw new UnsupportedOperationException("not written yet");
    }

    public void invalidateView(int height) {
        throw new UnsupportedOperationException("not written yet");
    }

    public void reset() {
        throw new UnsupportedOperationException("not written yet");
    }
}
