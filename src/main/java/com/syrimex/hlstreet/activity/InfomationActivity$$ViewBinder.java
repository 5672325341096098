package com.syrimex.hlstreet.activity;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.syrimex.hlstreet.R;

/**
 * Binds each annotated view field of InfomationActivity to the view with the matching id.
 */
public class InfomationActivity$$ViewBinder<T extends InfomationActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    @SuppressWarnings("unchecked")
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // findRequiredView fails with the quoted field name when a view id is not found. castView
        // then checks that the view matches the field's type.
        View view;
        view = (View) finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
        target.mToolbar = (Toolbar) finder.castView(view, R.id.toolbar, "field 'mToolbar'");
        view = (View) finder.findRequiredView(source, R.id.infomation_header_parent, "field 'parent_header'");
        target.parent_header = (FrameLayout) finder.castView(view, R.id.infomation_header_parent, "field 'parent_header'");
        view = (View) finder.findRequiredView(source, R.id.infomation_sex_parent, "field 'parent_sex'");
        target.parent_sex = (FrameLayout) finder.castView(view, R.id.infomation_sex_parent, "field 'parent_sex'");
        view = (View) finder.findRequiredView(source, R.id.infomation_address_parent, "field 'parent_address'");
        target.parent_address = (FrameLayout) finder.castView(view, R.id.infomation_address_parent, "field 'parent_address'");
        view = (View) finder.findRequiredView(source, R.id.infomation_phone_parent, "field 'parent_phone'");
        target.parent_phone = (FrameLayout) finder.castView(view, R.id.infomation_phone_parent, "field 'parent_phone'");
        view = (View) finder.findRequiredView(source, R.id.infomation_needs_parent, "field 'parent_needs'");
        target.parent_needs = (LinearLayout) finder.castView(view, R.id.infomation_needs_parent, "field 'parent_needs'");
        view = (View) finder.findRequiredView(source, R.id.infomation_header, "field 'iv_header'");
        target.iv_header = (SimpleDraweeView) finder.castView(view, R.id.infomation_header, "field 'iv_header'");
        view = (View) finder.findRequiredView(source, R.id.infomation_sex, "field 'tv_sex'");
        target.tv_sex = (TextView) finder.castView(view, R.id.infomation_sex, "field 'tv_sex'");
        view = (View) finder.findRequiredView(source, R.id.infomation_address, "field 'tv_address'");
        target.tv_address = (TextView) finder.castView(view, R.id.infomation_address, "field 'tv_address'");
        view = (View) finder.findRequiredView(source, R.id.infomation_phone, "field 'tv_phone'");
        target.tv_phone = (TextView) finder.castView(view, R.id.infomation_phone, "field 'tv_phone'");
        view = (View) finder.findRequiredView(source, R.id.infomation_needs, "field 'tv_needs'");
        target.tv_needs = (TextView) finder.castView(view, R.id.infomation_needs, "field 'tv_needs'");
    }

    /**
     * Clears every bound view reference, so the activity no longer holds onto the views after
     * unbinding.
     */
    @Override
    public void unbind(T target) {
        target.mToolbar = null;
        target.parent_header = null;
        target.parent_sex = null;
        target.parent_address = null;
        target.parent_phone = null;
        target.parent_needs = null;
        target.iv_header = null;
        target.tv_sex = null;
        target.tv_address = null;
        target.tv_phone = null;
        target.tv_needs = null;
    }
}
