/*
 * Connects an InfomationActivity's eleven view fields to the views with matching ids in its
 * layout, and later releases them. bind must run before the activity uses any of those fields, and
 * unbind clears them so the activity stops holding the views. Each id is looked up as required, so
 * a layout lacking one of them fails during bind instead of leaving a null field behind.
 */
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
 * The type parameter lets the same binder fill these fields on InfomationActivity or on any
 * subclass of it.
 */
public class InfomationActivity$$ViewBinder<T extends InfomationActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    @SuppressWarnings("unchecked")
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // One local is reused for every field. Each pair of calls finds the view in source and
        // then casts it to the field's declared type. The quoted text names the field in any
        // failure message.
        View view;
        view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
        target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
        view = finder.findRequiredView(source, R.id.infomation_header_parent, "field 'parent_header'");
        target.parent_header = finder.castView(view, R.id.infomation_header_parent, "field 'parent_header'");
        view = finder.findRequiredView(source, R.id.infomation_sex_parent, "field 'parent_sex'");
        target.parent_sex = finder.castView(view, R.id.infomation_sex_parent, "field 'parent_sex'");
        view = finder.findRequiredView(source, R.id.infomation_address_parent, "field 'parent_address'");
        target.parent_address = finder.castView(view, R.id.infomation_address_parent, "field 'parent_address'");
        view = finder.findRequiredView(source, R.id.infomation_phone_parent, "field 'parent_phone'");
        target.parent_phone = finder.castView(view, R.id.infomation_phone_parent, "field 'parent_phone'");
        view = finder.findRequiredView(source, R.id.infomation_needs_parent, "field 'parent_needs'");
        target.parent_needs = finder.castView(view, R.id.infomation_needs_parent, "field 'parent_needs'");
        view = finder.findRequiredView(source, R.id.infomation_header, "field 'iv_header'");
        target.iv_header = finder.castView(view, R.id.infomation_header, "field 'iv_header'");
        view = finder.findRequiredView(source, R.id.infomation_sex, "field 'tv_sex'");
        target.tv_sex = finder.castView(view, R.id.infomation_sex, "field 'tv_sex'");
        view = finder.findRequiredView(source, R.id.infomation_address, "field 'tv_address'");
        target.tv_address = finder.castView(view, R.id.infomation_address, "field 'tv_address'");
        view = finder.findRequiredView(source, R.id.infomation_phone, "field 'tv_phone'");
        target.tv_phone = finder.castView(view, R.id.infomation_phone, "field 'tv_phone'");
        view = finder.findRequiredView(source, R.id.infomation_needs, "field 'tv_needs'");
        target.tv_needs = finder.castView(view, R.id.infomation_needs, "field 'tv_needs'");
    }

    @Override
    public void unbind(T target) {
        // All eleven fields go back to null, and a later bind can fill them again from a new
        // source.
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
