/*
 * Backs a RecyclerView with a paged list of ViewItem rows plus a load-more footer row of view type
 * Integer.MAX_VALUE, inflated from R.layout.footer_view. The footer is appended whenever a full
 * page is present. Binding the last row past the first page sets isLoading and calls
 * OnLoadMore.loadMore. The caller then hands the next page to addAll, which drops the footer,
 * appends the page and re-adds the footer only after a full page. A short or empty page sets
 * isCompleted, which stops further loads, and the callback has to be registered with
 * setLoadMoreCallback before the end of the list is bound.
 */
package com.syrimex.hlstreet_library.loadview;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syrimex.hlstreet_library.R;

import java.util.ArrayList;
import java.util.List;

public abstract class ExtendedAdapter extends RecyclerView.Adapter<RecyclerHolder> {

    /**
     * 数据源
     */
    protected List<ViewItem> mDatas;
    /**
     * 加载时每页数据的条数
     */
    private int pageCount = 10;
    /**
     * Set when a load is requested and cleared by addAll once a non-empty page arrives; while it
     * is true, binding the last row requests nothing.
     */
    private boolean isLoading; //防止重复触发加载
    private boolean isCompleted; //数据是否加载完毕
    /**
     * Maps view type to layout id; the key Integer.MAX_VALUE is the footer layout.
     */
    private SparseArray<Integer> layoutIds;
    private OnLoadMore callback;

    /**
     * Private, so subclasses must go through a constructor that receives a data list.
     */
    private ExtendedAdapter() {
    }

    /**
     * @param pageCount 用来指定每次加载的数据条数
     */
    public ExtendedAdapter(int pageCount, List<ViewItem> datas, int layoutID) {
        if (datas == null) {
            throw new NullPointerException("没有数据源");
        }
        mDatas = datas;
        if (layoutIds == null) {
            layoutIds = new SparseArray<>();
        }
        layoutIds.put(Integer.MAX_VALUE, R.layout.footer_view);
        // Only types 0 and Integer.MAX_VALUE get a layout here, so items must carry viewType 0.
        layoutIds.put(0, layoutID);
        this.pageCount = pageCount;
        //当首次数据达到一页时添加"虚假"项
        if (mDatas.size() >= pageCount) {
            mDatas.add(getLoadMoreItem());
        }
    }

    /**
     * @param pageCount 用来指定每次加载的数据条数
     */
    public ExtendedAdapter(int pageCount, List<ViewItem> datas, SparseArray<Integer> layoutIds) {
        if (datas == null) {
            throw new NullPointerException("没有数据源");
        }
        mDatas = datas;
        if (layoutIds == null) {
            throw new NullPointerException("没有item布局");
        }
        // The footer entry is written into the caller's SparseArray itself.
        layoutIds.put(Integer.MAX_VALUE, R.layout.footer_view);//加载更多的布局
        this.layoutIds = layoutIds;//多布局
        this.pageCount = pageCount;
        //当首次数据达到一页时添加"虚假"项
        if (mDatas.size() >= pageCount) {
            mDatas.add(getLoadMoreItem());
        }
    }

    @Override
    public int getItemViewType(int position) {
        return mDatas.isEmpty() ? super.getItemViewType(position) : mDatas.get(position).viewType;
    }

    @Override
    public RecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(layoutIds.get(viewType), parent, false);
        // Footer and Integer.MIN_VALUE rows get full-span params so they stretch across all
        // columns of a staggered grid.
        if (viewType == Integer.MIN_VALUE || viewType == Integer.MAX_VALUE) {
            StaggeredGridLayoutManager.LayoutParams lp;
            lp = new StaggeredGridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setFullSpan(true);
            itemView.setLayoutParams(lp);
        }
        return RecyclerHolder.get(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerHolder holder, int position) {
        int viewType = getItemViewType(position);
        // Fires on the last row of a list at least one page long, once per pending load. With
        // pageCount 10 and 10 items plus the footer, binding position 10 calls loadMore(10). With
        // no callback set, isLoading still becomes true and the row is bound normally, so later
        // binds fire nothing.
        if (position == mDatas.size() - 1 && position >= pageCount - 1 && !isLoading && !isCompleted) {
            isLoading = true;
            if (callback != null) {
                // Returning skips convert; the last row is normally the footer, which is never
                // passed to convert anyway.
                callback.loadMore(position);//加载下一页的数据
                return;
            }
        }
        if (viewType != Integer.MAX_VALUE) {
            convert(holder, mDatas.get(position), viewType, position);
        }
    }

