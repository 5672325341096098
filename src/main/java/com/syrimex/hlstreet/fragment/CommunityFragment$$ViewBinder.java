/*
 * Copies the fragment's list view from the layout into its mRecyclerView field on bind and clears
 * that field on unbind, so the fragment's null checks can tell when the view is gone.
 */
package com.syrimex.hlstreet.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.syrimex.hlstreet.R;
import com.syrimex.hlstreet_library.loadview.ExtendedRecyclerView;

public class CommunityFragment$$ViewBinder<T extends CommunityFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.fragment_home_rcv, "field 'mRecyclerView'");
        target.mRecyclerView = finder.castView(view, R.id.fragment_home_rcv, "field 'mRecyclerView'");
    }

    @Override
    public void unbind(T target) {
        target.mRecyclerView = null;
    }
}
