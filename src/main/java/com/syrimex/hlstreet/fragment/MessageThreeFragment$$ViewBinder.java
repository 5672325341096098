/*
 * Wires MessageThreeFragment's list field to its view. bind looks up the required recycler view by
 * id, casts it and stores it on the target, and unbind sets the field back to null.
 */
package com.syrimex.hlstreet.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.syrimex.hlstreet.R;
import com.syrimex.hlstreet_library.loadview.ExtendedRecyclerView;

public class MessageThreeFragment$$ViewBinder<T extends MessageThreeFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.fragment_message_zero_rcv, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.fragment_message_zero_rcv, "field 'mRecyclerView'");
  }

  @Override public void unbind(T target) {
    target.mRecyclerView = null;
  }
}
