/*
 * Generated ButterKnife binder for ResultActivity. bind finds each required view by id in the
 * source and casts it into the matching activity field. unbind clears the same five fields.
 */
package com.syrimex.hlstreet.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.syrimex.hlstreet.R;

public class ResultActivity$$ViewBinder<T extends ResultActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView reports the quoted field name when an id is absent from the source. Every one
   * of these five ids must therefore exist in the inflated layout.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.result_bar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.result_bar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.result_spinner_address, "field 'btn_address'");
    target.btn_address = finder.castView(view, R.id.result_spinner_address, "field 'btn_address'");
    view = finder.findRequiredView(source, R.id.result_spinner_class, "field 'btn_class'");
    target.btn_class = finder.castView(view, R.id.result_spinner_class, "field 'btn_class'");
    view = finder.findRequiredView(source, R.id.result_spinner_regex, "field 'btn_regex'");
    target.btn_regex = finder.castView(view, R.id.result_spinner_regex, "field 'btn_regex'");
    view = finder.findRequiredView(source, R.id.result_rcv, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.result_rcv, "field 'mRecyclerView'");
  }

  /**
   * Nulls every field that bind set, so the activity holds no view references after unbinding.
   */
  @Override public void unbind(T target) {
    target.mToolbar = null;
    target.btn_address = null;
    target.btn_class = null;
    target.btn_regex = null;
    target.mRecyclerView = null;
  }
}
