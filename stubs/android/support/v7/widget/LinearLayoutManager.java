// Stand-in for the support library's android.support.v7.widget.LinearLayoutManager (vertical list).
package android.support.v7.widget;

import android.content.Context;

/**
 * Marks a RecyclerView as a vertical list, the way its rows are always laid out.
 */
public class LinearLayoutManager extends RecyclerView.LayoutManager {

    public LinearLayoutManager(Context context) {
    }
}
