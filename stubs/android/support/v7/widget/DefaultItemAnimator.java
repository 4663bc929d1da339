// Stand-in for the support library's android.support.v7.widget.DefaultItemAnimator.
package android.support.v7.widget;

/**
 * Rows of the stand-in RecyclerView change without animation.
 */
public class DefaultItemAnimator extends RecyclerView.ItemAnimator {
}
