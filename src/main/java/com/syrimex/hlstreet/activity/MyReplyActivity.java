/*
 * Shows the online user's replies as a paged list with pull-to-refresh and load-more. initView
 * needs an action bar and an online user; only then does it build the adapter, and one second
 * later it attaches the adapter and calls onRefresh. onRefresh and loadMore post the same request
 * with a 1-based page number and the page size. They store curpage and pagecount from the reply
 * and set isRefrsh before starting RefreshAsyncTask. That task parses each reply into a TopicModel
 * off the main thread, then replaces the list (refresh) or appends to it (load more).
 */
package com.syrimex.hlstreet.activity;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import butterknife.Bind;

import com.facebook.drawee.view.SimpleDraweeView;
import com.squareup.okhttp.Request;
import com.syrimex.hlstreet.BaseActivity;
import com.syrimex.hlstreet.R;
import com.syrimex.hlstreet.model.ResultModel;
import com.syrimex.hlstreet.model.TopicModel;
import com.syrimex.hlstreet.utils.DensityUtil;
import com.syrimex.hlstreet.utils.ImageUtil;
import com.syrimex.hlstreet.utils.OkHttpClientManager;
import com.syrimex.hlstreet_library.divider.HorizontalDividerItemDecoration;
import com.syrimex.hlstreet_library.loadview.CustomItemAnimator;
import com.syrimex.hlstreet_library.loadview.ExtendedAdapter;
import com.syrimex.hlstreet_library.loadview.ExtendedRecyclerView;
import com.syrimex.hlstreet_library.loadview.ListAdapter;
import com.syrimex.hlstreet_library.loadview.ListHolder;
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

public class MyReplyActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, ExtendedAdapter.OnLoadMore {

    @Bind(R.id.toolbar)
    Toolbar mToolbar;
    @Bind(R.id.my_reply_rcv)
    ExtendedRecyclerView mRecyclerView;

    /**
     * Its token authenticates every request, and it is set only in initView, so onRefresh and
     * loadMore are reachable only once a user was found.
     */
    private User user;
    /**
     * Set just before each RefreshAsyncTask starts. The task keeps it as it stood then, and its
     * onPostExecute reads that to choose between replacing the list and appending to it.
     */
    private boolean isRefrsh = true;
    private ExtendedAdapter mAdapter;

    /**
     * Last page number the server reported; requests ask for curpage + 1, so after a response with
     * curpage 2 the next loadMore asks for page 3.
     */
    private int curpage = 0;
    /**
     * Total pages as reported by the server; a load-more response whose curpage reaches this value
     * marks the adapter completed.
     */
    private int pagecount = 0;
    /**
     * Sent as pagesize and also handed to the adapter constructor.
     */
    private int everyCount = 20;

    @Override
    protected boolean getDeLog() {
        return false;
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_my_reply;
    }

