/*
 * Adds a multi-select mode to the base row list. The selection is a map from row position to
 * Music: setSelectedMusic toggles one entry and rebinds that row, and setIsSelected switches the
 * mode and rebinds every row. In selection mode setViewHolder shows the check mark and the
 * selected background; otherwise it uses the theme's standard touch background. Rows here always
 * hide the duration and draw the divider line with no left margin. Selection keys are positions at
 * the time of selection, not song ids.
 */
package com.beldetra.music.adapter;

import android.content.Context;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;

import com.beldetra.music.R;
import com.beldetra.music.entitys.Music;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CollectionMusicListAdapter extends BaseMusicListAdapter {

    private static final String TAG = "TAG";
    private boolean mIsSeleted = false;
    private Map<Integer, Music> mSelectedMusics = new HashMap<>();

    public CollectionMusicListAdapter(Context context, ArrayList<Music> mMusics) {
        super(context, mMusics);
    }

    @Override
    public void setViewHolder(ViewCache viewCache, int layoutPosition) {
        super.setViewHolder(viewCache, layoutPosition);
        // The cast needs lineView's parent in music_list_item to be a FrameLayout; any other
        // parent type throws ClassCastException here.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) viewCache.lineView
                .getLayoutParams();
        params.leftMargin = 0;
        viewCache.lineView.setLayoutParams(params);
        viewCache.timeView.setVisibility(View.GONE);
        // INVISIBLE, unlike GONE, keeps the check mark's space, so row text does not shift as rows
        // are selected and unselected.
        if (mIsSeleted) {
            if (mSelectedMusics.containsKey(layoutPosition)) {
                viewCache.selectedView.setVisibility(View.VISIBLE);
                viewCache.itemView.setBackgroundColor(mContext.getResources().getColor(
                        R.color.music_list_item_bg_selected));
            } else {
                viewCache.selectedView.setVisibility(View.INVISIBLE);
                viewCache.itemView.setBackgroundColor(mContext.getResources().getColor(
                        R.color.music_list_item_bg_normal));
            }
        } else {
            viewCache.selectedView.setVisibility(View.GONE);
            // Passing true to resolveAttribute follows references, so resourceId names the actual
            // background drawable for the theme's touch feedback.
            TypedValue typedValue = new TypedValue();
            mContext.getTheme().resolveAttribute(android.R.attr.selectableItemBackground,
                    typedValue, true);
            viewCache.itemView.setBackgroundResource(typedValue.resourceId);
        }
    }

    public List<Music> getSelectedMusics() {
        Collection<Music> collection = mSelectedMusics.values();
        // Copies the map values into a new fixed-size list. Its order follows HashMap iteration,
        // not the order of the rows.
        return Arrays.asList(collection.toArray(new Music[collection.size()]));
    }

    public void removeSelectedMusics(List<Music> lists) {
        // Each song is removed from the shared list by equals. The selection map is not touched
        // here (clearSelectedMusics empties it), and no notify call is made.
        for (Music music : lists) {
            mMusics.remove(music);
            Log.d(TAG, "remove=");
        }
    }

    public void clearSelectedMusics() {
        mSelectedMusics.clear();
    }

    public int getSelectedMusicSize() {
        return mSelectedMusics.size();
    }

    public void setIsSelected(boolean isSelected) {
        this.mIsSeleted = isSelected;
        // Every row has to be rebound, because the mode changes the background and check mark of
        // every row, not just one.
        notifyDataSetChanged();
    }

    public void setSelectedMusic(int position) {
        // Toggles one row: calling this twice with position 3 adds key 3 and then removes it.
        // notifyItemChanged then rebinds only that row.
        if (mSelectedMusics.containsKey(position)) {
            mSelectedMusics.remove(position);
        } else {
            mSelectedMusics.put(position, mMusics.get(position));
        }
        notifyItemChanged(position);
    }
}
