/*
 * Converts a density-independent pixel value to whole device pixels with the context's display
 * metrics, rounding to the nearest integer.
 */
package com.syrimex.hlstreet_library.materialedittext;

import android.content.Context;
import android.util.TypedValue;

class Density {
    public static int dp2px(final Context context, final float dpValue) {
        final float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue,
                context.getResources().getDisplayMetrics());
        return Math.round(px);
    }
}
