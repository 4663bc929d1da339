// Stand-in for the wearable support library's android.support.wearable.view.FragmentGridPagerAdapter:
// the pages of a GridViewPager are platform fragments, added into page containers through the
// fragment manager.
package android.support.wearable.view;

import android.app.Fragment;
import android.app.FragmentManager;
import android.view.ViewGroup;

/**
 * Subclasses say how many rows and columns there are and which fragment sits at each page.
 */
public abstract class FragmentGridPagerAdapter {
    private final FragmentManager mFragmentManager;

    public FragmentGridPagerAdapter(FragmentManager fm) {
        mFragmentManager = fm;
    }

    public abstract Fragment getFragment(int row, int column);

    public abstract int getRowCount();

    public abstract int getColumnCount(int row);

    /**
     * Adds the page's fragment into the container (which has a view id) at once.
     */
    Object instantiateItem(ViewGroup container, int row, int column) {
        Fragment fragment = getFragment(row, column);
        // Committed at once here; the library batches page changes into one transaction.
        mFragmentManager.beginTransaction().add(container.getId(), fragment)
                .commitNowAllowingStateLoss();
        return fragment;
    }

    void destroyItem(ViewGroup container, int row, int column, Object object) {
        mFragmentManager.beginTransaction().remove((Fragment) object).commitNowAllowingStateLoss();
    }
}
