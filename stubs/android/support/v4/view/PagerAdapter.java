// Stand-in for the support library's android.support.v4.view.PagerAdapter: supplies the pages of a
// ViewPager.
package android.support.v4.view;

import android.view.View;
import android.view.ViewGroup;

/**
 * A page is any object the adapter returns from instantiateItem; isViewFromObject ties it to the
 * child view it added to the pager.
 */
public abstract class PagerAdapter {
    public static final int POSITION_UNCHANGED = -1;
    public static final int POSITION_NONE = -2;

    /** The pager showing this adapter, told about data changes. */
    ViewPager mViewPager;

    public abstract int getCount();

    public abstract boolean isViewFromObject(View view, Object object);

    public abstract Object instantiateItem(ViewGroup container, int position);

    public abstract void destroyItem(ViewGroup container, int position, Object object);

    /**
     * New position of a page after a data change, or POSITION_NONE to rebuild it.
     */
    public int getItemPosition(Object object) {
        return POSITION_UNCHANGED;
    }

    public void notifyDataSetChanged() {
        if (mViewPager != null) {
            mViewPager.dataSetChanged();
        }
    }
}
