/*
 * Feeds a ListView-style BaseAdapter from a list of ViewItem and picks each row's layout by
 * looking up its viewType in a SparseIntArray of layout ids. getView gets a ListHolder from
 * ListHolder.get with that layout id and passes it, with the item, to the subclass's convert, then
 * returns the holder's view. The add, remove and replace methods change the constructor's list in
 * place. They first throw if that list is null, then call notifyDataSetChanged so the whole list
 * is redrawn.
 */
package com.syrimex.hlstreet_library.loadview;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.Iterator;
import java.util.List;

public abstract class ListAdapter extends BaseAdapter {
	/**
	 * 数据源
	 */
	protected List<ViewItem> mDatas;
	/**
	 * 上下文
	 */
	private Context mContext;
	/**
	 * 布局文件id的集合
	 */
	private SparseIntArray ids;

	public ListAdapter(Context context, List<ViewItem> mDatas, int layoutId) {

		mContext = context;
		this.mDatas = mDatas;
		ids = new SparseIntArray(1);
		// The single layout is registered under type 0, so every item needs viewType 0.
		ids.append(0, layoutId);
	}

	public ListAdapter(Context context, List<ViewItem> mDatas, SparseIntArray ids) {

		mContext = context;
		this.mDatas = mDatas;
		this.ids = ids;
	}


	/**
	 * BaseAdapter expects getItemViewType to return values from 0 to this count minus one, so the
	 * keys in ids must be numbered that way.
	 */
	@Override
	public int getViewTypeCount() {
		return ids.size();
	}

	@Override
	public int getItemViewType(int position) {
		return mDatas.get(position).viewType;
	}

	@Override
	public int getCount() {
		// A null list is tolerated here, while the mutators throw through isNullData.
		return mDatas == null ? 0 : mDatas.size();
	}

	@Override
	public ViewItem getItem(int position) {

		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever rows are added or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListHolder viewHolder = getViewHolder(position, convertView,
				parent);
		convert(viewHolder, getItem(position), position);
		return viewHolder.getConvertView();
	}

	private ListHolder getViewHolder(int position, View convertView,
	                                 ViewGroup parent) {
		return ListHolder.get(mContext, convertView, parent, ids.get(getItemViewType(position)), position);
	}


	public abstract void convert(ListHolder holder, ViewItem item, int position);

	//添加与删除，request thread need work in UI thread

	public void addData(int position, ViewItem data) {
		isNullData();
		int i = mDatas.size();
		// Out-of-range positions are ignored; with 3 items, 0 to 3 are accepted and 3 appends.
		if (position < 0 || position > i) {
			return;
		}
		mDatas.add(position, data);
		notifyDataSetChanged();
	}


	public void addData(ViewItem data) {
		isNullData();
		mDatas.add(data);
		notifyDataSetChanged();
	}


	public void changeItem(int position, ViewItem item) {
		isNullData();
		removeData(position);
		addData(position, item);
	}


	public void addAll(int position, List<ViewItem> data) {
		isNullData();
		int i = mDatas.size();
		if (position < 0 || position > i) {
			return;
		}
		mDatas.addAll(position, data);
		notifyDataSetChanged();
	}


	public void addAll(List<ViewItem> data) {
		isNullData();
		int i = mDatas.size();
		mDatas.addAll(i, data);
		notifyDataSetChanged();
	}


	public void removeData(int position) {
		isNullData();
		int i = mDatas.size();
		if (i == 0 || position < 0 || position >= i) {
			return;
		}
		mDatas.remove(position);
		notifyDataSetChanged();

	}


	public void removeData(ViewItem data) {
		isNullData();
		// Removes only the first element equal to data and does nothing if none matches.
		if (mDatas.size() == 0 || mDatas.indexOf(data) == -1) {
			return;
		}
		mDatas.remove(data);
		notifyDataSetChanged();
	}

	/**
	 * The list is redrawn once, after every given item is removed.
	 */
	public void removeAllData(List<ViewItem> data) {
		isNullData();
		Iterator<ViewItem> it = data.iterator();
		while (it.hasNext()) {
			// Each element removes its first equal entry, and elements not in the list are
			// skipped.
			mDatas.remove(it.next());
		}
		notifyDataSetChanged();
	}


	public void clearAll() {
		isNullData();
		// The list is emptied in place, so the list the caller passed to the constructor is
		// emptied too.
		Iterator<ViewItem> it = mDatas.iterator();
		while (it.hasNext()) {
			it.next();
			it.remove();
		}
		notifyDataSetChanged();

	}


	public void replaceAll(List<ViewItem> newData) {
		isNullData();
		clearAll();
		addAll(newData);

	}

	private void isNullData() {
		if (mDatas == null) {
			throw new NullPointerException("数据为空");
		}
	}

	public List<ViewItem> getDataList() {
		isNullData();
		return mDatas;
	}
}
