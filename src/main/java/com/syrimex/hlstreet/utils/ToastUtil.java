/*
 * Keeps one app-wide Toast that showToast reuses, so a new message replaces the one on screen
 * instead of queuing behind it; init has to run before showToast.
 */
package com.syrimex.hlstreet.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

/**
 * 显示吐司
 *
 */
public class ToastUtil {
    public static Toast toast;

    public static void init(Context context) {
        if (null == toast) {
            // The lock is taken only while the Toast is missing, and the second check stops a
            // caller that waited from creating another.
            synchronized (ToastUtil.class) {
                if (null == toast) {
                    // setText only works on a Toast created by makeText
                    toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
                }
            }
        }
    }

    public static void showToast(String msg) {
        //msg不为null和空
        if (!TextUtils.isEmpty(msg)) {
            // Cancelling first hides any message still on screen before the text is replaced.
            toast.cancel();
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setText(msg);
            toast.show();
        }
    }
}
