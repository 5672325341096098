package com.syrimex.hlstreet.account;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.syrimex.hlstreet.AppHost;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Date;

import greendao.User;
import greendao.UserDaoHelper;

/** What the account tests do on a screen: type, tap, read the Snackbar or toast it shows. */
final class Screens {

    private Screens() {
    }

    /**
     * Runs the app, its clock going with real time (so its own delays pass), until the condition
     * holds; at most fifteen seconds.
     */
    static void until(java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            AppHost.runFor(40);
        }
    }

    /** The screen the app opens next, after whatever delay it takes. */
    static Activity next(AppHost host) {
        Activity[] next = new Activity[1];
        until(() -> (next[0] = host.follow()) != null);
        return next[0];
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

    /** Whether each of the texts is part of some text the screen shows. */
    static boolean shows(Activity a, String... texts) {
        java.util.List<String> shown = AppHost.visibleText(a);
        for (String t : texts) {
            boolean found = false;
            for (String s : shown) found |= s.contains(t);
            if (!found) return false;
        }
        return true;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The text of the Snackbar showing on the screen, or null. */
    static String snack(Activity a) {
        return find(a.getWindow().getDecorView());
    }

    /** Runs the app until the window shows a Snackbar with this text. */
    static void awaitSnack(View window, String text) {
        try {
            until(() -> text.equals(find(window)));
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
            until(() -> text.equals(snack(a)));
        } catch (AssertionError e) {
            throw new AssertionError("expected Snackbar \"" + text + "\", showing \"" + snack(a) + "\"");
        }
    }

    /** Runs the app until this toast has been shown. */
    static void awaitToast(String text) {
        try {
            until(() -> ShadowToast.showedToast(text));
        } catch (AssertionError e) {
            throw new AssertionError("expected toast \"" + text + "\", last \"" + ShadowToast.getTextOfLatestToast() + "\"");
        }
    }

    /** A call to the server as the app makes it (form fields in order), its answer as JSON. */
    static JSONObject post(String path, String... kv) {
        try {
            StringBuilder body = new StringBuilder();
            for (int i = 0; i < kv.length; i += 2)
                body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + AppHost.PORT + "/" + path).openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream os = c.getOutputStream()) {
                os.write(body.toString().getBytes("UTF-8"));
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = c.getInputStream()) {
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            }
            return new JSONObject(out.toString("UTF-8"));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Logs in through the server's login/login and saves the User as LoginActivity does. */
    static User loginAs(String mobile) {
        try {
            JSONObject info = post("login/login", "mobile", mobile, "password", "123456", "device_token", "").getJSONObject("info");
            User user = new User();
            user.setUser_id(info.optInt("member_id"));
            user.setToken(info.optString("token"));
            user.setRctoken(info.optString("rctoken"));
            user.setName(info.optString("member_name"));
            user.setAvatar(info.optString("member_avatar"));
            user.setPoints(info.optInt("member_points"));
            user.setNeeds(info.optString("like_gc"));
            user.setCity(info.optString("city"));
            user.setArea(info.optString("area"));
            user.setIsMan(info.optInt("sex") == 1);
            user.setPhone_number(info.optString("mobile"));
            user.setPassword("123456");
            user.setIsLogin(true);
            user.setDate(new Date());
            UserDaoHelper.getInstance().insert(user);
            return user;
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
    }
}
