/*
 * Copies views out of the inflated layout into the six @Bind fields of FriendsActivity and clears
 * them again. bind must run before the activity touches any of those fields. Each findRequiredView
 * call fails, reporting the quoted field description, when its id is absent from the layout.
 * castView then converts the found view to the field's declared type, and unbind sets the same six
 * fields back to null.
 */
package com.syrimex.hlstreet.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.syrimex.hlstreet.R;

public class FriendsActivity$$ViewBinder<T extends com.syrimex.hlstreet.activity.FriendsActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
        target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
        view = finder.findRequiredView(source, R.id.school_friend_member_search_input, "field 'search_et'");
        target.search_et = finder.castView(view, R.id.school_friend_member_search_input, "field 'search_et'");
        view = finder.findRequiredView(source, R.id.school_friend_member_search_icon, "field 'search_icon'");
        target.search_icon = finder.castView(view, R.id.school_friend_member_search_icon, "field 'search_icon'");
        view = finder.findRequiredView(source, R.id.school_friend_member, "field 'mListView'");
        target.mListView = finder.castView(view, R.id.school_friend_member, "field 'mListView'");
        view = finder.findRequiredView(source, R.id.school_friend_dialog, "field 'friend_dialog'");
        target.friend_dialog = finder.castView(view, R.id.school_friend_dialog, "field 'friend_dialog'");
        view = finder.findRequiredView(source, R.id.school_friend_sidrbar, "field 'friend_sidrbar'");
        target.friend_sidrbar = finder.castView(view, R.id.school_friend_sidrbar, "field 'friend_sidrbar'");
    }

    /**
     * Nulls exactly the fields that bind filled, so a field added to bind must also be cleared
     * here.
     */
    @Override
    public void unbind(T target) {
        target.mToolbar = null;
        target.search_et = null;
        target.search_icon = null;
        target.mListView = null;
        target.friend_dialog = null;
        target.friend_sidrbar = null;
    }
}
