/*
 * Looks up the three RecyclerViews of an inflated SelectView layout by id and stores them in the
 * view's fields, then clears them again on unbind. Every lookup is required, so a layout missing
 * one of the ids fails at bind time with a message naming the field.
 */
package com.syrimex.hlstreet.widget;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.syrimex.hlstreet.R;

public class SelectView$$ViewBinder<T extends SelectView> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.view_leftselect_rcv_province, "field 'rcv_privance'");
        target.rcv_privance = finder.castView(view, R.id.view_leftselect_rcv_province, "field 'rcv_privance'");
        view = finder.findRequiredView(source, R.id.view_leftselect_rcv_city, "field 'rcv_city'");
        target.rcv_city = finder.castView(view, R.id.view_leftselect_rcv_city, "field 'rcv_city'");
        view = finder.findRequiredView(source, R.id.view_leftselect_rcv_area, "field 'rcv_eara'");
        target.rcv_eara = finder.castView(view, R.id.view_leftselect_rcv_area, "field 'rcv_eara'");
    }

    @Override public void unbind(T target) {
        // Dropping the references lets the views be released once the target is unbound.
        target.rcv_privance = null;
        target.rcv_city = null;
        target.rcv_eara = null;
    }
}
