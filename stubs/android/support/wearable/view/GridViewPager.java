// Stand-in for the wearable support library's android.support.wearable.view.GridViewPager: a grid
// of fragment pages, one shown at a time, paged by setCurrentItem or by swiping.
package android.support.wearable.view;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Every page of the current row is built, each in its own container with a view id; only the
 * current page is visible. Moving to another row destroys the pages of the old one.
 */
public class GridViewPager extends FrameLayout {
    private FragmentGridPagerAdapter mAdapter;
    private int mRow;
    private int mColumn;
    private int mRowMargin;
    private int mColumnMargin;
    private final List<Page> mPages = new ArrayList<>();
    private DotsPageIndicator mIndicator;
    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private boolean mDragging;

    private static class Page {
        int row;
        int column;
        FrameLayout container;
        Object object;
    }

    public GridViewPager(Context context) {
        this(context, null);
    }

    public GridViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Gap between rows and between columns; only one page shows at a time, so it is not drawn.
     */
    public void setPageMargins(int rowMarginPx, int columnMarginPx) {
        mRowMargin = rowMarginPx;
        mColumnMargin = columnMarginPx;
    }

    /**
     * Drops the old adapter's pages and shows page (0, 0) of the new one.
     */
    public void setAdapter(FragmentGridPagerAdapter adapter) {
        if (mAdapter != null) {
            for (Page page : mPages) {
                mAdapter.destroyItem(page.container, page.row, page.column, page.object);
                removeView(page.container);
            }
            mPages.clear();
        }
        mAdapter = adapter;
        mRow = 0;
        mColumn = 0;
        populate();
    }

    public FragmentGridPagerAdapter getAdapter() {
        return mAdapter;
    }

    /**
     * The current page: x is the column, y the row.
     */
    public Point getCurrentItem() {
        return new Point(mColumn, mRow);
    }

    public void setCurrentItem(int row, int column) {
        setCurrentItem(row, column, true);
    }

    /**
     * Pages move at once; smoothScroll makes no difference.
     */
    public void setCurrentItem(int row, int column, boolean smoothScroll) {
        row = Math.max(0, Math.min(row, mAdapter.getRowCount() - 1));
        column = Math.max(0, Math.min(column, mAdapter.getColumnCount(row) - 1));
        if (row == mRow && column == mColumn) {
            return;
        }
        mRow = row;
        mColumn = column;
        populate();
    }

    void setIndicator(DotsPageIndicator indicator) {
        mIndicator = indicator;
    }

    private void populate() {
        for (int i = mPages.size() - 1; i >= 0; i--) {
            Page page = mPages.get(i);
            if (page.row != mRow) {
                mPages.remove(i);
                mAdapter.destroyItem(page.container, page.row, page.column, page.object);
                removeView(page.container);
            }
        }
        // Every column of the row is built here; the library builds only the pages within its
        // offscreen page count of the current one.
        for (int column = 0; column < mAdapter.getColumnCount(mRow); column++) {
            if (findPage(column) == null) {
                Page page = new Page();
                page.row = mRow;
                page.column = column;
                page.container = new FrameLayout(getContext());
                page.container.setId(View.generateViewId());
                addView(page.container, new LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.MATCH_PARENT));
                page.object = mAdapter.instantiateItem(page.container, mRow, column);
                mPages.add(page);
            }
        }
        for (Page page : mPages) {
            page.container.setVisibility(page.column == mColumn ? VISIBLE : GONE);
        }
        if (mIndicator != null) {
            mIndicator.update();
        }
    }

    private Page findPage(int column) {
        for (Page page : mPages) {
            if (page.column == column) {
                return page;
            }
        }
        return null;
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
                // The page changes only on release and never follows the finger, unlike the
                // library, which drags pages while moving.
                float dx = ev.getX() - mDownX;
                float dy = ev.getY() - mDownY;
                // A swipe to the left shows the next column, a swipe up the next row.
                if (Math.abs(dx) > mTouchSlop && Math.abs(dx) >= Math.abs(dy)) {
                    setCurrentItem(mRow, dx < 0 ? mColumn + 1 : mColumn - 1);
                } else if (Math.abs(dy) > mTouchSlop) {
                    setCurrentItem(dy < 0 ? mRow + 1 : mRow - 1, 0);
                }
                mDragging = false;
                return true;
            default:
                mDragging = false;
                return true;
        }
    }

    private void checkDragStart(MotionEvent ev) {
        if (!mDragging && (Math.abs(ev.getX() - mDownX) > mTouchSlop
                || Math.abs(ev.getY() - mDownY) > mTouchSlop)) {
            mDragging = true;
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
    }
}
