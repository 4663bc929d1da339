package com.beldetra.music.base.util;

import android.content.Context;
import android.content.res.Resources;

/**
 * Sizes of the system bars, read from the system's own dimensions.
 */
public class DisplayUtil {

    /**
     * Height of the status bar in pixels, or 0 when the system does not define one.
     */
    public static int getStatusBarHeight(Context context) {
        return getSystemDimension(context, "status_bar_height");
    }

    /**
     * Height of the navigation bar in pixels, or 0 when the system does not define one.
     */
    public static int getNavigationBarHeight(Context context) {
        return getSystemDimension(context, "navigation_bar_height");
    }

    private static int getSystemDimension(Context context, String name) {
        Resources resources = context.getResources();
        // getIdentifier returns 0 when the system has no dimension of that name, which the check
        // turns into 0.
        int resourceId = resources.getIdentifier(name, "dimen", "android");
        // A defined height does not mean the bar is shown on screen.
        return resourceId > 0 ? resources.getDimensionPixelSize(resourceId) : 0;
    }
}
