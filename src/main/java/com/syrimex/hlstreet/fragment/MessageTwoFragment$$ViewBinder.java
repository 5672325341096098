/*
 * Binds MessageTwoFragment's mRecyclerView to the view with id fragment_message_zero_rcv, using
 * findRequiredView so a layout without that id fails at bind time, and clears it on unbind.
 */
package com.syrimex.hlstreet.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.syrimex.hlstreet.R;
import com.syrimex.hlstreet_library.loadview.ExtendedRecyclerView;

public class MessageTwoFragment$$ViewBinder<T extends MessageTwoFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.fragment_message_zero_rcv, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.fragment_message_zero_rcv, "field 'mRecyclerView'");
  }

  @Override public void unbind(T target) {
    // Setting the field to null is what the one-second delayed task in MessageTwoFragment.initView
    // checks before it attaches the adapter.
    target.mRecyclerView = null;
  }
}
