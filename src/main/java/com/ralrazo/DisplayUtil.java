/*
 * Converts dp to pixels using the display density of the given context.
 */
package com.ralrazo;

import android.content.Context;

/**
 * Screen density helpers.
 */
public final class DisplayUtil {

    private DisplayUtil() {
    }

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * dp to pixels, rounded to the nearest pixel.
     */
    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.75 is 27.5,
        // plus 0.5 is 28.0, so 28 px.
        return (int) (dpValue * getDensity(context) + 0.5f);
    }
}
