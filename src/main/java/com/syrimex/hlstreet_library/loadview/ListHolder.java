/*
 * ViewHolder for ListView adapters. The constructor inflates the row layout and stores itself in
 * the view's tag. get either builds a new holder or takes the tagged one and moves it to the new
 * position. getView caches child lookups by id, and the text and image setters go through that
 * cache.
 */
package com.syrimex.hlstreet_library.loadview;

import android.content.Context;
import android.net.Uri;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * ListView 通用 ViewHolder：保存在 convertView 的 tag 里，复用时只更新位置。
 * CommonViewHolder 是它在 CommonAdapter 里的名字。
 */
public class ListHolder {

    private final SparseArray<View> mViews = new SparseArray<>();
    private final View mConvertView;
    private int mPosition;

    protected ListHolder(Context context, ViewGroup parent, int layoutId, int position) {
        mPosition = position;
        // With attachToRoot false, the parent only supplies layout params, and the ListView adds
        // the row itself.
        mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        // get relies on this tag to recover the holder from a recycled convertView.
        mConvertView.setTag(this);
    }

    /**
     * convertView 为空时新建，否则取出它的 holder
     */
    public static ListHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        if (convertView == null) {
            return new ListHolder(context, parent, layoutId, position);
        }
        return ((ListHolder) convertView.getTag()).moveTo(position);
    }

    ListHolder moveTo(int position) {
        mPosition = position;
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            // An id not found is cached as null, so it is searched again next time.
            mViews.put(viewId, view);
        }
        // The cast is unchecked here and is checked at the caller's assignment, so asking for the
        // wrong view type throws ClassCastException there.
        return (T) view;
    }

    public View getConvertView() {
        return mConvertView;
    }

    public int getPosition() {
        return mPosition;
    }

    public void setText(int viewId, String text) {
        TextView view = getView(viewId);
        view.setText(text);
    }

    /**
     * 用 Fresco 加载图片，控件须为 SimpleDraweeView
     */
    public void setImageFresco(int viewId, String uri) {
        SimpleDraweeView view = getView(viewId);
        view.setImageURI(Uri.parse(uri));
    }
}
