/*
 * Shows a paged list of forum threads, optionally headed by an image carousel, either for all
 * members or for one member. onRefresh and loadMore send the same paging request to one of two
 * endpoints, chosen by whether member_id is empty. They pass the returned JSON arrays to
 * RefreshAsyncTask, which parses them off the main thread into ViewItem rows. Its onPostExecute
 * then replaces or appends the adapter's data, depending on the isRefrsh value captured when the
 * task started. curpage and pagecount are shared by both requests and the task: each successful
 * response overwrites them, and the next loadMore asks for page curpage + 1.
 */
package com.syrimex.hlstreet.fragment;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.facebook.drawee.view.SimpleDraweeView;
import com.squareup.okhttp.Request;
import com.syrimex.hlstreet.BaseFragment;
import com.syrimex.hlstreet.R;
import com.syrimex.hlstreet.activity.GoodsInformationActivity;
import com.syrimex.hlstreet.activity.TopicInformationActivity;
import com.syrimex.hlstreet.activity.WebActivity;
import com.syrimex.hlstreet.event.InfoEvent;
import com.syrimex.hlstreet.model.CarousalModel;
import com.syrimex.hlstreet.model.PostModel;
import com.syrimex.hlstreet.model.ResultModel;
import com.syrimex.hlstreet.utils.ImageUtil;
import com.syrimex.hlstreet.utils.OkHttpClientManager;
import com.syrimex.hlstreet_library.divider.HorizontalDividerItemDecoration;
import com.syrimex.hlstreet_library.loadview.CustomItemAnimator;
import com.syrimex.hlstreet_library.loadview.ExtendedAdapter;
import com.syrimex.hlstreet_library.loadview.ExtendedRecyclerView;
import com.syrimex.hlstreet_library.loadview.RecyclerHolder;
import com.syrimex.hlstreet_library.loadview.ViewItem;

import greendao.User;
import greendao.UserDaoHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both interfaces feed the same adapter: pull-to-refresh reloads page one, and the adapter's
 * load-more callback fetches the next page.
 */
public class CommunityFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, ExtendedAdapter.OnLoadMore {

    @Bind(R.id.fragment_home_rcv)
    ExtendedRecyclerView mRecyclerView;
    private ExtendedAdapter mAdapter;
    /**
     * Empty or null selects the all-threads endpoint; otherwise only this member's threads are
     * requested, and long-press delete is offered when it equals the online user's id.
     */
    private String member_id;
    /**
     * Read once in initView; null when no user is online, which turns off long-press delete.
     */
    private User user;
    private boolean hasHeader;//判断是否有头部
    /**
     * Page number last reported by the server, not the one requested; requests send curpage + 1,
     * so after a refresh reports page 1 the next loadMore asks for page 2.
     */
    private int curpage = 0;
    /**
     * Total pages reported by the server; once curpage reaches it after a loadMore, the adapter is
     * marked complete.
     */
    private int pagecount = 0;
    /**
     * Also sent as the pagesize parameter and given to ExtendedAdapter.
     */
    private int everyCount = 20;//每页数据数
    /**
     * Set before each RefreshAsyncTask starts, which keeps its value. The task reads it on its
     * background thread to decide whether a banner array was passed and whether to replace or
     * append the list.
     */
    private boolean isRefrsh = true;

