// Stand-in for the support library's android.support.v7.app.AppCompatDelegate: gives a platform
// activity a support action bar.
package android.support.v7.app;

import android.app.Activity;
import android.os.Bundle;

/**
 * There are no AppCompat widgets or themes to set up here, so the lifecycle calls have nothing to
 * do; the action bar is the activity's own window action bar.
 */
public class AppCompatDelegate {
    private final Activity mActivity;
    private ActionBar mActionBar;

    private AppCompatDelegate(Activity activity) {
        mActivity = activity;
    }

    /**
     * The callback is ignored here, while AppCompat keeps it to report action mode events.
     */
    public static AppCompatDelegate create(Activity activity, AppCompatCallback callback) {
        return new AppCompatDelegate(activity);
    }

    /**
     * Platform widgets inflate as they are, so no view factory is needed.
     */
    public void installViewFactory() {
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onPostCreate(Bundle savedInstanceState) {
    }

    /**
     * Null when the activity's theme has no action bar.
     */
    public ActionBar getSupportActionBar() {
        if (mActionBar == null && mActivity.getActionBar() != null) {
            mActionBar = new ActionBar(mActivity.getActionBar());
        }
        return mActionBar;
    }
}
