/*
 * Puts an activity into fullscreen by setting the fullscreen window flag; passing that flag as
 * both value and mask leaves other window flags unchanged.
 */
package com.syrimex.hlstreet_library.style;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.WindowManager;

public class FullscreenStyle extends Style {
    @Override
    public void applyStyle(@NonNull Activity activity) {
        activity.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
