package com.syrimex.hlstreet_library.loadview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.ViewGroup;

import java.util.Iterator;
import java.util.List;

/**
 * RecyclerView adapter mapping ViewItem.viewType to layout ids held in a SparseIntArray.
 */
public abstract class RecyclerAdapter extends RecyclerView.Adapter<RecyclerHolder> {

    /**
     * Same key as the single-layout constructor registers.
     */
    protected static final int DEFAULT_TYPE = 0;
    public static final String TAG = RecyclerAdapter.class.getSimpleName();

    private static final int LAST_POSITION = -1;

    /**
     * 数据源
     */
    protected List<ViewItem> mDatas;
    private Context mContext;

    private SparseIntArray ids;
    //single type
    private boolean singleType = true;

    /**
     * @param context
     * @param mDatas  必须提供数据源
     * @param layoutId 对应适配器只能是同一个布局文件类型，如果布局不同，需要对应创建多个适配器来区分不同的布局类型
     */
    public RecyclerAdapter(Context context, List<ViewItem> mDatas, int layoutId) {
        if (mDatas == null) {
            throw new NullPointerException("没有数据源");
        }
        mContext = context;
        this.mDatas = mDatas;
        ids = new SparseIntArray(1);
        // With one layout, every ViewItem must carry viewType 0 to find it.
        ids.append(DEFAULT_TYPE, layoutId);
    }

    /**
     * @param context
     * @param mDatas  使用自定义的ViewItem为item指定类型,ViewItem是默认实现
     *                id里面包含了所有的布局文件
     */
    public RecyclerAdapter(Context context, List<ViewItem> mDatas, SparseIntArray ids) {
        if (mDatas == null) {
            throw new NullPointerException("没有数据源");
        }
        mContext = context;
        this.mDatas = mDatas;
        this.ids = ids;
    }

    @Override
    public int getItemCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public int getItemViewType(int position) {
        return mDatas.get(position).viewType;
    }

    @Override
    public RecyclerHolder onCreateViewHolder(ViewGroup parent,
                                             int viewType) {
        // SparseIntArray.get returns 0 for a missing key, so an unregistered type passes layout id
        // 0.
        return RecyclerHolder.get(mContext, parent, ids.get(viewType));
    }

    @Override
    public void onBindViewHolder(RecyclerHolder holder, int position) {
        convert(holder, mDatas.get(position), position);
    }

    public abstract void convert(RecyclerHolder holder, ViewItem item, int position);


    //add与delete,request thread need work in UI thread


    /**
     * Add a data,add mothod,insert a data into appoint index position ,forward index+1 folows back;
     *
     * @param pre_position
     * @param data
     */
    public void addData(int pre_position, ViewItem data) {
        // There is no bounds check, so a position outside 0 to size throws.
        mDatas.add(pre_position, data);
        notifyItemInserted(pre_position);// below current position data item will move down 1number
    }

    /**
     * add data in latest,back index upon
     *
     * @param data
     * @return index of the position for data add
     */
    public int addData(ViewItem data) {
        // The size before adding is the new item's index. With 4 items, the new one lands at 4 and
        // 4 is returned.
        int index = getItemCount();
        mDatas.add(data);
        notifyItemInserted(index);
        return index;
    }

    public void changeItem(int position, ViewItem item) {
        // remove ignores an invalid position, but addData then throws if the position exceeds the
        // size.
        remove(position);
        addData(position, item);
    }

    /**
     * insert a data into current items
     *
     * @param position
     * @param data
     */
    public void addAll(int position, List<ViewItem> data) {
        mDatas.addAll(position, data);
        notifyItemRangeInserted(position, data.size());//below current position data item will move 'data' number
    }


    // add a list data in the lattest
    public void addAll(List<ViewItem> data) {
        int j = getItemCount();
        mDatas.addAll(data);
        // The range starts at the old size. Adding 3 items to 5 covers positions 5 to 7.
        notifyItemRangeInserted(j, data.size());
    }

    /**
     * remove appoint position base on prev position;
     *
     * @param pre_position;
     */

    public void remove(int pre_position) {
        // Out-of-range positions are ignored without notifying.
        if (mDatas.isEmpty() || pre_position < 0 || pre_position >= getItemCount()) return;
        mDatas.remove(pre_position);
        notifyItemRemoved(pre_position);// current position below's data item will move up 1number
    }


    public void remove(int pre_position, ViewItem data) {
        if (mDatas.isEmpty()) return;
        int i = mDatas.indexOf(data);
        Log.i(TAG, "remove: pre_position" + pre_position + ",i==" + i + ",item==" + data);
        // The item is removed only when its first index equals pre_position. Any mismatch redraws
        // the whole list instead.
        if (i != RecyclerView.NO_POSITION && i == pre_position) {
            if (pre_position != i) {
                notifyDataSetChanged();
            }
            mDatas.remove(data);
            notifyItemRemoved(i);
        } else {
            notifyDataSetChanged();
        }
    }

    public void remove(ViewItem data) {
        if (mDatas.isEmpty()) return;
        int i = mDatas.indexOf(data);
        Log.i(TAG, "remove: i==" + i + ",item==" + data);
        if (i == RecyclerView.NO_POSITION) {
            notifyDataSetChanged();
        } else {
            mDatas.remove(data);
            notifyItemRemoved(i);
        }
    }

    /**
     * clear all data from datas
     */
    public void clearAll() {
        // An empty list returns without notifying.
        if (mDatas.isEmpty()) return;
        Iterator<ViewItem> it = mDatas.iterator();
        // The count is taken before removal so the range covers every old item.
        int num = getItemCount();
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
    public void replaceAll(List<ViewItem> newData) {
        clearAll();
        addAll(newData);

    }

    /**
     * get all data;
     */
    public List<ViewItem> getDataList() {
        // This returns the live list. Edits made through it send no notifications.
        return mDatas;
    }

}
