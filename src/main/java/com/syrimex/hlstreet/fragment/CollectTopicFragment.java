/*
 * Shows a paged list of topic posts fetched with the online user's token from an endpoint path, by
 * default the favorites list. onRefresh asks for the first page and loadMore for the page after
 * the last one the server reported; both store the server's curpage and pagecount, set isRefrsh,
 * and hand the JSON array to RefreshAsyncTask. That task builds PostModel items off the main
 * thread, and onPostExecute then replaces or appends them in the adapter. The first load runs two
 * seconds after initView. Only in favorites mode can a long press remove a post through the
 * server.
 */
package com.syrimex.hlstreet.fragment;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import butterknife.Bind;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.squareup.okhttp.Request;
import com.syrimex.hlstreet.BaseFragment;
import com.syrimex.hlstreet.R;
import com.syrimex.hlstreet.activity.TopicInformationActivity;
import com.syrimex.hlstreet.model.PostModel;
import com.syrimex.hlstreet.model.ResultModel;
import com.syrimex.hlstreet.utils.OkHttpClientManager;
import com.syrimex.hlstreet_library.divider.HorizontalDividerItemDecoration;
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

public class CollectTopicFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, ExtendedAdapter.OnLoadMore {
    @Bind(R.id.fragment_home_rcv)
    ExtendedRecyclerView mRecyclerView;
    private ExtendedAdapter mAdapter;
    /**
     * Page number the server last reported; set to 0 by onRefresh, and each request asks for
     * curpage + 1.
     */
    private int curpage = 0;
    /**
     * Total page count from the last response; appending marks the list complete once curpage
     * reaches it.
     */
    private int pagecount = 0;
    /**
     * Sent as pagesize with every request and also given to the adapter's constructor.
     */
    private int everyCount = 20;//每页的数据量
    /**
     * Set just before RefreshAsyncTask starts; the task keeps its value for onPostExecute to choose
     * between replacing and appending.
     */
    private boolean isRefrsh = true;
    /**
     * Endpoint path for list requests; it also decides whether long-press delete is offered and
     * which array key the response is read from.
     */
    private String url ="member_favorites/getFavoritesList";

