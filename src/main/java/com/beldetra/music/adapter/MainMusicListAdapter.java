/*
 * Row list for the player screen that stays in step with a ViewPager of cover pages. The current
 * row starts as the pager's current item and is drawn in green. Tapping a row makes it the pager's
 * current page. The constructor registers this adapter as its own click listener, so any later
 * setOnItemClickListener call replaces that pager link.
 */
package com.beldetra.music.adapter;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;

import com.beldetra.music.R;
import com.beldetra.music.entitys.Music;

import java.util.List;

public class MainMusicListAdapter extends BaseMusicListAdapter implements BaseMusicListAdapter.OnItemClickListener {

    private static final String TAG = "TAG";
    private int mCurrentPosition;
    private ViewPager mViewPager;

    public MainMusicListAdapter(Context context, List<Music> mMusics, ViewPager viewPager) {
        super(context, mMusics);
        mViewPager = viewPager;
        // Read once here. setCurrentPosition only updates the field, so the green highlight moves
        // only when rows are next rebound.
        mCurrentPosition = mViewPager.getCurrentItem();
        setOnItemClickListener(this);
    }

    @Override
    public void setViewHolder(ViewCache viewCache, int layoutPosition) {
        super.setViewHolder(viewCache, layoutPosition);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) viewCache.lineView
                .getLayoutParams();
        // Rows here indent the divider by margin_10dp, whereas the collection list sets this
        // margin to 0.
        params.leftMargin = mContext.getResources().getDimensionPixelSize(R.dimen.margin_10dp);
        viewCache.lineView.setLayoutParams(params);
        // Only the current row is recolored. Every other row keeps the colors the base bind reset,
        // so a reused holder loses the green.
        if (layoutPosition == mCurrentPosition) {
            viewCache.titleView.setTextColor(mContext.getResources().getColor(R.color.color_green));
            viewCache.artistView.setTextColor(mContext.getResources()
                    .getColor(R.color.color_green));
            viewCache.timeView.setTextColor(mContext.getResources().getColor(R.color.color_green));
        }
    }

    public void setCurrentPosition(int currentPosition) {
        this.mCurrentPosition = currentPosition;
    }

    @Override
    public void onItemClick(View v, int position) {
        ((ViewPagerAdapter) mViewPager.getAdapter()).setCurrentPosition(position);
        ((ViewPagerAdapter) mViewPager.getAdapter()).setClickedList(true);
        // The clicked flag is true only for the duration of setCurrentItem, so pages the pager
        // creates during this call skip their cover and show the default image. The casts need the
        // pager's adapter to be a ViewPagerAdapter.
        mViewPager.setCurrentItem(position);
        ((ViewPagerAdapter) mViewPager.getAdapter()).setClickedList(false);
    }

}
