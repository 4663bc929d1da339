// Stand-in for the support library's android.support.v7.app.ActionBar, over the platform
// android.app.ActionBar.
package android.support.v7.app;

import android.view.View;

public class ActionBar {
    private final android.app.ActionBar mActionBar;

    ActionBar(android.app.ActionBar actionBar) {
        mActionBar = actionBar;
    }

    /**
     * Like the platform call, the view shows when the bar's display options include custom views.
     */
    public void setCustomView(View view, LayoutParams layoutParams) {
        mActionBar.setCustomView(view, layoutParams);
    }

    public static class LayoutParams extends android.app.ActionBar.LayoutParams {
        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }
}
