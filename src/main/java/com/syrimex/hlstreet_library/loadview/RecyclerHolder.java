/*
 * RecyclerView holder around an item view, either given or inflated from a layout id. It caches
 * child views by id so that repeated binds skip findViewById. The setters look up a child through
 * getView and assign text, a drawable resource or a Fresco image URI.
 */
package com.syrimex.hlstreet_library.loadview;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * RecyclerView 通用 ViewHolder，找到的子 View 按 id 缓存。
 */
public class RecyclerHolder extends RecyclerView.ViewHolder {

    private final SparseArray<View> mViews = new SparseArray<>();

    private RecyclerHolder(View itemView) {
        super(itemView);
    }

    public static RecyclerHolder get(View itemView) {
        // Wraps an item view that was already inflated elsewhere.
        return new RecyclerHolder(itemView);
    }

    /**
     * 按布局 id 创建，item 布局参数取自 parent，但不加入 parent(由 RecyclerView 添加)。
     */
    public static RecyclerHolder get(Context context, ViewGroup parent, int layoutId) {
        return new RecyclerHolder(LayoutInflater.from(context).inflate(layoutId, parent, false));
    }

    /**
     * 通过 id 获取控件，返回类型由接收方决定
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            // Each id is searched once per holder, and because RecyclerView reuses holders the
            // cache lasts across rebinds.
            view = itemView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return (T) view;
    }

    public View getConvertView() {
        // Named like ListHolder's method, so binding code reads the same for both holder types.
        return itemView;
    }

    public void setText(int viewId, String text) {
        TextView view = getView(viewId);
        view.setText(text);
    }

    public void setImageResource(int viewId, int resId) {
        ImageView view = getView(viewId);
        view.setImageResource(resId);
    }

    /**
     * 用 Fresco 加载图片，控件须为 SimpleDraweeView
     */
    public void setImageFresco(int viewId, String uri) {
        SimpleDraweeView view = getView(viewId);
        view.setImageURI(Uri.parse(uri));
    }
}
