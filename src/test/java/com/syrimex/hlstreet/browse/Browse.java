package com.syrimex.hlstreet.browse;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.syrimex.hlstreet.AppHost;
import com.syrimex.hlstreet.BaseApplication;
import com.syrimex.hlstreet_library.loadview.ExtendedRecyclerView;

import greendao.User;

/** What the browsing tests share: the server's calls, what the app loads at its start, the lists. */
final class Browse {

    private Browse() {
    }

    /** Publishes goods items (one picture each) as the given member, in 杭州市 西湖区. */
    static void publish(User user, String name, int count) throws Exception {
        for (int i = 0; i < count; i++)
            AppHost.post("member_goods/publishGoods", "token", user.getToken(), "name", name + i, "gc_id", "100",
                    "description", "", "city_name", "杭州市", "area_name", "西湖区", "longitude", "", "latitude", "",
                    "condition", "9", "images[]", "goods/20261201120000011_640x480_1.3333.jpg");
    }

    static RecyclerView list(View root, int id) {
        return ((ExtendedRecyclerView) root.findViewById(id)).getRecyclerView();
    }

    /** Waits for what the app loads when it starts (area list, categories), as a user's first minute does. */
    static void appReady() {
        AppHost.until(() -> BaseApplication.privanceList.size() == 4 && BaseApplication.likeMap.size() == 16);
    }

    /** Scrolls the list to a row and hands back the row's view once it is laid out. */
    static View row(RecyclerView rv, int position) {
        rv.scrollToPosition(position);
        View[] v = new View[1];
        AppHost.until(() -> {
            rv.measure(View.MeasureSpec.makeMeasureSpec(rv.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(rv.getHeight(), View.MeasureSpec.EXACTLY));
            rv.layout(rv.getLeft(), rv.getTop(), rv.getRight(), rv.getBottom());
            RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(position);
            boolean ok = h != null && h.getItemViewType() == rv.getAdapter().getItemViewType(position);
            return (v[0] = ok ? h.itemView : null) != null;
        });
        return v[0];
    }

    /** Whether a Snackbar (or other view) shows this text on the screen. */
    static boolean shows(Activity a, String text) {
        return AppHost.visibleText(a).contains(text);
    }
}
