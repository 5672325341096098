package com.syrimex.hlstreet.account;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.syrimex.hlstreet.AppHost;

import org.robolectric.shadows.ShadowToast;

/** What the account tests do on a screen: type, tap, read the Snackbar or toast it shows. */
final class Screens {

    private Screens() {
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void tap(Activity a, int id) {
        View v = a.findViewById(id);
        if (v == null) throw new AssertionError("no view " + a.getResources().getResourceEntryName(id) + " on " + a);
        v.performClick();
        AppHost.waitFor(() -> true);
    }

    /** The text of the Snackbar showing on the screen, or null. */
    static String snack(Activity a) {
        return find(a.getWindow().getDecorView());
    }

    /** Runs the app until the window shows a Snackbar with this text. */
    static void awaitSnack(View window, String text) {
        try {
            AppHost.until(() -> text.equals(find(window)));
        } catch (AssertionError e) {
            throw new AssertionError("expected Snackbar \"" + text + "\", showing \"" + find(window) + "\"");
        }
    }

    private static String find(View v) {
        if (v.getId() == android.support.design.R.id.snackbar_text) return ((TextView) v).getText().toString();
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = g.getChildCount() - 1; i >= 0; i--) {
                String s = find(g.getChildAt(i));
                if (s != null) return s;
            }
        }
        return null;
    }

    /** Runs the app until the screen shows a Snackbar with this text. */
    static void awaitSnack(Activity a, String text) {
        try {
            AppHost.until(() -> text.equals(snack(a)));
        } catch (AssertionError e) {
            throw new AssertionError("expected Snackbar \"" + text + "\", showing \"" + snack(a) + "\"");
        }
    }

    /** Runs the app until this toast has been shown. */
    static void awaitToast(String text) {
        try {
            AppHost.until(() -> ShadowToast.showedToast(text));
        } catch (AssertionError e) {
            throw new AssertionError("expected toast \"" + text + "\", last \"" + ShadowToast.getTextOfLatestToast() + "\"");
        }
    }
}
