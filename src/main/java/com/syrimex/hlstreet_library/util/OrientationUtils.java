package com.syrimex.hlstreet_library.util;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.support.annotation.NonNull;

/**
 * OrientationUtil
 */
public class OrientationUtils {


    /**
     * Make activity orientation landscape.
     *
     * @param activity Activity.
     */
    public static void setOrientationLandscape(@NonNull Activity activity) {
        // Locks to landscape until unlockOrientation or another request replaces it.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    /**
     * Make activity orientation portrait.
     *
     * @param activity Activity.
     */
    public static void setOrientationPortrait(@NonNull Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }


    /**
     * Unlock activity orientation.
     *
     * @param activity Activity.
     */
    public static void unlockOrientation(@NonNull Activity activity) {
        // UNSPECIFIED gives the orientation choice back to the system, undoing either lock above.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

}
