/*
 * Reads screen measurements: the display metrics, the status bar height from the platform's named
 * dimension, and the toolbar height from the theme.
 */
package com.home.softoutfit.util;

import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public class DisplayUtils {

    public static DisplayMetrics getMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static int getStatusBarHeight(Context context) {
        // Looks the dimension up by name in the android package. An id of 0 means no such
        // resource, and the height is then 0.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    // from the theme, since the toolbar may not be laid out yet
    public static int getActionBarHeight(Toolbar toolbar) {
        TypedValue value = new TypedValue();
        Context context = toolbar.getContext();
        // Resolves appcompat's actionBarSize attribute and converts its packed dimension to pixels
        // with the current display metrics.
        if (context.getTheme().resolveAttribute(android.support.v7.appcompat.R.attr.actionBarSize, value, true)) {
            return TypedValue.complexToDimensionPixelSize(value.data, context.getResources().getDisplayMetrics());
        }
        // Falls back to the measured height, which is 0 before the toolbar has been laid out.
        return toolbar.getHeight();
    }
}