    @Override
    protected void initView() {
        // setSupportActionBar must come first or getSupportActionBar returns null.
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        // Without an action bar only a snackbar is shown; the list is left unconfigured and no
        // request is sent.
        if (actionBar == null) {
            Snackbar.make(mToolbar, getResources().getString(R.string.activity_error), Snackbar.LENGTH_SHORT).show();
        } else {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("我的回帖");
            user = UserDaoHelper.getInstance().getOnlineUser();
            if (user == null) {
                showToast(mToolbar, "请登录");
                timeFinish();
            } else {
                mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
                mRecyclerView.setItemAnimator(new CustomItemAnimator());
                mRecyclerView.setRefreshListener(this);
                //设置刷新的颜色
                mRecyclerView.setRefreshingColorResources(android.R.color.holo_orange_light,
                        android.R.color.holo_blue_light,
                        android.R.color.holo_green_light,
                        android.R.color.holo_red_light);
                mRecyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(mContext)
                        .color(Color.parseColor("#4f999999"))
                        .sizeResId(R.dimen.common_1px).build());
                // The adapter starts empty; convert fills each my_reply_item row from the
                // TopicModel stored in its ViewItem, and rows whose model is null are left
                // unbound.
                mAdapter = new ExtendedAdapter(everyCount, new ArrayList<ViewItem>(), R.layout.my_reply_item) {
                    @Override
                    public void convert(RecyclerHolder holder, ViewItem viewItem, int type, int position) {
                        final TopicModel model = (TopicModel) mDatas.get(position).getModel();
                        if (null != model) {
                            // Floor label from the reply position: 2 gives "沙发", 3 gives "板凳", and
                            // any other value n gives n followed by "楼", so 5 shows "5楼".
                            String floor = model.getPosition() == 2L ? "沙发" : model.getPosition() == 3L ? "板凳" : model.getPosition() + "楼";
                            holder.setText(R.id.my_reply_item_floor, floor);
                            holder.setText(R.id.my_reply_item_time, model.getTime());
                            // member_name holds the original thread title with a prefix added in
                            // doInBackground, so this line shows the thread title.
                            holder.setText(R.id.my_reply_item_title, model.getMember_name());
                            ListView replyContent = holder.getView(R.id.my_reply_item_content);
                            // Keys 0, 1 and 2 map to the text, picture and other layouts, and
                            // these are the same keys the switch below reads back from
                            // getItemViewType.
                            final SparseIntArray ids = new SparseIntArray(3);
                            ids.append(0, R.layout.topic_item_item_text);
                            ids.append(1, R.layout.topic_item_item_picture);
                            ids.append(2, R.layout.topic_item_others);
                            // A fresh ListAdapter over the reply's content pieces is built on
                            // every bind of the row.
                            replyContent.setAdapter(new ListAdapter(MyReplyActivity.this.mContext, model.getContents(), ids) {
                                @Override
                                public void convert(ListHolder helper, ViewItem item, int position) {
                                    final String s = (String) item.getModel();
                                    // An empty piece gets no text and no click listener.
                                    if (!TextUtils.isEmpty(s)) {
                                        switch (getItemViewType(position)) {
                                            case 0:
                                                helper.setText(R.id.topic_item_item_tv, s);
                                                break;
                                            case 1:
                                                SimpleDraweeView item_iv = helper.getView(R.id.topic_item_item_iv);
                                                ViewGroup.LayoutParams params = item_iv.getLayoutParams();
                                                // Starts as a square whose side is the screen width
                                                // minus 80dp.
                                                params.height = params.width = mScreenWidth - DensityUtil.dip2px(MyReplyActivity.this.mContext, 80);
                                                // the third "_" part of the url holds the width/height ratio
                                                String[] str = s.split("_");
                                                // Worked case: width 1000 and a third part starting
                                                // "1.2500" give height 1000 / 1.25 = 800; a part
                                                // shorter than 6 characters or not a number leaves
                                                // the square size.
                                                if (str.length == 3) {
                                                    try {
                                                        double ratio = Double.parseDouble(str[2].substring(0, 6));
                                                        params.height = (int) (params.width / ratio);
                                                    } catch (NumberFormatException | StringIndexOutOfBoundsException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                                item_iv.setLayoutParams(params);
                                                ImageUtil.setSimpleDraweeView(item_iv, s + "@640w_640h_100Q.jpg");
                                                item_iv.setOnClickListener(
                                                        new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                                // Opens the photo browser with the reply's full
                                                                // picture list at the index whose URL equals this
                                                                // piece.
                                                                ArrayList<String> pictures = model.getPictures();
                                                                for (int j = 0; j < pictures.size(); j++) {
                                                                    if (s.equals(pictures.get(j))) {
                                                                        Bundle bundle = new Bundle();
                                                                        bundle.putStringArrayList("photoList", pictures);
                                                                        bundle.putInt("nowPosition", j);
                                                                        readyGo(PhotoBrowsingActivity.class, bundle);
                                                                    }
                                                                }
                                                            }
                                                        }
                                                );
                                                break;
                                            case 2:
                                                helper.setText(R.id.topic_item_other_tv, s);
                                                break;
                                            default:
                                                break;
                                        }
                                        // Tapping any content piece opens the reply's thread, the
                                        // same as tapping the row itself below.
                                        helper.getConvertView().setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                Bundle bundle = new Bundle();
                                                bundle.putLong("thread_id", model.getThread_id());
                                                readyGo(TopicInformationActivity.class, bundle);
                                            }
                                        });
                                    }
                                }
                            });
                            holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Bundle bundle = new Bundle();
                                    bundle.putLong("thread_id", model.getThread_id());
                                    readyGo(TopicInformationActivity.class, bundle);
                                }
                            });
                        }
                    }
                };
                // This makes loadMore below the handler for load-more requests from the adapter.
                mAdapter.setLoadMoreCallback(this);
                // After one second the adapter is attached and the first page is requested. The
                // null check covers the field having been cleared, as the view binder's unbind
                // does.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mRecyclerView != null) {
                            mRecyclerView.setProgressAdapter(mAdapter);
                        }
                        // Called directly, not through a swipe, so the first load uses the same
                        // path as a manual refresh.
                        onRefresh();
                    }
                }, 1000);
            }
        }
    }

    @Override
    public void onRefresh() {
        // Resetting to 0 makes the request ask for page 1.
        curpage = 0;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("curpage", String.valueOf(curpage + 1));
        params.put("pagesize", String.valueOf(everyCount));
        OkHttpClientManager.postAsyn(user.getToken(), "member_thread/getMyReplies", params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onAfter() {
                super.onAfter();
                if (mRecyclerView != null) {
                    mRecyclerView.getSwipeToRefresh().setRefreshing(false);
                }
            }

            @Override
            public void onError(Request request, Exception e) {
                toLogI("onFailure==" + request);
                showToast(mRecyclerView, "加载失败");
                if (null != mAdapter) {
                    mAdapter.setCompleted(false);
                    // On failure the list is emptied only when it holds at most one item; longer
                    // lists are kept.
                    if (mAdapter.getDataList().size() <= 1) {
                        mAdapter.replaceAll(new ArrayList<ViewItem>());
                    }
                }
            }

            @Override
            public void onResponse(String response) {
                toLogI("onSuccess==" + response);
                try {
                    JSONObject obj = new JSONObject(response);
                    // Only code 1 is treated as failure, and its msg is shown. Any other code,
                    // including a missing one (optInt gives 0), goes on to parse info.
                    if (obj.optInt("code") == 1) {
                        showToast(mRecyclerView, obj.optString("msg", ""));
                    } else {
                        JSONObject info = obj.optJSONObject("info");
                        curpage = info.optInt("curpage", 0);
                        pagecount = info.optInt("pagecount", 0);
                        // Must be set before the task is created, since the task copies the flag
                        // at construction.
                        isRefrsh = true;
                        // If "replies" is absent, optJSONArray gives null, which the task treats
                        // as success with no rows, so a refresh clears the list.
                        new RefreshAsyncTask().execute(info.optJSONArray("replies"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void loadMore(int position) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("curpage", String.valueOf(curpage + 1));
        params.put("pagesize", String.valueOf(everyCount));
        OkHttpClientManager.postAsyn(user.getToken(), "member_thread/getMyReplies", params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                toLogI("onFailure==" + request);
                showToast(mRecyclerView, "加载失败");
                if (null != mAdapter) {
                    mAdapter.setCompleted(false);
                }
            }

            @Override
            public void onResponse(String responseString) {
                toLogI("onSuccess==" + responseString);
                try {
                    JSONObject obj = new JSONObject(responseString);
                    if (obj.optInt("code") == 1) {
                        showToast(mRecyclerView, "" + obj.optString("msg"));
                    } else {
                        JSONObject info = obj.optJSONObject("info");
                        // Unlike onRefresh, no explicit defaults are given, but optInt still
                        // yields 0 when a key is missing.
                        curpage = info.optInt("curpage");
                        pagecount = info.optInt("pagecount");
                        // false makes the task append rows instead of replacing the list.
                        isRefrsh = false;
                        new RefreshAsyncTask().execute(info.optJSONArray("replies"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * doInBackground builds dataList and a ResultModel off the main thread; onPostExecute then
     * applies dataList to the adapter on the main thread.
     */
    private class RefreshAsyncTask extends AsyncTask<JSONArray, Integer, ResultModel> {
        /** The flag as it stood when this task was started; a later response may change the activity's. */
        private final boolean isRefrsh = MyReplyActivity.this.isRefrsh;

        /**
         * Written in doInBackground and read in onPostExecute; AsyncTask makes the background
         * writes visible to onPostExecute.
         */
        private List<ViewItem> dataList;

        @Override
        protected ResultModel doInBackground(JSONArray... params) {
            ResultModel result = new ResultModel();
            dataList = new ArrayList<>();
            try {
                // Started with no argument, the task reports failure with an empty list.
                if (params.length == 0) {
                    result.setSuccess(false);
                } else {
                    JSONArray postArray = params[0];
                    if (postArray == null) {
                        // dataList was just created, so this is always success with no rows.
                        result.setSuccess(dataList.isEmpty());
                    } else {
                        result.setSuccess(true);
                        for (int i = 0; i < postArray.length(); i++) {
                            // An element that is not a JSON object throws here; the catch below
                            // then marks the whole page as failed, though rows parsed earlier stay
                            // in dataList.
                            JSONObject data = (JSONObject) postArray.get(i);
                            TopicModel model = new TopicModel();
                            model.setReply(data.optJSONObject("reply"));
                            model.setContents(data.optJSONArray("content"));
                            // The prefix marks the title as the original thread's; "title" is used
                            // when the key is missing.
                            model.setMember_name("【原帖】" + data.optString("title", "title"));
                            // A missing position defaults to 0, which the row shows as "0楼".
                            model.setPosition(data.optLong("position", 0));
                            model.setReply_id(data.optLong("reply_id", 0));
                            model.setSimple_content(data.optString("simple_content", "simple_content"));
                            model.setTime(data.optString("created", "time"));
                            model.setThread_id(data.optLong("thread_id", 0));
                            // Every row uses view type 0.
                            dataList.add(new ViewItem(0, model));
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                result.setSuccess(false);
                result.setError("数据解析失败");
            }
            return result;
        }

        @Override
        protected void onPostExecute(ResultModel result) {
            super.onPostExecute(result);
            // On failure a refresh stops the spinner and replaces the list with whatever rows were
            // parsed, possibly none. A failed load-more changes nothing.
            if (!result.isSuccess()) {
                if (isRefrsh) {
                    mRecyclerView.getSwipeToRefresh().setRefreshing(false);
                    mAdapter.replaceAll(dataList);
                }
            } else {
                if (mAdapter != null) {
                    if (isRefrsh) {
                        mAdapter.setCompleted(false);
                        mAdapter.replaceAll(dataList);
                    } else {
                        // Last page reached, e.g. pagecount 3 and curpage 3; an empty page before
                        // the last one shows the failure toast. The rows are appended in every
                        // case.
                        if (curpage >= pagecount) {
                            mAdapter.setCompleted(true);
                        } else if (dataList.isEmpty()) {
                            showToast(mRecyclerView, "加载失败");
                        }
                        mAdapter.addAll(dataList);
                    }
                }
            }
        }
    }
}
