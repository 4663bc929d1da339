/*
 * Shows music rows with the base adapter's behavior unchanged; the constructor only requires an
 * ArrayList.
 */
package com.beldetra.music.adapter;

import android.content.Context;

import com.beldetra.music.entitys.Music;

import java.util.ArrayList;

public class LocalMusicListAdapter extends BaseMusicListAdapter  {
    private static final String TAG = "TAG";

    public LocalMusicListAdapter(Context context, ArrayList<Music> mMusics) {
        super(context, mMusics);
    }

}
