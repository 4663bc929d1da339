package com.beldetra.sdk.util;

import android.content.Context;

import java.util.Locale;

/**
 * Screen unit and language helpers for the SDK's screens.
 */
public class DisplayUtil {

    /**
     * Pixels for a size in dp, rounded to the nearest pixel.
     */
    public static int dip2px(Context context, float dipValue) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds positive sizes: 3 dp at density 1.5 is 4.5, which becomes 5. Negative
        // sizes round toward zero instead.
        return (int) (dipValue * density + 0.5f);
    }

    /**
     * True when the context's language is Chinese.
     */
    public static boolean isZh(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        // Only the language is compared, so every Chinese region counts.
        return "zh".equals(locale.getLanguage());
    }
}
