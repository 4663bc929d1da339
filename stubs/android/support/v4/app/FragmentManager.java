// Stand-in for the support library's android.support.v4.app.FragmentManager: a handle on the host
// activity's platform fragment manager.
package android.support.v4.app;

/**
 * Obtained from AppCompatActivity.getSupportFragmentManager().
 */
public class FragmentManager {
    final android.app.FragmentManager mManager;

    public FragmentManager(android.app.FragmentManager manager) {
        mManager = manager;
    }
}
