/*
 * Binds the fragment's recycler view field from the inflated layout and clears it on unbind, so
 * the fragment keeps no view reference afterwards.
 */
package com.syrimex.hlstreet.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.syrimex.hlstreet.R;
import com.syrimex.hlstreet_library.loadview.ExtendedRecyclerView;

public class MessageFourFragment$$ViewBinder<T extends MessageFourFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an error naming the field if the id is absent, rather than
    // leaving the field null.
    view = finder.findRequiredView(source, R.id.fragment_message_zero_rcv, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.fragment_message_zero_rcv, "field 'mRecyclerView'");
  }

  @Override
  public void unbind(T target) {
    target.mRecyclerView = null;
  }
}
