/*
 * Looks up the five views that GoodsInformationActivity's bound fields need by resource id, casts
 * each one to its field's type and assigns it. unbind sets the same five fields back to null.
 */
package com.syrimex.hlstreet.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.syrimex.hlstreet.R;

public class GoodsInformationActivity$$ViewBinder<T extends GoodsInformationActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails with the quoted field description when the id is absent from the
        // layout, so every id here must exist in the inflated view.
        view = finder.findRequiredView(source, R.id.goods_information_toolbar, "field 'mToolBar'");
        target.mToolBar = finder.castView(view, R.id.goods_information_toolbar, "field 'mToolBar'");
        view = finder.findRequiredView(source, R.id.goods_information_rcv, "field 'mRecyclerView'");
        target.mRecyclerView = finder.castView(view, R.id.goods_information_rcv, "field 'mRecyclerView'");
        view = finder.findRequiredView(source, R.id.goods_information_parent, "field 'rl_parent'");
        target.rl_parent = finder.castView(view, R.id.goods_information_parent, "field 'rl_parent'");
        view = finder.findRequiredView(source, R.id.goods_information_send, "field 'btn_send'");
        target.btn_send = finder.castView(view, R.id.goods_information_send, "field 'btn_send'");
        view = finder.findRequiredView(source, R.id.goods_information_commont, "field 'et_commont'");
        target.et_commont = finder.castView(view, R.id.goods_information_commont, "field 'et_commont'");
    }

    @Override
    public void unbind(T target) {
        // After this, the activity's view fields are null, which its delayed refresh checks for.
        target.mToolBar = null;
        target.mRecyclerView = null;
        target.rl_parent = null;
        target.btn_send = null;
        target.et_commont = null;
    }
}
