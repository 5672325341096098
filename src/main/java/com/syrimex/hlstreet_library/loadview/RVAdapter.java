package com.syrimex.hlstreet_library.loadview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/*
 * 自定义ItemView
 */
public abstract class RVAdapter<T> extends
        RecyclerView.Adapter<RecyclerHolder> {
    /**
     * 数据源
     */
    protected List<T> mDatas;
    /**
     * Generic adapter using either one layout for every row or a map from view type to layout id.
     */
    private Context mContext;


    private int layoutId;
    private Map<Integer, Integer> map;
    //single type
    private boolean singleType = true;


    public RVAdapter(Context context, List<T> mDatas, int layoutId) {

        mContext = context;
        this.mDatas = mDatas;
        this.layoutId = layoutId;
        singleType = true;

    }

    /**
     * @param context
     * @param mDatas  添加数据源mDatas ，只需要添加此行语句
     * @param map     定义不同的标签和layoutid 在匿名类重写moreType()方法即可,必须重写moreType()方法
     */
    public RVAdapter(Context context, List<T> mDatas, Map<Integer, Integer> map) {

        mContext = context;
        this.mDatas = mDatas;
        this.map = map;
        singleType = false;
    }


    @Override
    public int getItemCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public int getItemViewType(int position) {
        // In single mode every row has type 0. In map mode, moreType decides the type, and its
        // default returns 0.
        return singleType ? super.getItemViewType(position) : moreType(position);

    }

    //mutil itemView
    public int moreType(int position) {
        return 0;
    }

    @Override
    public RecyclerHolder onCreateViewHolder(ViewGroup parent,
                                             int viewType) {
        RecyclerHolder viewHolder;
        if (singleType) {
            viewHolder = RecyclerHolder.get(mContext, parent, layoutId);
        } else {
            // The map must hold a layout for every value moreType can return.
            viewHolder = RecyclerHolder.get(mContext, parent, map.get(viewType));
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerHolder holder, int position) {

        convert(holder, mDatas.get(position), position);
    }

    public abstract void convert(RecyclerHolder holder, T item, int position);


    //add与delete,request thread need work in UI thread


    /**
     * Add a data,add mothod;
     *
     * @param pre_position
     * @param data
     */
    public void addData(int pre_position, T data) {
        isNullData();
        // Negative positions are clamped to 0. A position past the size makes List.add throw
        // IndexOutOfBoundsException.
        int position = pre_position < 0 ? 0 : pre_position;
        mDatas.add(position, data);
        notifyItemInserted(position);// below current position data item will move down 1number
    }


    /**
     * insert a data into current items
     *
     * @param pre_position
     * @param data
     */
    public void addAllData(int pre_position, List<T> data) {
        isNullData();
        int position = pre_position < 0 ? 0 : pre_position;
        mDatas.addAll(position, data);
        notifyItemRangeInserted(position, data.size());//below current position data item will move 'data' number
    }


    // add a list data in the lattest
    public void addAllData(List<T> data) {
        isNullData();
        int j = mDatas.size();
        mDatas.addAll(j, data);
        // The range starts at the old end. With 5 existing and 3 new items it covers positions 5
        // to 7.
        notifyItemRangeInserted(j, data.size());
    }

    /**
     * remove appoint position base on prev position;
     *
     * @param pre_position;
     */
    public void removeData(int pre_position) {
        isNullData();
        // -1 removes the first item. An index at or past the size, or any index on an empty list,
        // throws.
        int position = pre_position < 0 ? 0 : pre_position;
        mDatas.remove(position);
        notifyItemRemoved(position);// current position below's data item will move up 1number


    }


    public void removeData(T data) {
        isNullData();
        int i = mDatas.indexOf(data);
        if (i >= 0) {
            // remove(Object) drops the first equal element, which is the one at index i.
            mDatas.remove(data);
            notifyItemRemoved(i);

        } else {
            // If the item is not found, the whole list is redrawn.
            notifyDataSetChanged();
        }
    }

    /**
     * remove List<T> data item from mDatas,not include mDatas;
     *
     * @param data the data need handled;
     */
    public void removeAllData(List<T> data) {
        isNullData();
        Iterator<T> it = data.iterator();
        while (it.hasNext()) {
            mDatas.remove(it.next());
        }
        notifyDataSetChanged();

    }


    /**
     * clear all data from datas
     */
    public void clearAll() {
        isNullData();
        Iterator<T> it = mDatas.iterator();
        // The size is captured before removal so the range covers every old item.
        int num = mDatas.size();
        while (it.hasNext()) {
            it.next();
            it.remove();
        }

        notifyItemRangeRemoved(0, num);
    }

    /**
     * replace datas from current list;
     *
     * @param newData
     */
    public void replaceAll(List<T> newData) {
        isNullData();
        clearAll();
        // clearAll empties the current list in place before the new items are appended.
        addAllData(newData);

    }


    /**
     * data is null check;
     */
    private void isNullData() {
        if (mDatas == null) {
            throw new NullPointerException("数据为空");
        }
    }


    /**
     * get all data;
     *
     * @return
     */
    public List<T> getDataList() {
        isNullData();
        return mDatas;
    }

}
