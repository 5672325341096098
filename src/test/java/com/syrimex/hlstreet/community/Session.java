package com.syrimex.hlstreet.community;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.syrimex.hlstreet.AppHost;
import com.syrimex.hlstreet.utils.OkHttpClientManager;
import com.syrimex.hlstreet.utils.Param;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import greendao.User;

/** What the community tests share: calls to the server as a member, and finding views by their text. */
final class Session {

    private Session() {
    }

    /** A call to the server as the given member (token first), answered with its JSON. */
    static JSONObject call(User user, String path, String... kv) throws Exception {
        Param[] params = new Param[kv.length / 2 + 1];
        params[0] = new Param("token", user.getToken());
        for (int i = 0; i < kv.length; i += 2) params[i / 2 + 1] = new Param(kv[i], kv[i + 1]);
        return new JSONObject(OkHttpClientManager.postAsString(path, params));
    }

    /** The shown TextView whose text is exactly the given one, or null. */
    static TextView text(View root, String text) {
        List<TextView> all = new ArrayList<>();
        collect(root, all);
        for (TextView t : all) if (t.getText().toString().trim().equals(text)) return t;
        return null;
    }

    static TextView text(Activity a, String text) {
        return text(a.getWindow().getDecorView(), text);
    }

    /** Waits until a shown TextView of the screen has the text (a Snackbar's too), and returns it. */
    static TextView await(Activity a, String text) {
        TextView[] found = new TextView[1];
        AppHost.until(() -> (found[0] = text(a, text)) != null);
        return found[0];
    }

    /** The rows of a list, 0 while it has no adapter yet. */
    static int count(RecyclerView rv) {
        return rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
    }

    /** Scrolls the list to the row at the position and returns the row once it is laid out. */
    static View row(RecyclerView rv, int position) {
        rv.scrollToPosition(position);
        View[] found = new View[1];
        AppHost.until(() -> (found[0] = rv.getLayoutManager().findViewByPosition(position)) != null);
        return found[0];
    }

    /** Types the text into the field of the block at the position. */
    static void type(RecyclerView blocks, int position, int field, String text) {
        ((EditText) row(blocks, position).findViewById(field)).setText(text);
    }

    /** The list row (a RecyclerView's child) that holds the view. */
    static View row(View v) {
        while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        return v;
    }

    private static void collect(View v, List<TextView> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) out.add((TextView) v);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
        }
    }
}