    /**
     * Returns the live list; edits made through it send no notification, and clearAll later swaps
     * it for a new list.
     */
    public List<ViewItem> getDataList() {
        if (mDatas == null) {
            throw new NullPointerException("no data!");
        }
        return mDatas;
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    public abstract void convert(RecyclerHolder holder, ViewItem item, int viewType, int position);

    public void addItem(ViewItem item) {
        int index = mDatas.size();
        // A shown load-more footer stays last: the item goes just before it.
        if (index > 0 && mDatas.get(index - 1).viewType == Integer.MAX_VALUE) index--;
        mDatas.add(index, item);
        notifyItemInserted(index);
    }

    public void addItem(int postion, ViewItem viewItem) {
        mDatas.add(postion, viewItem);
        notifyItemInserted(postion);
    }

    /**
     * An out-of-range position removes nothing and refreshes the whole list instead.
     */
    public void remove(int position) {
        if (!mDatas.isEmpty()) {
            if (position >= 0 && position < getItemCount()) {
                mDatas.remove(position);
                notifyItemRemoved(position);
            } else {
                notifyDataSetChanged();
            }
        }

    }

    public void remove(ViewItem item) {
        if (!mDatas.isEmpty()) {
            // indexOf and remove(Object) both find the first equal element, so the notified index
            // is the one actually removed.
            int i = mDatas.indexOf(item);
            if (i == -1) {//-1==不存在
                notifyDataSetChanged();
            } else {
                mDatas.remove(item);
                notifyItemRemoved(i);

            }
        }
    }

    /**
     * The row is replaced by a removal followed by an insertion at the same position. addItem(int,
     * ViewItem) does not step around the footer.
     */
    public void changeItem(int pos, ViewItem item) {
        remove(pos);
        addItem(pos, item);
    }


    /**
     * 添加加载的数据
     *
     * @param data 下一页的数据
     */
    public void addAll(List<ViewItem> data) {
        hideLoadMore();//加载更多完成后，删除"虚假"项(加载更多布局)
        if (data != null && !data.isEmpty()) {
            //如果下一页的数据量<每页的加载量，则表示数据加载完毕，无需进行下一次触发加载
            if (data.size() < pageCount) {
                // A short page ends paging. isLoading is cleared again below, so isCompleted alone
                // blocks further triggers.
                isLoading = true;
                isCompleted = true;
            } else if (!isCompleted) {
                // The footer is appended to a copy of the page, so the caller's list stays as it is.
                data = new ArrayList<>(data);
                data.add(getLoadMoreItem());
            }
            //新数据的起始下标
            int index = mDatas.size();
            //添加下一页的数据
            mDatas.addAll(data);
            // With pageCount 10, a page of 10 inserts 11 rows starting at the old size; a page of
            // 4 inserts 4 rows and no footer.
            notifyItemRangeInserted(index, data.size());
            isLoading = false;
        } else {
            // A null or empty page also ends paging. The footer was already removed above, so a
            // full refresh is sent.
            isLoading = true;
            isCompleted = true;
            notifyDataSetChanged();
        }

    }

    /**
     * mDatas is first pointed at datas, then clearAll swaps in a new ArrayList, and addAll copies
     * datas into it with the footer rule applied. isLoading and isCompleted are not reset here.
     */
    public void replaceAll(List<ViewItem> datas) {
        clearAll();
        if (datas == null) {
            datas = new ArrayList<>();
        }
        mDatas = datas;
        notifyItemRangeInserted(0, mDatas.size());
        clearAll();
        addAll(datas);
    }

    /**
     * Swaps in a new empty ArrayList rather than clearing, so the list held by the caller keeps
     * its items; an empty list sends no notification.
     */
    public void clearAll() {
        if (mDatas != null) {
            int i = mDatas.size();
            if (i > 0) {
                mDatas = new ArrayList<>();
                notifyItemRangeRemoved(0, i);
            }
        }
    }


    public void setLoadMoreCallback(OnLoadMore callback) {
        this.callback = callback;
    }

    public boolean getCompleted() {
        return isCompleted;
    }

    /**
     * Only changes isCompleted; a pending isLoading still blocks the next trigger.
     */
    public void setCompleted(boolean mCompleted) {
        isCompleted = mCompleted;
    }

    private ViewItem getLoadMoreItem() {
        return new ViewItem(Integer.MAX_VALUE, null);
    }

    /**
     * Removes the last row only when it is the footer, so calling this with no footer shown does
     * nothing.
     */
    private void hideLoadMore() {
        int lastPos = mDatas.size() - 1;//删除“虚假”项
        if (lastPos >= 0) {
            ViewItem last = mDatas.get(lastPos);
            if (last.viewType == Integer.MAX_VALUE) {
                mDatas.remove(lastPos);
                notifyItemRemoved(lastPos);
            }
        }
    }

    /**
     * 加载更多数据的接口
     */
    public interface OnLoadMore {
        /**
         * Receives the position of the last row, which is the footer when one is shown.
         */
        void loadMore(int position);
    }
}
