/*
 * Composite view that puts a SwipeRefreshLayout wrapping a RecyclerView under a centered
 * ProgressBar, all in one FrameLayout. The spinner shows until setProgressAdapter supplies an
 * adapter. The other methods forward setup calls to the inner RecyclerView or refresh layout, and
 * the getters expose both for anything not forwarded.
 */
package com.syrimex.hlstreet_library.loadview;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * 下拉刷新的 RecyclerView：SwipeRefreshLayout 包着 RecyclerView，
 * 在 setProgressAdapter 之前显示一个居中的加载圈。
 */
public class ExtendedRecyclerView extends FrameLayout {

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;
    private ProgressBar mProgressBar;

    public ExtendedRecyclerView(Context context) {
        // Both shorter constructors chain to the three-argument one, where all child views are
        // created.
        this(context, null);
    }

    public ExtendedRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExtendedRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mRecyclerView = new RecyclerView(context);
        mSwipeRefreshLayout = new SwipeRefreshLayout(context);
        // LayoutParams here resolves to FrameLayout.LayoutParams, and both the list and the
        // refresh layout fill the whole area.
        mSwipeRefreshLayout.addView(mRecyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mSwipeRefreshLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Added last, so it draws above the list; CENTER gravity places it in the middle.
        mProgressBar = new ProgressBar(context);
        addView(mProgressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /**
     * 设置适配器并隐藏首次加载的进度圈
     */
    public void setProgressAdapter(RecyclerView.Adapter adapter) {
        mRecyclerView.setAdapter(adapter);
        // This is the only place the spinner is hidden, and nothing in the class shows it again.
        mProgressBar.setVisibility(View.GONE);
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        mRecyclerView.setLayoutManager(layoutManager);
    }

    public void addItemDecoration(RecyclerView.ItemDecoration decoration) {
        mRecyclerView.addItemDecoration(decoration);
    }

    public void setItemAnimator(RecyclerView.ItemAnimator animator) {
        mRecyclerView.setItemAnimator(animator);
    }

    public void addOnItemTouchListener(RecyclerView.OnItemTouchListener listener) {
        mRecyclerView.addOnItemTouchListener(listener);
    }

    public void setRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
        mSwipeRefreshLayout.setOnRefreshListener(listener);
    }

    public void setRefreshingColorResources(int... colorResIds) {
        mSwipeRefreshLayout.setColorSchemeResources(colorResIds);
    }

    /**
     * 停止下拉刷新动画
     */
    public void setUnRefreshing() {
        // Call this when the loading started by the refresh listener ends, or the refresh
        // indicator keeps spinning.
        mSwipeRefreshLayout.setRefreshing(false);
    }

    public SwipeRefreshLayout getSwipeToRefresh() {
        return mSwipeRefreshLayout;
    }

    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }
}
