/*
 * Binds the recycler view with id fragment_goods_rcv to the target's mRecyclerView field and
 * clears that field on unbind. The fragment's null checks on mRecyclerView rely on this to tell
 * whether the view is still bound.
 */
package com.syrimex.hlstreet.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.syrimex.hlstreet.R;
import com.syrimex.hlstreet_library.loadview.ExtendedRecyclerView;

public class GoodsFragment$$ViewBinder<T extends com.syrimex.hlstreet.fragment.GoodsFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.fragment_goods_rcv, "field 'mRecyclerView'");
        target.mRecyclerView = finder.castView(view, R.id.fragment_goods_rcv, "field 'mRecyclerView'");
    }

    @Override
    public void unbind(T target) {
        target.mRecyclerView = null;
    }
}
