/*
 * Fills the fragment's mRecyclerView field from the view with id fragment_home_rcv in bind, and
 * sets it back to null in unbind.
 */
package com.syrimex.hlstreet.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.syrimex.hlstreet.R;
import com.syrimex.hlstreet_library.loadview.ExtendedRecyclerView;

public class CollectTopicFragment$$ViewBinder<T extends CollectTopicFragment> implements ButterKnife.ViewBinder<T> {


  @Override
  public void bind(final ButterKnife.Finder finder, T target, Object source) {
    View view;
    // findRequiredView fails, naming the quoted field in its message, when the id is absent from
    // the source.
    view = finder.findRequiredView(source, R.id.fragment_home_rcv, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.fragment_home_rcv, "field 'mRecyclerView'");
  }

  @Override
  public void unbind(T target) {
      target.mRecyclerView = null;
  }
}
