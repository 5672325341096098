/*
 * Binds the home fragment's recycler view: bind looks up the required view with id
 * fragment_home_rcv in the given source, casts it and stores it in mRecyclerView, and unbind sets
 * that field back to null.
 */
package com.syrimex.hlstreet.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.syrimex.hlstreet.R;
import com.syrimex.hlstreet_library.loadview.ExtendedRecyclerView;

public class HomeFragment$$ViewBinder<T extends HomeFragment> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.fragment_home_rcv, "field 'mRecyclerView'");
        target.mRecyclerView = finder.castView(view, R.id.fragment_home_rcv, "field 'mRecyclerView'");
    }

    @Override public void unbind(T target) {
        target.mRecyclerView = null;
    }
}
