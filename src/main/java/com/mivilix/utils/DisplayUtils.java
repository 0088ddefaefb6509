/*
 * Converts dp values to pixels by scaling them with the display density from
 * BaseUtils.getContext().
 */
package com.mivilix.utils;

import android.util.DisplayMetrics;

public class DisplayUtils {
    public static int dpToPx(double d) {
        return (int) (getMetrics().density * d);
    }

    public static int dpToPxRounded(int d) {
        // Adding 0.5 rounds half up, so 4.5 px becomes 5, not 4.
        return (int) ((getMetrics().density * d) + 0.5f);
    }

    public static DisplayMetrics getMetrics() {
        return BaseUtils.getContext().getResources().getDisplayMetrics();
    }
}
