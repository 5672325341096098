package com.syrimex.hlstreet.start;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrimex.hlstreet.AppHost;

import org.json.JSONObject;

/**
 * What the start and main-screen tests do besides the app: calls to the server as another device
 * would make them, and what the app started or shows.
 */
final class Server {

    private Server() {
    }

    /** Logs the member in on the server (as LoginActivity does) and returns the login's info. */
    static JSONObject login(String mobile) throws Exception {
        return AppHost.post("login/login", "mobile", mobile, "password", "123456", "device_token", "test").getJSONObject("info");
    }

    static String startedClass(Intent intent) {
        return intent == null || intent.getComponent() == null ? null : intent.getComponent().getClassName();
    }

    /** Draws frames for a while, as the display does while views animate (pager, drawer). */
    static void frames(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        Bitmap frame = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        for (int n = 0; n < 30; n++) {
            AppHost.runFor(20);
            decor.draw(new Canvas(frame));
        }
    }

    /** Whether a shown view (a Snackbar too) of the screen has this text. */
    static boolean shows(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), text);
    }

    private static boolean find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return false;
        if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText()))) return true;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) if (find(g.getChildAt(i), text)) return true;
        }
        return false;
    }
}
