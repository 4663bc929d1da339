// Stand-in for the support library's android.support.v4.view.ViewPager: shows one adapter page at
// a time, keeps the pages next to it built, and pages by setCurrentItem or a horizontal swipe.
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages are children of this layout; only the current one is visible, its neighbours are built but
 * GONE, and pages further away are destroyed through the adapter.
 */
public class ViewPager extends FrameLayout {
    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;

    private PagerAdapter mAdapter;
    private int mCurItem;
    private final List<ItemInfo> mItems = new ArrayList<>();
    private final List<OnPageChangeListener> mListeners = new ArrayList<>();
    private OnPageChangeListener mOnPageChangeListener;
    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private boolean mDragging;

    private static class ItemInfo {
        Object object;
        int position;
    }

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    /**
     * Page layout params: a page fills the pager.
     */
    public static class LayoutParams extends FrameLayout.LayoutParams {
        public LayoutParams() {
            super(MATCH_PARENT, MATCH_PARENT);
        }
    }

    public ViewPager(Context context) {
        this(context, null);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Drops the pages of the old adapter and shows page 0 of the new one.
     */
    public void setAdapter(PagerAdapter adapter) {
        if (mAdapter != null) {
            for (ItemInfo item : mItems) {
                mAdapter.destroyItem(this, item.position, item.object);
            }
            mItems.clear();
            mAdapter.mViewPager = null;
        }
        mAdapter = adapter;
        mCurItem = 0;
        if (mAdapter != null) {
            mAdapter.mViewPager = this;
            populate();
        }
    }

    public PagerAdapter getAdapter() {
        return mAdapter;
    }

    public int getCurrentItem() {
        return mCurItem;
    }

    public void setCurrentItem(int item) {
        setCurrentItem(item, true);
    }

    /**
     * Pages move at once; smoothScroll makes no difference.
     */
    public void setCurrentItem(int item, boolean smoothScroll) {
        if (mAdapter == null || mAdapter.getCount() == 0) {
            return;
        }
        item = Math.max(0, Math.min(item, mAdapter.getCount() - 1));
        if (item == mCurItem) {
            return;
        }
        mCurItem = item;
        populate();
        for (OnPageChangeListener listener : listeners()) {
            listener.onPageSelected(item);
        }
        for (OnPageChangeListener listener : listeners()) {
            // This is reported once, with a zero offset, after the page has changed; the library
            // reports onPageScrolled continuously while a drag or scroll moves the pages.
            listener.onPageScrolled(item, 0f, 0);
        }
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        mListeners.add(listener);
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        mOnPageChangeListener = listener;
    }

    private List<OnPageChangeListener> listeners() {
        List<OnPageChangeListener> listeners = new ArrayList<>(mListeners);
        if (mOnPageChangeListener != null) {
            // Added listeners are called before the one given to setOnPageChangeListener, whereas
            // the library calls that one first.
            listeners.add(mOnPageChangeListener);
        }
        return listeners;
    }

    /**
     * Asks the adapter where each built page went; POSITION_NONE pages are destroyed and rebuilt.
     */
    void dataSetChanged() {
        for (int i = mItems.size() - 1; i >= 0; i--) {
            ItemInfo item = mItems.get(i);
            int newPosition = mAdapter.getItemPosition(item.object);
            if (newPosition == PagerAdapter.POSITION_NONE) {
                mItems.remove(i);
                mAdapter.destroyItem(this, item.position, item.object);
            } else if (newPosition != PagerAdapter.POSITION_UNCHANGED) {
                item.position = newPosition;
            }
        }
        mCurItem = Math.max(0, Math.min(mCurItem, mAdapter.getCount() - 1));
        populate();
    }

    /**
     * Builds the current page and its neighbours, destroys the rest, and shows the current one.
     */
    private void populate() {
        // Unlike the library, which wraps each populate in startUpdate, setPrimaryItem and
        // finishUpdate calls, no such call reaches the adapter here.
        int count = mAdapter.getCount();
        int first = Math.max(0, mCurItem - 1);
        int last = Math.min(count - 1, mCurItem + 1);
        for (int i = mItems.size() - 1; i >= 0; i--) {
            ItemInfo item = mItems.get(i);
            if (item.position < first || item.position > last) {
                mItems.remove(i);
                mAdapter.destroyItem(this, item.position, item.object);
            }
        }
        for (int position = first; position <= last; position++) {
            if (findItem(position) == null) {
                ItemInfo item = new ItemInfo();
                item.position = position;
                item.object = mAdapter.instantiateItem(this, position);
                mItems.add(item);
            }
        }
        for (int i = 0; i < getChildCount(); i++) {
            updateVisibility(getChildAt(i));
        }
    }

    private ItemInfo findItem(int position) {
        for (ItemInfo item : mItems) {
            if (item.position == position) {
                return item;
            }
        }
        return null;
    }

    private void updateVisibility(View child) {
        int visibility = GONE;
        if (mAdapter != null) {
            for (ItemInfo item : mItems) {
                if (item.position == mCurItem && mAdapter.isViewFromObject(child, item.object)) {
                    visibility = VISIBLE;
                }
            }
        }
        child.setVisibility(visibility);
    }

    /**
     * Page views may arrive after instantiateItem returns (fragment views do).
     */
    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        updateVisibility(child);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                checkDragStart(ev);
                break;
            default:
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                checkDragStart(ev);
                return true;
            case MotionEvent.ACTION_UP:
                float dx = ev.getX() - mDownX;
                // Any release past the touch slop turns one page; the library decides by fling
                // speed and by how far the page was dragged.
                if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
                    // A swipe to the left shows the next page.
                    setCurrentItem(dx < 0 ? mCurItem + 1 : mCurItem - 1);
                }
                endDrag();
                return true;
            case MotionEvent.ACTION_CANCEL:
                endDrag();
                return true;
            default:
                return true;
        }
    }

    private void checkDragStart(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - mDownX);
        // A drag starts once the horizontal move passes the touch slop and the vertical move; the
        // library needs it to exceed twice the vertical move.
        if (!mDragging && dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY)) {
            mDragging = true;
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            for (OnPageChangeListener listener : listeners()) {
                listener.onPageScrollStateChanged(SCROLL_STATE_DRAGGING);
            }
        }
    }

    private void endDrag() {
        if (mDragging) {
            mDragging = false;
            // This goes straight from dragging to idle; the library reports SCROLL_STATE_SETTLING
            // in between while the page moves into place.
            for (OnPageChangeListener listener : listeners()) {
                listener.onPageScrollStateChanged(SCROLL_STATE_IDLE);
            }
        }
    }
}
