/*
 * Binds MyReplyActivity's toolbar and reply list fields to the views with ids toolbar and
 * my_reply_rcv, and unbind clears both fields back to null.
 */
package com.syrimex.hlstreet.activity;

import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife;

import com.syrimex.hlstreet.R;
import com.syrimex.hlstreet_library.loadview.ExtendedRecyclerView;

public class MyReplyActivity$$ViewBinder<T extends com.syrimex.hlstreet.activity.MyReplyActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with a message naming the field when the id is absent, so each
    // binding either succeeds or stops the bind.
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.my_reply_rcv, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.my_reply_rcv, "field 'mRecyclerView'");
  }

  /**
   * After this runs, mToolbar and mRecyclerView are null, which is why the activity's delayed
   * runnable checks mRecyclerView before using it.
   */
  @Override public void unbind(T target) {
    target.mToolbar = null;
    target.mRecyclerView = null;
  }
}
