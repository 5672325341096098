/*
 * Two adapter checks for list screens. The first calls CommonAdapter.getView directly and shows
 * that a row handed back as convertView returns the same view with the same holder, while the
 * holder's position follows each call. The second attaches a ListAdapter to a real ListView,
 * removes two of its three items in one call, and lays the list out again to see that only the
 * remaining row is drawn.
 */
package com.syrimex.hlstreet_library.loadview;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

/**
 * 好友列表的用法：复用的行拿到同一个 holder，getPosition 是新的位置(用来决定字母头)；ListAdapter in a ListView.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CommonAdapterTest {

    @Test
    public void recycledRowKeepsHolderAndReportsItsNewPosition() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<CommonViewHolder> holders = new ArrayList<>();
        final List<Integer> positions = new ArrayList<>();
        // convert records the holder and the position it reports at call time, so reuse can be
        // checked after both getView calls. The adapter starts with an empty list and gets its two
        // items from addAll.
        CommonAdapter<String> adapter = new CommonAdapter<String>(activity, new ArrayList<String>(), android.R.layout.simple_list_item_1) {
            @Override
            public void convert(CommonViewHolder holder, String item) {
                holder.setText(android.R.id.text1, item);
                holders.add(holder);
                positions.add(holder.getPosition());
            }
        };
        adapter.addAll(Arrays.asList("A", "B"));
        FrameLayout parent = new FrameLayout(activity);

        View row = adapter.getView(0, null, parent);
        // Passing the first row back as convertView is the way a ListView reuses a row that has
        // scrolled away.
        View recycled = adapter.getView(1, row, parent);

        assertSame(row, recycled);
        assertSame(holders.get(0), holders.get(1));
        // Positions 0 then 1 on one holder object mean getPosition reflects the latest getView
        // call, not the position the holder was first made for.
        assertEquals(Arrays.asList(0, 1), positions);
        assertEquals(2, adapter.getCount());
    }

    @Test
    public void removingSeveralItemsRedrawsTheList() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<ViewItem> items = new ArrayList<>();
        for (String s : Arrays.asList("A", "B", "C")) items.add(new ViewItem(0, s));
        ListAdapter adapter = new ListAdapter(activity, items, android.R.layout.simple_list_item_1) {
            @Override
            public void convert(ListHolder holder, ViewItem item, int position) {
                holder.setText(android.R.id.text1, (String) item.getModel());
            }
        };
        ListView list = new ListView(activity);
        list.setAdapter(adapter);
        activity.setContentView(list);
        // Measuring and laying out makes the ListView create its row views, so there are visible
        // children before anything is removed.
        layout(list);

        adapter.removeAllData(Arrays.asList(items.get(0), items.get(1)));
        // a ListView that was not told keeps showing the removed rows
        layout(list);

        // A single child showing "C" confirms that both removed items left the list in one call.
        assertEquals(1, list.getChildCount());
        assertEquals("C", ((TextView) list.getChildAt(0)).getText().toString());
    }

    /**
     * Measures exactly 480 by 800 and lays the view out at the origin, which is enough for a
     * ListView to fill its rows.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }
}
