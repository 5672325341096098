/*
 * Copies the activity's four views out of an inflated layout into its fields, and clears them
 * again later. bind looks up each id in the source through the finder, which fails if the view is
 * absent, then casts the view to the field's type and assigns it. unbind sets the same four fields
 * to null so the views can be released.
 */
package com.syrimex.hlstreet.activity;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.syrimex.hlstreet.R;

public class SelectPhotoActivity$$ViewBinder<T extends SelectPhotoActivity> implements
        ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        View view;
        // Each lookup-and-cast pair uses the same id; the quoted string names the field in the
        // finder's error message.
        view = finder.findRequiredView(source, R.id.photo_select_rcv, "field 'mRecyclerView'");
        target.mRecyclerView =finder.castView(view, R.id.photo_select_rcv, "field 'mRecyclerView'");
        view = finder.findRequiredView(source, R.id.photo_select_toolbar, "field 'mToolbar'");
        target.mToolbar =finder.castView(view, R.id.photo_select_toolbar, "field 'mToolbar'");
        view = finder.findRequiredView(source, R.id.photo_select_dir, "field 'select_dir'");
        target.select_dir =finder.castView(view, R.id.photo_select_dir, "field 'select_dir'");
        view = finder.findRequiredView(source, R.id.photo_select_scaning, "field 'select_scaning'");
        target.select_scaning =finder.castView(view, R.id.photo_select_scaning, "field 'select_scaning'");
    }

    @Override
    public void unbind(T target) {
        target.mRecyclerView = null;
        target.mToolbar = null;
        target.select_dir = null;
        target.select_scaning = null;
    }
}
