/*
 * Binds nine views of ShakeActivity's layout by resource id into its fields and clears the same
 * nine fields again on unbind. Each view is found and then cast to the type of the field it fills.
 */
package com.syrimex.hlstreet.activity;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.syrimex.hlstreet.R;

public class ShakeActivity$$ViewBinder<T extends ShakeActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each pair of calls finds the view and casts it to the field's type. The quoted field name is
   * the label ButterKnife uses in its error when a required view is missing.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.shake_toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.shake_toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.shake_up_rl, "field 'mUpRl'");
    target.mUpRl = finder.castView(view, R.id.shake_up_rl, "field 'mUpRl'");
    view = finder.findRequiredView(source, R.id.shake_down_rl, "field 'mDownRl'");
    target.mDownRl = finder.castView(view, R.id.shake_down_rl, "field 'mDownRl'");
    view = finder.findRequiredView(source, R.id.shake_goods_picture, "field 'goods_picture'");
    target.goods_picture = finder.castView(view, R.id.shake_goods_picture, "field 'goods_picture'");
    view = finder.findRequiredView(source, R.id.shake_goods_name, "field 'goods_name'");
    target.goods_name = finder.castView(view, R.id.shake_goods_name, "field 'goods_name'");
    view = finder.findRequiredView(source, R.id.shake_goods_description, "field 'goods_description'");
    target.goods_description = finder.castView(view, R.id.shake_goods_description, "field 'goods_description'");
    view = finder.findRequiredView(source, R.id.shake_result_rl, "field 'mResultRl'");
    target.mResultRl = finder.castView(view, R.id.shake_result_rl, "field 'mResultRl'");
    view = finder.findRequiredView(source, R.id.shake_points_tv, "field 'points_tv'");
    target.points_tv = finder.castView(view, R.id.shake_points_tv, "field 'points_tv'");
    view = finder.findRequiredView(source, R.id.shake_search_rl, "field 'mSearchRl'");
    target.mSearchRl = finder.castView(view, R.id.shake_search_rl, "field 'mSearchRl'");
  }

  /**
   * ShakeActivity's network callbacks read a null mSearchRl as a sign that the screen has closed.
   */
  @Override public void unbind(T target) {
    target.mToolbar = null;
    target.mUpRl = null;
    target.mDownRl = null;
    target.goods_picture = null;
    target.goods_name = null;
    target.goods_description = null;
    target.mResultRl = null;
    target.points_tv = null;
    target.mSearchRl = null;
  }
}