    /**
     * Stores the endpoint path under "url" in the arguments so that getMessage can restore it.
     */
    public static CollectTopicFragment newInstance(String url){
        CollectTopicFragment fragment = new CollectTopicFragment();
        Bundle args = new Bundle();
        args.putString("url",url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void getMessage(Bundle bundle) {
        // Falls back to an empty string when the key is missing; an empty path then matches
        // neither special case below.
        url = bundle.getString("url","");
    }

    @Override
    protected boolean getDeLog() {
        return false;
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.fragment_home;
    }

    @Override
    public void initView() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        // Draws a one-pixel divider in grey with alpha 0x4f (ARGB) between rows.
        mRecyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(mContext)
                .color(Color.parseColor("#4f999999")).sizeResId(R.dimen.common_1px)
                .build());
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setRefreshListener(CollectTopicFragment.this);
        mRecyclerView.setRefreshingColorResources(android.R.color.holo_orange_light, android.R.color.holo_blue_light,
                android.R.color.holo_green_light, android.R.color.holo_red_light);
        // Single row layout; each ViewItem's model is cast to PostModel, so only items built by
        // RefreshAsyncTask belong in this adapter.
        mAdapter = new ExtendedAdapter(everyCount, new ArrayList(), R.layout.fragment_topic_item) {
            @Override
            public void convert(final RecyclerHolder holder, final ViewItem viewItem, int type, int position) {
                final PostModel model = (PostModel) viewItem.getModel();
                // Rows without a model keep their previous text and listeners.
                if (model == null) return;
                holder.setText(R.id.fragment_topic_item_title, model.getTitle());
                holder.setText(R.id.fragment_topic_item_post, model.getPost_num() + " 回复");
                holder.setText(R.id.fragment_topic_item_thumb, model.getThumb() + " 赞");
                holder.setText(R.id.fragment_topic_item_time, model.getLast_post_time());
                // Tapping a row opens the topic screen with the row's thread_id, which is -1 when
                // the server omitted it.
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putLong("thread_id", model.getThread_id());
                        readyGo(TopicInformationActivity.class,bundle);
                    }
                });
                // Listeners are set again on every bind, so a recycled row keeps only its current
                // model's handlers; outside favorites mode no long-click listener is set here.
                if(url.equals("member_favorites/getFavoritesList")){
                    holder.getConvertView().setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            // The user is looked up at press time, so logging out after the list
                            // loaded blocks deletion.
                            final User user = UserDaoHelper.getInstance().getOnlineUser();
                            if(user == null){
                                showToast(mRecyclerView,"请登录");
                                // Returning false leaves the long press unconsumed when nobody is
                                // logged in.
                                return false;
                            }
                            new MaterialDialog.Builder(mContext)
                                    .theme(Theme.LIGHT)
                                    .items(R.array.delete_array).itemColorRes(R.color.translate_40)
                                    .itemsCallback(new MaterialDialog.ListCallback() {
                                        @Override
                                        public void onSelection(MaterialDialog dialog, View v, int which, CharSequence text) {
                                            // Only the first entry of delete_array acts; any other
                                            // choice just closes the dialog.
                                            if (which == 0) {//删除
                                                HashMap<String, String> map = new HashMap<>();
                                                map.put("thread_id", String.valueOf(model.getThread_id()));
                                                // Sends the post's thread_id with the user's token;
                                                // the response's code decides whether the row goes.
                                                OkHttpClientManager.postAsyn(user.getToken(), "member_favorites/addFavorite", map, new OkHttpClientManager.ResultCallback<String>() {
                                                            @Override
                                                            public void onError(Request request, Exception e) {
                                                                showToast(mRecyclerView, "删除失败");
                                                            }
                                                            @Override
                                                            public void onResponse(String response) {
                                                                try {
                                                                    JSONObject jsonObject = new JSONObject(response);
                                                                    int code = jsonObject.optInt("code");
                                                                    // A code of 1 means failure here, as in the list
                                                                    // responses, and the server's msg is shown if
                                                                    // present.
                                                                    if (code == 1) {
                                                                        showToast(mRecyclerView, jsonObject.optString("msg", "删除失败"));
                                                                    } else {
                                                                        // Removes the captured viewItem rather than the
                                                                        // position, so the correct row goes even if the list
                                                                        // shifted meanwhile.
                                                                        mAdapter.remove(viewItem);
                                                                        showToast(mRecyclerView, "删除成功!");
                                                                    }
                                                                } catch (JSONException e) {
                                                                    e.printStackTrace();
                                                                }
                                                            }
                                                        }
                                                );
                                            }
                                        }
                                    })
                                    .show();
                            // Consuming the long press keeps the click listener from firing as
                            // well.
                            return true;
                        }
                    });
                }
            }
        };
        mAdapter.setLoadMoreCallback(CollectTopicFragment.this);
        // mRecyclerView is checked for null because unbinding clears it, and the view may be gone
        // by the time the two-second delay ends.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mRecyclerView != null)
                    mRecyclerView.setProgressAdapter(mAdapter);
                onRefresh();
            }
        }, 2000);

    }

    @Override
    public void onRefresh() {
        // Without an online user no request is made and the spinner state is left as it is.
        User user = UserDaoHelper.getInstance().getOnlineUser();
        if(user == null){
            showToast(mRecyclerView,"请登录");
            return;
        }
        // Resetting here makes the request below always ask for page 1.
        curpage = 0;
        HashMap<String, String> params = new HashMap<>();
        params.put("curpage", String.valueOf(curpage + 1));
        params.put("pagesize", String.valueOf(everyCount));
        params.put("fav_type", "thread");
        OkHttpClientManager.postAsyn(user.getToken(), url, params,
                new OkHttpClientManager.ResultCallback<String>() {
                    @Override
                    public void onAfter() {
                        // mRecyclerView is null-checked because unbinding clears it before a late
                        // callback can arrive.
                        super.onAfter();
                        if (mRecyclerView != null)
                            mRecyclerView.getSwipeToRefresh().setRefreshing(false);
                    }

                    @Override
                    public void onError(Request request, Exception e) {
                        toLogI("onFailure==" + request);
                        if (mAdapter != null) {
                            // A failed refresh leaves the list open for further load-more
                            // attempts.
                            mAdapter.setCompleted(false);
                            // When the adapter holds at most one item, it is cleared to an empty
                            // list; larger lists are kept.
                            if (mAdapter.getDataList().size() <= 1) {
                                mAdapter.replaceAll(new ArrayList<ViewItem>());
                            }
                        }
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int code = jsonObject.optInt("code");
                            // A code of 1 is an error: only the message is shown, and curpage,
                            // pagecount and the list stay unchanged.
                            if (code == 1) {
                                CollectTopicFragment.this.showToast(mRecyclerView, jsonObject.optString("msg", ""));
                            } else {
                                JSONObject info = jsonObject.optJSONObject("info");
                                // A response without "info" makes info null, and the optInt call
                                // then throws past the JSONException catch.
                                curpage = info.optInt("curpage", 0);
                                pagecount = info.optInt("pagecount", 0);
                                // Must be set before the task is created, because the task copies
                                // the flag at construction.
                                isRefrsh = true;
                                // The step-list endpoint returns its rows under "tslist"; every
                                // other path is read from "favlist".
                                new RefreshAsyncTask().execute(info.optJSONArray(url.equals("member_step/getThreadStepList") ? "tslist" : "favlist"));


                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
        );
    }

    @Override
    public void loadMore(int position) {
        User user = UserDaoHelper.getInstance().getOnlineUser();
        if(user == null){
            showToast(mRecyclerView,"请登录");
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        // Example: after a refresh the server reported curpage 1, so this asks for page 2 with
        // pagesize 20.
        params.put("curpage", String.valueOf(curpage + 1));
        params.put("pagesize", String.valueOf(everyCount));
        params.put("fav_type", "thread");
        OkHttpClientManager.postAsyn(user.getToken(), url, params,
                new OkHttpClientManager.ResultCallback<String>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        toLogI("onFailure==" + request);
                        // Clearing the completed flag keeps load more possible, so the same page
                        // can be requested again.
                        if (mAdapter != null)
                            mAdapter.setCompleted(false);
                    }

                    @Override
                    public void onResponse(String responseString) {
                        try {
                            JSONObject jsonObject = new JSONObject(responseString);
                            int code = jsonObject.optInt("code");
                            if (code == 1) {
                                CollectTopicFragment.this.showToast(mRecyclerView, jsonObject.optString("msg"));
                            } else {
                                JSONObject info = jsonObject.optJSONObject("info");
                                // Unlike onRefresh, missing values default to 0, which makes the
                                // next request ask for page 1 again.
                                curpage = info.optInt("curpage");
                                pagecount = info.optInt("pagecount");
                                // Set before the task is created so that it appends instead of
                                // replacing.
                                isRefrsh = false;
                                new RefreshAsyncTask().execute(info.optJSONArray(url.equals("member_step/getThreadStepList") ? "tslist" : "favlist"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
        );
    }

    /**
     * 本地异步加載
     **/
    private class RefreshAsyncTask extends AsyncTask<JSONArray, Integer, ResultModel> {
        /** The flag as it stood when this task was started; a later response may change the fragment's. */
        private final boolean isRefrsh = CollectTopicFragment.this.isRefrsh;
        private List<ViewItem> dataList;

        @Override
        protected ResultModel doInBackground(JSONArray... params) {
            // dataList is rebuilt on every run; onPostExecute reads it from this task, never from
            // another one.
            ResultModel resultModel = new ResultModel();
            dataList = new ArrayList<>();
            try {
                // An empty call counts as failure, which on refresh clears the list.
                if (params.length == 0) {
                    resultModel.setSuccess(false);
                } else {
                    JSONArray array = params[0];
                    if (array == null) {
                        // The list was just created and is empty, so a missing array counts as
                        // success with no rows.
                        resultModel.setSuccess(dataList.isEmpty());
                    } else {
                        resultModel.setSuccess(true);
                        for (int i = 0; i < array.length(); i++) {
                            // A non-object element throws ClassCastException, which the general
                            // catch below turns into a parse failure.
                            JSONObject object = (JSONObject) array.get(i);
                            PostModel post = new PostModel();
                            // Each missing field gets a fixed placeholder, so a row always has
                            // text to show.
                            post.setCreation_time(object.optString("created", "creation time"));
                            post.setDescription(object.optString("description", "description"));
                            post.setLast_post_time(object.optString("last_post_time", "last_post_time"));
                            post.setPost_num(object.optInt("post_num", 0));
                            // -1 marks a missing thread id; the tap and delete handlers pass it on
                            // unchanged.
                            post.setThread_id(object.optLong("thread_id", -1));
                            post.setThumb(object.optInt("thumb", 0));
                            post.setTitle(object.optString("title", "title"));
                            post.setTop(object.optInt("top", 0));
                            post.setUser_avatar(object.optString("member_avatar", "http://img4.duitang.com/uploads/item/201508/06/20150806103815_aKSzE.thumb.700_0.png"));
                            post.setUser_id(object.optLong("member_id",-1));
                            post.setUser_name(object.optString("member_name", "name"));
                            post.setType(object.optString("type", "type"));
                            // View type 0 for every row, matching the adapter's single layout.
                            dataList.add(new ViewItem(0, post));
                        }
                    }
                }
            } catch (Exception e) {
                // Items parsed before the exception stay in dataList, and a refresh then shows
                // that partial list.
                e.printStackTrace();
                resultModel.setSuccess(false);
                resultModel.setError("数据解析失败");
            }
            return resultModel;
        }

        @Override
        protected void onPostExecute(ResultModel results) {
            super.onPostExecute(results);
            if (!results.isSuccess()) {
                // Failed appends change nothing, so the current list and completed state stay as
                // they were.
                if (isRefrsh) {
                    if (mRecyclerView != null)
                        mRecyclerView.getSwipeToRefresh().setRefreshing(false);
                    // Uses mAdapter without a null check, unlike the success branch below.
                    mAdapter.replaceAll(dataList);
                }
            } else {
                if (mAdapter != null) {
                    if (isRefrsh) {
                        // A fresh list is always marked incomplete, even when the server reported
                        // a single page.
                        mAdapter.setCompleted(false);
                        mAdapter.replaceAll(dataList);
                    } else {
                        // Example: curpage 3 and pagecount 3 mark the list complete; with curpage
                        // 2 of 3 loading continues.
                        if (curpage >= pagecount) {
                            mAdapter.setCompleted(true);
                        }else{
                            // An empty page while more pages remain is reported as a load failure.
                            if(dataList.isEmpty())
                                showToast(mRecyclerView,"加载失败");
                        }
                        // Rows are appended whether or not the list has just been marked complete,
                        // so the last page is still shown.
                        mAdapter.addAll(dataList);
                    }
                }
            }
        }
    }

}
