/*
 * Base ListView adapter for a single item layout. getView gets a new or recycled CommonViewHolder
 * and passes it with the item to the subclass's convert, which binds the views. The data list is
 * the caller's own list, and addAll appends to it.
 */
package com.syrimex.hlstreet_library.loadview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 单一布局的 ListView 通用适配器，数据为任意类型 T。
 */
public abstract class CommonAdapter<T> extends BaseAdapter {
    /**
     * 数据源
     */
    protected List<T> mDatas;
    private Context mContext;
    private int mItemLayoutId;

    public CommonAdapter(Context context, List<T> datas, int itemLayoutId) {
        mContext = context;
        mDatas = datas;
        mItemLayoutId = itemLayoutId;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, but getItem and addAll still need a non-null list.
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow the rows' order rather than the items.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CommonViewHolder holder = CommonViewHolder.get(mContext, convertView, parent, mItemLayoutId, position);
        convert(holder, getItem(position));
        return holder.getConvertView();
    }

    public abstract void convert(CommonViewHolder holder, T item);

    /**
     * 追加到末尾，不排序
     */
    public void addAll(List<T> data) {
        mDatas.addAll(data);
        notifyDataSetChanged();
    }
}
