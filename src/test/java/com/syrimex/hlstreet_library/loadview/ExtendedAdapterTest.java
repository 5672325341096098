/*
 * Checks the RecyclerView adapters in loadview. An ExtendedAdapter is built with a banner type, a
 * goods type and a load-more callback that records positions. The tests read item counts and view
 * types, and one lays the adapter out in a two-column StaggeredGridLayoutManager to see which rows
 * span both columns and when the next page is requested. A last test registers an
 * AdapterDataObserver on RVAdapter and RecyclerAdapter and compares the notifications each change
 * produces.
 */
package com.syrimex.hlstreet_library.loadview;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.SparseArray;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * 首页的用法：轮播行 + 两列瀑布流 + 分页加载；and what the loadview RecyclerView adapters tell the view.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ExtendedAdapterTest {

    /**
     * Filled by the callback of every adapter made in newAdapter. As an instance field it starts
     * empty for each test method.
     */
    private final List<Integer> loadMoreCalls = new ArrayList<>();

    /**
     * View types Integer.MIN_VALUE (banner) and 0 (goods) both map to one simple layout. With the
     * leading argument 4, the tests expect a 4-item first list to gain a footer row and a later
     * 2-item batch to remove it.
     */
    private ExtendedAdapter newAdapter(List<ViewItem> page) {
        SparseArray<Integer> ids = new SparseArray<>();
        ids.put(Integer.MIN_VALUE, android.R.layout.simple_list_item_1);
        ids.put(0, android.R.layout.simple_list_item_1);
        ExtendedAdapter adapter = new ExtendedAdapter(4, page, ids) {
            @Override
            public void convert(RecyclerHolder holder, ViewItem item, int viewType, int position) {
                holder.setText(android.R.id.text1, String.valueOf(item.getModel()));
            }
        };
        adapter.setLoadMoreCallback(new ExtendedAdapter.OnLoadMore() {
            @Override
            public void loadMore(int position) {
                loadMoreCalls.add(position);
            }
        });
        return adapter;
    }

    /**
     * Makes count items of a single view type whose models are "goods0", "goods1" and so on.
     */
    private static List<ViewItem> page(int viewType, int count) {
        List<ViewItem> list = new ArrayList<>();
        for (int i = 0; i < count; i++) list.add(new ViewItem(viewType, "goods" + i));
        return list;
    }

    @Test
    public void fullPageShowsFooterSpanningBothColumnsAndAsksForNextPage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<ViewItem> first = new ArrayList<>();
        // The banner item plus three goods makes four items, the same size that earns a footer in
        // the other tests.
        first.add(new ViewItem(Integer.MIN_VALUE, "banner"));
        first.addAll(page(0, 3));
        ExtendedAdapter adapter = newAdapter(first);

        ExtendedRecyclerView view = new ExtendedRecyclerView(activity);
        view.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        view.setProgressAdapter(adapter);
        activity.setContentView(view);
        // A 2000 px height leaves room for every row to be bound, including the footer, and the
        // load-more request has been made by the time layout returns.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 2000);

        RecyclerView rv = view.getRecyclerView();
        // Four items plus the footer give 5, and the footer at position 4 reports
        // Integer.MAX_VALUE as its type.
        assertEquals(5, adapter.getItemCount());
        assertEquals(Integer.MAX_VALUE, adapter.getItemViewType(4));
        // Rows are looked up through the layout manager, so each checked position must be on
        // screen. The banner and the footer span both columns, while the ordinary goods row at 1
        // takes one.
        assertTrue(spansBoth(rv, 0));
        assertFalse(spansBoth(rv, 1));
        assertTrue(spansBoth(rv, 4));
        // Exactly one request, carrying the footer's position 4, shows the next page is asked for
        // once when the footer appears, not once per row.
        assertEquals(1, loadMoreCalls.size());
        assertEquals(4, (int) loadMoreCalls.get(0));
    }

    @Test
    public void shortPageRemovesFooterAndEndsPaging() {
        List<ViewItem> first = page(0, 4);
        ExtendedAdapter adapter = newAdapter(first);
        // No view is needed here, because counts and types are read straight from the adapter: 4
        // goods plus the footer.
        assertEquals(5, adapter.getItemCount());

        // After a batch of 2 the tests expect 6 rows, not 7. The footer is gone, position 5 is a
        // goods row of type 0, and getCompleted reports true.
        adapter.addAll(page(0, 2));

        assertEquals(6, adapter.getItemCount());
        assertEquals(0, adapter.getItemViewType(5));
        assertTrue(adapter.getCompleted());
    }

    @Test
    public void addedItemGoesBeforeTheFooter() {
        ExtendedAdapter adapter = newAdapter(page(0, 4));

        // The new item lands at data index 4 after the existing goods. The footer moves from
        // position 4 to 5 and keeps its Integer.MAX_VALUE type.
        adapter.addItem(new ViewItem(0, "new"));

        assertEquals(6, adapter.getItemCount());
        assertEquals("new", adapter.getDataList().get(4).getModel());
        assertEquals(Integer.MAX_VALUE, adapter.getItemViewType(5));
    }

    @Test
    public void addedAndRemovedRowsReachTheView() {
        Context app = RuntimeEnvironment.getApplication();
        // The strings sit in a resizable ArrayList because Arrays.asList alone gives a fixed-size
        // list.
        RVAdapter<String> rv = new RVAdapter<String>(app, new ArrayList<>(Arrays.asList("A", "B", "C")), android.R.layout.simple_list_item_1) {
            @Override
            public void convert(RecyclerHolder holder, String item, int position) {
            }
        };
        List<String> rvEvents = events(rv);
        // Appending D and E after A, B and C is reported as an insert of 2 at position 3.
        // Inserting X at index 1 is reported as an insert of 1 at 1.
        rv.addAllData(Arrays.asList("D", "E"));
        rv.addAllData(1, Collections.singletonList("X"));
        // Removing several items is reported as one plain change rather than removed ranges, so
        // the view redraws everything. The data ends as B, C, D, E.
        rv.removeAllData(Arrays.asList("A", "X"));
        assertEquals(Arrays.asList("B", "C", "D", "E"), rv.getDataList());
        assertEquals(Arrays.asList("inserted 3+2", "inserted 1+1", "changed"), rvEvents);

        RecyclerAdapter recycler = new RecyclerAdapter(app, page(0, 3), android.R.layout.simple_list_item_1) {
            @Override
            public void convert(RecyclerHolder holder, ViewItem item, int position) {
            }
        };
        List<String> recyclerEvents = events(recycler);
        // RecyclerAdapter reports the same ranges for both forms of addAll: 3+2 after three items,
        // then 1+1 at index 1.
        recycler.addAll(page(0, 2));
        recycler.addAll(1, page(0, 1));
        assertEquals(Arrays.asList("inserted 3+2", "inserted 1+1"), recyclerEvents);
    }

    /** What an adapter tells its RecyclerView from now on ("changed" alone: redraw everything). */
    private static List<String> events(RecyclerView.Adapter<?> adapter) {
        // The observer is registered before any change, so the list holds only the notifications
        // from the changes that follow. Range changes and removals are recorded too, which lets
        // the expected lists prove they did not happen.
        final List<String> events = new ArrayList<>();
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                events.add("changed");
            }

            @Override
            public void onItemRangeChanged(int start, int count) {
                events.add("changed " + start + "+" + count);
            }

            @Override
            public void onItemRangeInserted(int start, int count) {
                events.add("inserted " + start + "+" + count);
            }

            @Override
            public void onItemRangeRemoved(int start, int count) {
                events.add("removed " + start + "+" + count);
            }
        });
        return events;
    }

    /**
     * findViewByPosition gives null for a row that is not laid out, which would make the next line
     * throw. The cast holds because the layout manager is a StaggeredGridLayoutManager.
     */
    private static boolean spansBoth(RecyclerView rv, int position) {
        View child = rv.getLayoutManager().findViewByPosition(position);
        return ((StaggeredGridLayoutManager.LayoutParams) child.getLayoutParams()).isFullSpan();
    }
}
