// Stand-in for the support library's android.support.v7.app.AppCompatActivity: a platform activity
// that also hands out a support fragment manager, as a FragmentActivity would.
package android.support.v7.app;

import android.app.Activity;
import android.support.v4.app.FragmentManager;

public class AppCompatActivity extends Activity {
    private FragmentManager mSupportFragmentManager;

    /**
     * Wraps this activity's platform fragment manager.
     */
    public FragmentManager getSupportFragmentManager() {
        if (mSupportFragmentManager == null) {
            mSupportFragmentManager = new FragmentManager(getFragmentManager());
        }
        return mSupportFragmentManager;
    }
}
