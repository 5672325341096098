/*
 * Looks up the required recycler view by its id in the source and stores it in the target's
 * mRecyclerView field; unbind sets that field back to null so the fragment stops holding the view.
 */
package com.syrimex.hlstreet.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.syrimex.hlstreet.R;
import com.syrimex.hlstreet_library.loadview.ExtendedRecyclerView;

public class MessageOneFragment$$ViewBinder<T extends com.syrimex.hlstreet.fragment.MessageOneFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.fragment_message_zero_rcv, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.fragment_message_zero_rcv, "field 'mRecyclerView'");
  }

  @Override public void unbind(T target) {
    target.mRecyclerView = null;
  }
}
