// Stand-in for the support library's android.support.v4.app.FragmentPagerAdapter: pager pages that
// are fragments, added into the ViewPager through the fragment manager.
package android.support.v4.app;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Each position's fragment is made once by getItem; a page that leaves the pager is detached and
 * attached again when it comes back.
 */
public abstract class FragmentPagerAdapter extends PagerAdapter {
    private final FragmentManager mFragmentManager;

    public FragmentPagerAdapter(FragmentManager fm) {
        mFragmentManager = fm;
    }

    public abstract Fragment getItem(int position);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Unlike the support library's "android:switcher:<viewId>:<itemId>" tag, this one uses
        // "pager:" and the position.
        String tag = "pager:" + container.getId() + ":" + position;
        android.app.Fragment fragment = mFragmentManager.mManager.findFragmentByTag(tag);
        if (fragment != null) {
            mFragmentManager.mManager.beginTransaction().attach(fragment)
                    .commitNowAllowingStateLoss();
        } else {
            fragment = getItem(position);
            mFragmentManager.mManager.beginTransaction().add(container.getId(), fragment, tag)
                    .commitNowAllowingStateLoss();
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        mFragmentManager.mManager.beginTransaction().detach((android.app.Fragment) object)
                .commitNowAllowingStateLoss();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((android.app.Fragment) object).getView() == view;
    }
}
