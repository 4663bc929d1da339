// Stand-in for the support library's android.support.v4.app.Fragment: a platform fragment, so the
// host activity's fragment manager runs its whole lifecycle.
package android.support.v4.app;

/**
 * Lifecycle callbacks (onAttach, onCreate, onCreateView, onStart, onResume, ...) come from
 * android.app.Fragment.
 */
public class Fragment extends android.app.Fragment {
}
