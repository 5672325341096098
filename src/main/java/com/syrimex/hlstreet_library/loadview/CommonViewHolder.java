/*
 * ListHolder subclass for CommonAdapter: a null convertView inflates a new holder, otherwise the
 * holder in the view's tag is reused.
 */
package com.syrimex.hlstreet_library.loadview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * CommonAdapter 使用的 ListHolder。
 */
public class CommonViewHolder extends ListHolder {

    private CommonViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
        super(context, parent, layoutId, position);
    }

    public static CommonViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        if (convertView == null) {
            return new CommonViewHolder(context, parent, layoutId, position);
        }
        // The tag must hold a CommonViewHolder, and moveTo returns the base type, hence the cast
        // back.
        return (CommonViewHolder) ((CommonViewHolder) convertView.getTag()).moveTo(position);
    }
}