    /**
     * getMessage reads the arguments back under these same keys, so the keys must match in both
     * places.
     */
    public static CommunityFragment newInstance(String member_id, boolean hasHeader) {

        CommunityFragment fragment = new CommunityFragment();
        Bundle bundle = new Bundle();
        bundle.putString("member_id", member_id);
        // 这里判断是否有头部轮播图
        bundle.putBoolean("HASHEADER", hasHeader);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void getMessage(Bundle bundle) {
        // A missing flag means no header, which also leaves out pull-to-refresh and the banner
        // view type.
        hasHeader = bundle.getBoolean("HASHEADER", false);
        member_id = bundle.getString("member_id");
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.fragment_home;
    }

    @Override
    public boolean isBindEventBusHere() {
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // With the adapter nulled, network callbacks and tasks that finish after destruction skip
        // their updates through their mAdapter null checks.
        mAdapter = null;
    }

    @Override
    public void initView() {
        user = UserDaoHelper.getInstance().getOnlineUser();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        //添加分割线
        mRecyclerView.addItemDecoration(new HorizontalDividerItemDecoration.
                Builder(mContext)
                .color(Color.TRANSPARENT)
                .sizeResId(R.dimen.common_6dp)
                .build());
        // Pull-to-refresh is hooked up only when there is a header; without one, the list reloads
        // only on the first delayed load, an InfoEvent or a delete.
        if (hasHeader) {
            mRecyclerView.setRefreshListener(this);//设置刷新监听
        }
        mRecyclerView.setItemAnimator(new CustomItemAnimator());
        mRecyclerView.setRefreshingColorResources(android.R.color.holo_orange_light,
                android.R.color.holo_blue_light,
                android.R.color.holo_green_light,
                android.R.color.holo_red_light);
        //添加布局文件
        SparseArray<Integer> ids = new SparseArray<>();
        // View types map to layouts here: Integer.MIN_VALUE is the banner row and 0 the thread
        // row; RefreshAsyncTask produces the same keys and convert switches on them.
        if (hasHeader) {
            ids.put(Integer.MIN_VALUE, R.layout.layout_banner);
        }
        ids.put(0, R.layout.fragment_community_item);

        ArrayList<ViewItem> list = new ArrayList<>();
        // Binds each row by its type; listeners are set again on every bind because holders are
        // reused.
        mAdapter = new ExtendedAdapter(everyCount, list, ids) {
            @Override
            public void convert(RecyclerHolder holder, ViewItem viewItem, int type, final int position) {
                switch (type) {
                    case Integer.MIN_VALUE:
                        ArrayList<CarousalModel> carousalList = (ArrayList<CarousalModel>) viewItem.getModel();
                        // A null list leaves the banner row unbound.
                        if (carousalList != null) {
                            ArrayList<View> viewList = new ArrayList<>(carousalList.size());
                            for (int i = 0; i < carousalList.size(); i++) {
                                final CarousalModel carousalModel = carousalList.get(i);
                                // One image view is inflated for each carousel entry, so the
                                // banner pages follow the entries in order.
                                SimpleDraweeView bannerImage = (SimpleDraweeView) LayoutInflater.from(mContext).inflate(R.layout.layout_banner_item, null);
                                ImageUtil.setSimpleDraweeView(bannerImage, carousalModel.getAddress());
                                viewList.add(bannerImage);
                                // 点击轮播图时跳转
                                bannerImage.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Type 0 opens a product and type 1 a thread, and both
                                        // need a numeric param; type 2 opens the param as a web
                                        // address with an empty title; any other type ignores the
                                        // click.
                                        if (carousalModel.getType() == 0) {
                                            Bundle bundle = new Bundle();
                                            bundle.putInt("goods_id", Integer.parseInt(carousalModel.getParam()));
                                            readyGo(GoodsInformationActivity.class, bundle);
                                        } else if (carousalModel.getType() == 1) {
                                            Bundle bundle = new Bundle();
                                            bundle.putLong("thread_id", Long.parseLong(carousalModel.getParam()));
                                            readyGo(TopicInformationActivity.class, bundle);
                                        } else if (carousalModel.getType() == 2) {
                                            Bundle bundle = new Bundle();
                                            bundle.putString("url", carousalModel.getParam());
                                            bundle.putString("title", "");
                                            readyGo(WebActivity.class, bundle);
                                        }
                                    }
                                });
                            }
                            BGABanner banner = holder.getView(R.id.recycler_banner);
                            ViewGroup.LayoutParams params = banner.getLayoutParams();
                            ((RecyclerView.LayoutParams) params).height = mScreenWidth * 3 / 10;
                            banner.setLayoutParams(params);

                            banner.setViews(viewList);
                            // The banner starts again at its first page whenever the row is
                            // rebound.
                            banner.setCurrentItem(0);
                        }
                        break;
                    // Type 1 rows get no binding.
                    case 1:
                        break;
                    default:
                        // Reads the model from the adapter's data at this position; a row without
                        // a PostModel stays as inflated.
                        final PostModel model = (PostModel) mDatas.get(position).getModel();
                        if (model == null) {
                            return;
                        }
                        holder.setText(R.id.communityfragment_item_title, model.getTitle());
                        holder.setText(R.id.communityfragment_item_description, model.getDescription());
                        holder.setText(R.id.communityfragment_item_post, model.getPost_num() + " 回复");
                        holder.setText(R.id.communityfragment_item_thumb, model.getThumb() + " 赞");
                        holder.setText(R.id.communityfragment_item_time, model.getLast_post_time());
                        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Bundle bundle = new Bundle();
                                bundle.putLong("thread_id", model.getThread_id());
                                bundle.putLong("user_id", model.getUser_id());
                                readyGo(TopicInformationActivity.class, bundle);
                            }
                        });
                        // A long-click listener is set here only on a member's own list, where
                        // member_id equals the online user's id.
                        if (user != null && String.valueOf(user.getUser_id()).equals(member_id)) {
                            holder.getConvertView().setOnLongClickListener(new View.OnLongClickListener() {
                                @Override
                                public boolean onLongClick(View v) {
                                    HashMap<String, String> map = new HashMap<>();
                                    map.put("thread_id", String.valueOf(model.getThread_id()));
                                    OkHttpClientManager.postAsyn(user.getToken(), "member_thread/delete", map, new OkHttpClientManager.ResultCallback<String>() {
                                        @Override
                                        public void onError(Request request, Exception e) {
                                            showToast(mRecyclerView, "error");
                                        }

                                        @Override
                                        public void onResponse(String response) {
                                            toLogI(response);
                                            JSONObject obj;
                                            try {
                                                obj = new JSONObject(response);
                                                // Code 1 signals failure and shows the server
                                                // message; any other code counts as success and
                                                // reloads from page one, so the deleted thread
                                                // leaves the list.
                                                if (obj.optInt("code") == 1)
                                                    showToast(mRecyclerView, obj.optString("msg", "error"));
                                                else {
                                                    showToast(mRecyclerView, obj.optString("info", "删除成功"));
                                                    // 重新加载
                                                    onRefresh();
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                    // Returning true consumes the long press, so the plain click
                                    // does not fire as well.
                                    return true;
                                }
                            });
                        }
                        break;
                }
            }
        };
        //加载更多数据
        mAdapter.setLoadMoreCallback(this);
        // The adapter is attached and the first load started after a one-second delay; the null
        // check covers a view unbound in the meantime, though onRefresh still runs.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mRecyclerView != null)
                    mRecyclerView.setProgressAdapter(mAdapter);
                onRefresh();
            }
        }, 1000);
    }

    //网络请求数据
    public void onEvent(InfoEvent infoEvent) {
        // Any InfoEvent reloads the list, but only while the view is still bound.
        if (mRecyclerView != null)
            onRefresh();
    }

    @Override
    public void onRefresh() {
        // Resetting to 0 makes the request ask for page 1 (curpage + 1).
        curpage = 0;
        HashMap<String, String> params = new HashMap<>();
        params.put("curpage", String.valueOf(curpage + 1));
        params.put("pagesize", String.valueOf(everyCount));
        params.put("member_id", member_id);
        OkHttpClientManager.postAsyn(TextUtils.isEmpty(member_id) ? "thread/getThreadList" : "thread/getMemberThreadList", params, new OkHttpClientManager.ResultCallback<String>() {

            @Override
            public void onAfter() {
                // Runs after success or failure, so the spinner stops either way.
                super.onAfter();
                if (mRecyclerView != null)
                    mRecyclerView.getSwipeToRefresh().setRefreshing(false);
            }

            @Override
            public void onError(Request request, Exception e) {
                toLogI("onFailure==" + request);
                if (mAdapter != null) {
                    mAdapter.setCompleted(false);
                    // If at most one item is shown, for example only the banner or nothing, the
                    // list is cleared instead of left partly filled.
                    if (mAdapter.getDataList().size() <= 1)//加载失败
                        mAdapter.replaceAll(new ArrayList<ViewItem>());
                }
            }

            @Override
            public void onResponse(String responseString) {
                //请求数据成功后，执行异步任务
                try {
                    JSONObject obj = new JSONObject(responseString);
                    // Code 1 is an error reply, and the list stays as it was.
                    if (obj.optInt("code") == 1) {
                        showToast(mRecyclerView, obj.optString("msg", ""));
                    } else {
                        JSONObject info = obj.optJSONObject("info");
                        // Both default to 0 when absent, so the next loadMore asks for page 1.
                        curpage = info.optInt("curpage", 0);
                        pagecount = info.optInt("pagecount", 0);
                        isRefrsh = true;//设置为刷新
                        // The thread array goes first and the carousel array second; the task
                        // reads them by those positions.
                        new RefreshAsyncTask().execute(info.optJSONArray("threadlist"), info.optJSONArray("carousal_list"));
                        toLogI("onSuccess==" + info);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void loadMore(int position) {
        // Same request as onRefresh, but curpage is not reset, so it fetches the page after the
        // last one reported.
        HashMap<String, String> params = new HashMap<>();
        params.put("curpage", String.valueOf(curpage + 1));
        params.put("pagesize", String.valueOf(everyCount));
        params.put("member_id", member_id);
        OkHttpClientManager.postAsyn(TextUtils.isEmpty(member_id) ? "thread/getThreadList" : "thread/getMemberThreadList", params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                toLogI("onFailure==" + request);
                // A failed page keeps the rows already shown.
                if (mAdapter != null) mAdapter.setCompleted(false);
            }

            @Override
            public void onResponse(String responseString) {
                //请求数据成功后，执行异步任务
                try {
                    JSONObject obj = new JSONObject(responseString);
                    if (obj.optInt("code") == 1) {
                        showToast(mRecyclerView, obj.optString("msg") + "");
                    } else {
                        JSONObject info = obj.optJSONObject("info");
                        curpage = info.optInt("curpage");
                        pagecount = info.optInt("pagecount");
                        // Only the thread array is passed; with the flag false the task never
                        // reads a second element.
                        isRefrsh = false;
                        new RefreshAsyncTask().execute(info.optJSONArray("threadlist"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Parses thread and carousel JSON into ViewItems on a background thread and records success in
     * a ResultModel, then applies dataList to the adapter on the main thread.
     */
    private class RefreshAsyncTask extends AsyncTask<JSONArray, Integer, ResultModel> {
        /** The flag as it stood when this task was started; a later response may change the fragment's. */
        private final boolean isRefrsh = CommunityFragment.this.isRefrsh;
        /**
         * Filled in doInBackground and read in onPostExecute; AsyncTask runs them in that order,
         * so no extra synchronization is needed.
         */
        private List<ViewItem> dataList;

        @Override
        protected ResultModel doInBackground(JSONArray... params) {
            ResultModel result = new ResultModel();
            dataList = new ArrayList<>();
            try {
                // A task given no arrays at all reports failure.
                if (params.length == 0) {
                    result.setSuccess(false);
                } else {
                    //先判断是刷新还是加载更多
                    if (isRefrsh) {
                        JSONArray carousalArray = params[1];
                        //先加载轮播图
                        if (carousalArray != null) {
                            // 5 is only the starting capacity; the list grows for more entries.
                            ArrayList<CarousalModel> carousalModels = new ArrayList<>(5);
                            JSONObject obj;
                            for (int i = 0; i < carousalArray.length(); i++) {
                                // An element that is not an object throws, and the catch below
                                // treats that as a parse failure.
                                obj = (JSONObject) carousalArray.get(i);
                                CarousalModel model = new CarousalModel();
                                model.setTitle(obj.optString("title"));
                                model.setAddress(obj.optString("address"));
                                model.setCarousal_id(obj.optInt("carousal_id"));
                                model.setCategory(obj.optString("category"));
                                model.setParamType(obj.optString("type"), obj.optString("param"));
                                model.setSort(obj.optInt("sort"));
                                carousalModels.add(model);
                            }
                            // Carousel data is parsed in every refresh but shown only when the
                            // fragment has a header; index 0 keeps the banner first.
                            if (hasHeader) {
                                dataList.add(0, new ViewItem(Integer.MIN_VALUE, carousalModels));
                            }
                        }
                    }
                    JSONArray threadArray = params[0];
                    if (threadArray == null) {
                        // With no thread array, success means nothing was parsed. For example, a
                        // refresh with a banner but no threads fails, yet the banner still shows,
                        // because a failed refresh replaces the list with dataList.
                        result.setSuccess(dataList.isEmpty());
                    } else {
                        result.setSuccess(true);
                        JSONObject data;
                        for (int i = 0; i < threadArray.length(); i++) {
                            data = (JSONObject) threadArray.get(i);

                            PostModel model = new PostModel();
                            // Missing fields take fixed placeholder values instead of failing the
                            // parse.
                            model.setCreation_time(data.optString("created", "creation time"));
                            model.setDescription(data.optString("description", "description"));
                            model.setLast_post_time(data.optString("last_post_time", "last_post_time"));
                            model.setPost_num(data.optInt("post_num", 0));
                            model.setThread_id(data.optLong("thread_id", -1));
                            model.setThumb(data.optInt("thumb", 0));
                            model.setTitle(data.optString("title", "title"));
                            model.setTop(data.optInt("top", 0));
                            model.setUser_avatar(data.optString("member_avatar", "http://img4.duitang.com/uploads/item/201508/06/20150806103815_aKSzE.thumb.700_0.png"));
                            model.setUser_id(data.optLong("member_id", -1));
                            model.setUser_name(data.optString("member_name", "name"));
                            model.setType(data.optString("type", "type"));

                            // Each thread becomes a type 0 row, matching the thread layout
                            // registered in initView.
                            dataList.add(new ViewItem(0, model));
                        }
                    }
                }

            } catch (Exception e) {
                // Any parse error marks the whole batch as failed and sets an error message; rows
                // parsed before the error stay in dataList.
                e.printStackTrace();
                result.setSuccess(false);
                result.setError("数据解析失败");
            }
            return result;
        }

        @Override
        protected void onPostExecute(ResultModel result) {
            super.onPostExecute(result);

            if (!result.isSuccess()) {
                // A failed refresh stops the spinner and still replaces the list with whatever was
                // parsed, which may be nothing; a failed loadMore changes nothing.
                if (isRefrsh) {
                    if (mRecyclerView != null)
                        mRecyclerView.getSwipeToRefresh().setRefreshing(false);
                    if (mAdapter != null)
                        mAdapter.replaceAll(dataList);
                }
            } else {
                if (mAdapter != null) {
                    if (isRefrsh) {
                        // A refresh allows loading more again before it replaces the rows.
                        mAdapter.setCompleted(false);
                        mAdapter.replaceAll(dataList);
                    } else {
                        // E.g. after page 3 of 3, curpage 3 >= pagecount 3 marks the list
                        // complete; otherwise an empty page only shows a toast. The rows are
                        // appended in both cases.
                        if (curpage >= pagecount) {
                            mAdapter.setCompleted(true);
                        } else {
                            if (dataList.isEmpty()) {
                                showToast(mRecyclerView, "加载失败");
                            }
                        }
                        mAdapter.addAll(dataList);
                    }
                }
            }
        }
    }

}
