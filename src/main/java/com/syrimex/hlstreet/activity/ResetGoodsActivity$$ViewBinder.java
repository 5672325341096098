/*
 * Copies the edit-goods screen's views into the activity's fields. bind looks up each required
 * view by its id in the source and casts it to the field's type. unbind clears the same seven
 * fields, so the activity no longer holds the views after teardown.
 */
package com.syrimex.hlstreet.activity;

import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.syrimex.hlstreet.R;

public class ResetGoodsActivity$$ViewBinder<T extends ResetGoodsActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // A single scratch variable is reused for every lookup. The quoted field description is the
    // text findRequiredView uses to name the field when the id is missing from the layout.
    View view;
    view = finder.findRequiredView(source, R.id.post_goods_toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.post_goods_toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.post_goods_rcv, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.post_goods_rcv, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.post_goods_textinputlayout_name, "field 'tv_name'");
    target.tv_name = finder.castView(view, R.id.post_goods_textinputlayout_name, "field 'tv_name'");
    view = finder.findRequiredView(source, R.id.post_goods_textinputlayout_content, "field 'tv_content'");
    target.tv_content = finder.castView(view, R.id.post_goods_textinputlayout_content, "field 'tv_content'");
    view = finder.findRequiredView(source, R.id.post_goods_address, "field 'tv_address'");
    target.tv_address = finder.castView(view, R.id.post_goods_address, "field 'tv_address'");
    view = finder.findRequiredView(source, R.id.post_goods_class, "field 'tv_class'");
    target.tv_class = finder.castView(view, R.id.post_goods_class, "field 'tv_class'");
    view = finder.findRequiredView(source, R.id.post_goods_new, "field 'tv_new'");
    target.tv_new = finder.castView(view, R.id.post_goods_new, "field 'tv_new'");
  }

  @Override
  public void unbind(T target) {
    // Clears exactly the fields that bind assigns, in the same order. Any field added to or
    // removed from bind has to be mirrored here.
    target.mToolbar = null;
    target.mRecyclerView = null;
    target.tv_name = null;
    target.tv_content = null;
    target.tv_address = null;
    target.tv_class = null;
    target.tv_new = null;
  }
}
