/*
 * Looks up fragment_goods_rcv in the source view and assigns it to the fragment's mRecyclerView,
 * the required-view lookup failing if the view is absent; unbind sets the field back to null so
 * the fragment drops its view reference.
 */
package com.syrimex.hlstreet.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.syrimex.hlstreet.R;
import com.syrimex.hlstreet_library.loadview.ExtendedRecyclerView;

public class CollectBabyFragment$$ViewBinder<T extends CollectBabyFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.fragment_goods_rcv, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.fragment_goods_rcv, "field 'mRecyclerView'");
  }

  @Override public void unbind(T target) {
    target.mRecyclerView = null;
  }
}
