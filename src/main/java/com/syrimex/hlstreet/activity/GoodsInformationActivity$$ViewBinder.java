package com.syrimex.hlstreet.activity;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.syrimex.hlstreet.R;
import com.syrimex.hlstreet_library.loadview.ExtendedRecyclerView;

public class GoodsInformationActivity$$ViewBinder<T extends GoodsInformationActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.goods_information_toolbar, "field 'mToolBar'");
        target.mToolBar = (Toolbar) finder.castView(view, R.id.goods_information_toolbar, "field 'mToolBar'");
        view = finder.findRequiredView(source, R.id.goods_information_rcv, "field 'mRecyclerView'");
        target.mRecyclerView = (ExtendedRecyclerView) finder.castView(view, R.id.goods_information_rcv, "field 'mRecyclerView'");
        view = finder.findRequiredView(source, R.id.goods_information_parent, "field 'rl_parent'");
        target.rl_parent = (LinearLayout) finder.castView(view, R.id.goods_information_parent, "field 'rl_parent'");
        view = finder.findRequiredView(source, R.id.goods_information_send, "field 'btn_send'");
        target.btn_send = (Button) finder.castView(view, R.id.goods_information_send, "field 'btn_send'");
        view = finder.findRequiredView(source, R.id.goods_information_commont, "field 'et_commont'");
        target.et_commont = (EditText) finder.castView(view, R.id.goods_information_commont, "field 'et_commont'");
    }

    @Override
    public void unbind(T target) {
        target.mToolBar = null;
        target.mRecyclerView = null;
        target.rl_parent = null;
        target.btn_send = null;
        target.et_commont = null;
    }
}
