/*
 * Fills DialogueSettingActivity's toolbar, its two checkboxes, the clear-history row and the
 * profile button from the layout by id. unbind clears these fields again.
 */
package com.syrimex.hlstreet.activity;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.syrimex.hlstreet.R;

public class DialogueSettingActivity$$ViewBinder<T extends DialogueSettingActivity> implements ButterKnife.ViewBinder<T> {
    /**
     * findRequiredView raises an error naming the quoted field if an id is not found in source.
     * castView then gives the view its field's type, for example LinearLayout for ll_clear.
     */
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
        target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
        view = finder.findRequiredView(source, R.id.dialogue_setting_isdisturb, "field 'cb_isDisturb'");
        target.cb_isDisturb = finder.castView(view, R.id.dialogue_setting_isdisturb, "field 'cb_isDisturb'");
        view = finder.findRequiredView(source, R.id.dialogue_setting_isblacklist, "field 'cb_isBlacklist'");
        target.cb_isBlacklist = finder.castView(view, R.id.dialogue_setting_isblacklist, "field 'cb_isBlacklist'");
        view = finder.findRequiredView(source, R.id.dialogue_setting_clear, "field 'll_clear'");
        target.ll_clear = finder.castView(view, R.id.dialogue_setting_clear, "field 'll_clear'");
        view = finder.findRequiredView(source, R.id.dialogue_setting_look, "field 'btn_look'");
        target.btn_look = finder.castView(view, R.id.dialogue_setting_look, "field 'btn_look'");
    }

    /**
     * Nulling all five fields releases the activity's references to its views; a field added to
     * bind needs a matching line here.
     */
    @Override
    public void unbind(T target) {
        target.mToolbar = null;
        target.cb_isDisturb = null;
        target.cb_isBlacklist = null;
        target.ll_clear = null;
        target.btn_look = null;
    }
}
