/*
 * Copies seven views of the post-goods layout into PostGoodsActivity's fields and clears them
 * again. bind finds each view by id in the source and casts it to the type of its field. unbind
 * sets the same fields back to null, so the activity keeps no views after it is unbound.
 */
package com.syrimex.hlstreet.activity;

import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.syrimex.hlstreet.R;

public class PostGoodsActivity$$ViewBinder<T extends PostGoodsActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws if the id is missing from the source, and its text names the field
    // that failed. castView then converts the view to the field's declared type, such as
    // TextInputLayout or TextView.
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
    // Releases exactly the fields that bind filled. A second bind call reassigns all seven fields.
    target.mToolbar = null;
    target.mRecyclerView = null;
    target.tv_name = null;
    target.tv_content = null;
    target.tv_address = null;
    target.tv_class = null;
    target.tv_new = null;
  }
}
