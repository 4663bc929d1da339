/*
 * Lets the user choose music genres, either as the last page of a three-page first-run welcome
 * pager or as a standalone settings screen, chosen by the INTENT_FROM extra in
 * getContentViewLayoutId. The choice lives in mSelectedGenresInts as zero-based grid positions
 * stored as strings. The settings mode loads it from the "config_genre" config entry, GenreAdapter
 * reads and toggles it per cell, and setGenre writes it back as one-based, comma-separated
 * numbers. Saving happens on back and on the enter button, which then opens HomeActivity.
 * getContentViewLayoutId must run before initViews and onTouchEvent, since both branch on the
 * layout id it records.
 */
package com.beldetra.music.modules.more;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beldetra.music.R;
import com.beldetra.music.base.baseactivity.BaseActivity;
import com.beldetra.music.base.util.DisplayUtil;
import com.beldetra.music.modules.home.HomeActivity;
import com.beldetra.remind.libaray.handlerui.HandlerPostUI;
import com.beldetra.remind.libaray.utils.ConfigManager;

import java.util.ArrayList;
import java.util.List;

public class GenreActivity extends BaseActivity
{
    private final static String TAG = "GenreActivity";

    /**
     * Intent extra key whose value selects the welcome pager (INTENT_FROM_INIT) or the plain genre
     * screen; any other value, or a missing extra, falls back to the plain screen.
     */
    public final static String INTENT_FROM = "intentFrom";
    public final static int INTENT_FROM_INIT = 0;
    public final static int INTENT_FROM_MAIN = 1;

    private float mStartX = 0;
    private final float mDX = 20f;

