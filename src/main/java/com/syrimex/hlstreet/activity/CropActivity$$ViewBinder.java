/*
 * Connects the crop screen's layout to its CropActivity fields. bind looks up the toolbar, the six
 * aspect-ratio buttons and the crop view by resource id and stores each in its matching field, and
 * unbind clears those same eight fields.
 */
package com.syrimex.hlstreet.activity;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;

import com.isseiaoki.simplecropview.CropImageView;
import com.syrimex.hlstreet.R;

public class CropActivity$$ViewBinder<T extends CropActivity> implements ButterKnife.ViewBinder<T> {
    /**
     * Each view takes two steps. findRequiredView fails with an error naming the quoted field when
     * the id is absent from source, and castView then converts the found View to the field's
     * declared type. The quoted text only labels that error.
     */
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.crop_toolbar, "field 'mToolbar'");
        target.mToolbar = finder.castView(view, R.id.crop_toolbar, "field 'mToolbar'");
        view = finder.findRequiredView(source, R.id.crop_btn_1_1, "field 'cropBtn11'");
        target.cropBtn11 = finder.castView(view, R.id.crop_btn_1_1, "field 'cropBtn11'");
        view = finder.findRequiredView(source, R.id.crop_btn_3_4, "field 'cropBtn34'");
        target.cropBtn34 = finder.castView(view, R.id.crop_btn_3_4, "field 'cropBtn34'");
        view = finder.findRequiredView(source, R.id.crop_btn_4_3, "field 'cropBtn43'");
        target.cropBtn43 = finder.castView(view, R.id.crop_btn_4_3, "field 'cropBtn43'");
        view = finder.findRequiredView(source, R.id.crop_btn_9_16, "field 'cropBtn916'");
        target.cropBtn916 = finder.castView(view, R.id.crop_btn_9_16, "field 'cropBtn916'");
        view = finder.findRequiredView(source, R.id.crop_btn_16_9, "field 'cropBtn169'");
        target.cropBtn169 = finder.castView(view, R.id.crop_btn_16_9, "field 'cropBtn169'");
        view = finder.findRequiredView(source, R.id.crop_btn_free, "field 'cropBtnFree'");
        target.cropBtnFree = finder.castView(view, R.id.crop_btn_free, "field 'cropBtnFree'");
        view = finder.findRequiredView(source, R.id.crop_iv, "field 'mCropView'");
        target.mCropView = finder.castView(view, R.id.crop_iv, "field 'mCropView'");
    }

    /**
     * Setting every bound field back to null drops the activity's references to its views, so each
     * field filled in bind needs a matching line here.
     */
    @Override
    public void unbind(T target) {
        target.mToolbar = null;
        target.cropBtn11 = null;
        target.cropBtn34 = null;
        target.cropBtn43 = null;
        target.cropBtn916 = null;
        target.cropBtn169 = null;
        target.cropBtnFree = null;
        target.mCropView = null;
    }
}