    /**
     * Layout chosen by getContentViewLayoutId; it stays zero until then, which matches neither
     * layout and so takes the plain-screen paths.
     */
    private int mLayoutId = 0;
    private int mFlag = 0;
    /**
     * Selected genres as zero-based grid positions kept as decimal strings, so contains and remove
     * compare by string value, not by list index.
     */
    private ArrayList<String> mSelectedGenresInts = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViews()
    {
        GridView genreGv = null;

        // In welcome mode the genre grid is inflated by hand into the pager rather than found in
        // the activity layout.
        if(mLayoutId == R.layout.welcome)
        {
            ViewPager viewPager = (ViewPager) findViewById(R.id.welcome_viewpager);
            // The pages are the two remaining welcome images followed by the genre page, three in
            // all, matching the three indicator dots built below.
            List<View> pictureViews = new ArrayList<View>(3);

            //添加第二第三张图片
            int[] imageResId =
                    {
                            R.drawable.welcome_two,
                            R.drawable.welcome_three,
                    };
            for (int i = 0; i < imageResId.length; i++)
            {
                ImageView pictureView = new ImageView(this);
                pictureView.setBackgroundResource(imageResId[i]);
                pictureViews.add(pictureView);
            }

            //添加风格选择页
            View genreView = getLayoutInflater().inflate(R.layout.activity_genre, null);
            // Top padding equal to the status bar height keeps the genre page content below the
            // status bar.
            genreView.setPadding(0, DisplayUtil.getStatusBarHeight(this), 0, 0);
            pictureViews.add(genreView);

            ImageView backView = (ImageView) genreView.findViewById(R.id.activity_genre_back);
            // Hidden and disabled, so in this mode the arrow can neither show nor be clicked, and
            // the page is left through the enter button.
            backView.setVisibility(View.INVISIBLE);
            backView.setEnabled(false);

            genreGv = (GridView) genreView.findViewById(R.id.activity_genre_gv);
            TextView enterView = (TextView) genreView.findViewById(R.id.activity_genre_enter);
            enterView.setVisibility(View.VISIBLE);
            int bottomMargin = DisplayUtil.getNavigationBarHeight(this);
            RelativeLayout.LayoutParams enterParams = (RelativeLayout.LayoutParams) enterView.getLayoutParams();
            // The enter button spans half the screen width and is lifted by the navigation bar
            // height so it sits above that bar.
            enterParams.width = getResources().getDisplayMetrics().widthPixels / 2;
            enterParams.bottomMargin = bottomMargin;
            enterView.setLayoutParams(enterParams);

            //设置指示器位置
            LinearLayout indicatorLayout = (LinearLayout) findViewById(R.id.welcome_indicator);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) indicatorLayout.getLayoutParams();
            // The dots sit 50dp plus the navigation bar height above the bottom edge.
            params.bottomMargin = getResources().getDimensionPixelSize(R.dimen.size_50dp) + bottomMargin;
            indicatorLayout.setLayoutParams(params);

            //添加指示图片
            final List<ImageView> indicatorViews = new ArrayList<ImageView>(3);
            // Exactly three dots, one per page; the first starts lit because the pager opens on
            // page 0.
            for (int i = 0; i < 3; i++)
            {
                ImageView indicatorView = new ImageView(this);
                indicatorView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                if (i == 0)
                    indicatorView.setImageResource(R.drawable.welcome_indicator_selected);
                else indicatorView.setImageResource(R.drawable.welcome_indicator_default);
                LinearLayout.LayoutParams indicatorParams = new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.size_12dp), getResources().getDimensionPixelSize(R.dimen.size_12dp));
                indicatorParams.leftMargin = getResources().getDimensionPixelSize(R.dimen.margin_8dp);
                indicatorParams.rightMargin = getResources().getDimensionPixelSize(R.dimen.margin_8dp);
                indicatorLayout.addView(indicatorView, i, indicatorParams);
                indicatorViews.add(indicatorView);
            }

            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
            {
                //记录上一次点亮的图片
                private ImageView lastIndicatorView;

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
                {
                }

                @Override
                public void onPageSelected(int position)
                {
                    //恢复成初始的默认图片，因为"只点亮当前屏"
                    if (lastIndicatorView != null)
                    {
                        lastIndicatorView.setImageResource(R.drawable.welcome_indicator_default);
                    } else
                    {
                        indicatorViews.get(0).setImageResource(R.drawable.welcome_indicator_default);
                    }

                    //点亮当前屏对应的图片
                    ImageView indicatorView = indicatorViews.get(position);
                    indicatorView.setImageResource(R.drawable.welcome_indicator_selected);

                    lastIndicatorView = indicatorView;//记录当前点亮图片，给下一次使用
                }

                @Override
                public void onPageScrollStateChanged(int state)
                {
                }
            });

            viewPager.setAdapter(new ViewPagerAdapter(pictureViews));
        }
        else
        {
            // Plain mode uses the views already in the activity layout, shows the back arrow and
            // hides the enter button, so this screen is left by back or by swipe.
            setRootViewPaddingTop(findViewById(R.id.activity_genre_layout));

            ImageView backView = (ImageView) findViewById(R.id.activity_genre_back);
            backView.setVisibility(View.VISIBLE);
            backView.setEnabled(true);

            genreGv = (GridView) findViewById(R.id.activity_genre_gv);
            TextView enterView = (TextView) findViewById(R.id.activity_genre_enter);
            enterView.setVisibility(View.GONE);

            // Stored values are one-based, so "2,5" becomes positions "1" and "4". A null or empty
            // value leaves nothing selected, while a non-numeric piece makes Integer.parseInt
            // throw NumberFormatException.
            String genres = ConfigManager.getInstance(mContext).loadString("config_genre");
            Log.d(TAG, "genres=" + genres);
            if(!TextUtils.isEmpty(genres))
            {
                String[] genresInts = genres.split(",");
                for(String genreInt: genresInts)
                {
                    Log.d(TAG, "genreInt=" + genreInt);
                    int gen = Integer.parseInt(genreInt) - 1;
                    mSelectedGenresInts.add(gen + "");
                }
            }
        }

        //设置GridView两侧间距
        int paddingLeft = (getResources().getDisplayMetrics().widthPixels - getResources().getDimensionPixelSize(R.dimen.size_60dp) * 3
                - getResources().getDimensionPixelSize(R.dimen.size_40dp) * 2) / 2;
        // The side padding leaves room for three 60dp cells and two 40dp gaps: on a 1080-pixel
        // screen at 3 pixels per dp, (1080 - 540 - 240) / 2 = 150 pixels each side.
        genreGv.setPadding(paddingLeft, 0, paddingLeft, 0);

        // An empty ColorDrawable as selector removes the default press highlight, leaving the
        // selected and default cell backgrounds as the only visual state.
        genreGv.setSelector(new ColorDrawable());
        final GenreAdapter genreAdapter = new GenreAdapter();
        genreGv.setAdapter(genreAdapter);
       // Hands HandlerPostUI a refresh, with 5000 as its second argument, that makes every visible
       // cell re-read mSelectedGenresInts for its background.
       HandlerPostUI.getHandlerPostUI(new Runnable()
       {
           @Override
           public void run()
           {
               genreAdapter.notifyDataSetChanged();
           }
       },5000);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.activity_genre_back:
                onBackPressed();
                break;

            case R.id.activity_genre_enter:
                // Saves the selection before opening the home screen, which enters with a slide
                // from the top and a fade.
                setGenre();
                Intent intent = new Intent(this, HomeActivity.class);
                openActivity(this, intent, R.anim.slid_top, R.anim.alpha);
                break;
        }
    }

    @Override
    public int getContentViewLayoutId()
    {
        // A missing extra yields -1, which the default case treats like INTENT_FROM_MAIN.
        int intentFlag = getIntent().getIntExtra(INTENT_FROM, -1);
        switch(intentFlag)
        {
            case INTENT_FROM_INIT:
                mLayoutId = R.layout.welcome;
                break;

            case INTENT_FROM_MAIN:
                mLayoutId = R.layout.activity_genre;
                break;

            default:
                mLayoutId = R.layout.activity_genre;
                break;
        }
        return mLayoutId;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        boolean consumed;
        // In welcome mode touches go to the default handling, so the swipe-back check below never
        // runs while the pager is shown.
        if (mLayoutId == R.layout.welcome)
        {
            consumed = super.onTouchEvent(event);
        } else
        {
            consumed = false;
            switch (event.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                    mStartX = event.getX();
                    break;

                case MotionEvent.ACTION_UP:
                    float endX = event.getX();
                    Log.d(TAG, "endX=" + endX);
                    // Goes back only for rightward travel of more than 20 pixels, e.g. down at 100
                    // and up at 125.
                    if (endX - mStartX > mDX)
                        onBackPressed();
                    break;
            }
        }
        return consumed;
    }

    @Override
    public void onBackPressed()
    {
        // Saving first means both the back button and the swipe persist the current selection
        // before the activity finishes.
        setGenre();
        super.onBackPressed();
        // Only the plain screen gets the slide-right exit; welcome mode keeps the default
        // transition.
        if(mLayoutId == R.layout.activity_genre)
            overridePendingTransition(R.anim.alpha, R.anim.slid_left_to_right_exit);
    }

    /**
     * 设置音乐风格
     */
    private void setGenre()
    {
        StringBuilder stringBuilder = new StringBuilder();

        // Converts each zero-based position back to one-based and joins the values with commas,
        // e.g. ["1","4"] gives "2,5"; the order follows the order in which cells were selected.
        for(String genres: mSelectedGenresInts)
        {
            int genInt = Integer.parseInt(genres);
            Log.d(TAG, "genInt=" + genInt);
            stringBuilder.append((genInt + 1) + "").append(",");
        }
        // Drops the trailing comma. With no selection the builder is empty, so an empty string is
        // stored and the saved genres are cleared.
        if(stringBuilder.length() > 0)
            stringBuilder.delete(stringBuilder.length() - 1, stringBuilder.length());

        ConfigManager.getInstance(mContext).putString("config_genre", stringBuilder.toString());
    }

    /**
     * ViewPager适配器
     */
    private class ViewPagerAdapter extends PagerAdapter
    {
        /**
         * Pre-built page views; the adapter hands out these same instances instead of creating new
         * pages.
         */
        private List<View> pictureViews;

        public ViewPagerAdapter(List<View> pictureViews)
        {
            this.pictureViews = pictureViews;
        }

        @Override
        public int getCount()
        {
            return pictureViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            // instantiateItem returns the page view itself as the key, so an identity comparison
            // is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            View view = pictureViews.get(position);
            // The held view is attached when the pager asks for that position, and destroyItem
            // detaches it so it can be attached again later.
            container.addView(view, new ViewPager.LayoutParams());
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            container.removeView((View) object);
        }
    }

    /**
     * 风格适配器
     */
    private class GenreAdapter extends BaseAdapter
    {
        private String[] mGenres = null;

        public GenreAdapter()
        {
            // Grid labels come from the genre string array; an item's index in this array is the
            // zero-based value kept in mSelectedGenresInts.
            mGenres = getResources().getStringArray(R.array.genre);
            Log.d(TAG, "length=" + mGenres.length);
        }

        @Override
        public int getCount()
        {
            return mGenres.length;
        }

        @Override
        public Object getItem(int position)
        {
            return mGenres[position];
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            // A fresh cell is built on every call and convertView is not reused, so each call sets
            // the background and listener from the current selection.
            final TextView textView = new TextView(GenreActivity.this);
            textView.setTextColor(getResources().getColor(android.R.color.white));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.textSize_16sp));
            textView.setGravity(Gravity.CENTER);
            textView.setLayoutParams(new AbsListView.LayoutParams(getResources().getDimensionPixelOffset(R.dimen.size_60dp), getResources().getDimensionPixelOffset(R.dimen.size_60dp)));
            textView.setClickable(true);

            textView.setText(mGenres[position]);

            // Membership is tested with the position as a string, matching how the list stores its
            // entries.
            if (mSelectedGenresInts.contains(position + ""))
            {
                textView.setBackgroundResource(R.drawable.activity_genre_item_selector_selected);
            } else
            {
                textView.setBackgroundResource(R.drawable.activity_genre_item_selector_default);
            }
            textView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // A click updates both the shared list and this cell's background directly, so
                    // no adapter refresh is needed afterwards.
                    if (mSelectedGenresInts.contains(position + ""))
                    {
                        // The argument is a String, so this is remove(Object) and drops the
                        // matching entry rather than the element at an index.
                        mSelectedGenresInts.remove(position + "");
                        textView.setBackgroundResource(R.drawable.activity_genre_item_selector_default);
                    } else
                    {
                        mSelectedGenresInts.add(position + "");
                        textView.setBackgroundResource(R.drawable.activity_genre_item_selector_selected);
                    }
                }
            });

            return textView;
        }
    }
}
