/*
 * Shows the online user's system messages as a paged, pull-to-refresh list. onRefresh asks the
 * server for page 1 and loadMore asks for the page after curpage, both from the same endpoint.
 * Each successful response stores the server's curpage and pagecount, sets isRefrsh and passes the
 * message array to a RefreshAsyncTask. That task parses the array off the main thread into
 * ViewItems, then replaces or appends the adapter's rows and marks the list complete once the last
 * page is in. Rows open a topic, goods or friend-request screen by type, mark type 4 messages read
 * when tapped, and offer deletion on long press.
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
import com.syrimex.hlstreet.activity.AddFriendsActivity;
import com.syrimex.hlstreet.activity.GoodsInformationActivity;
import com.syrimex.hlstreet.activity.TopicInformationActivity;
import com.syrimex.hlstreet.event.MessageTwoEvent;
import com.syrimex.hlstreet.model.ResultModel;
import com.syrimex.hlstreet.model.SystemModel;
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

public class MessageFourFragment extends BaseFragment
        implements ExtendedAdapter.OnLoadMore, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Filled by the generated ViewBinder and nulled again on unbind, which is why the delayed
     * start in initView checks it.
     */
    @Bind(R.id.fragment_message_zero_rcv) ExtendedRecyclerView mRecyclerView;

    private ExtendedAdapter mAdapter;
    /**
     * Set by whichever request starts a RefreshAsyncTask, which keeps it for its onPostExecute: true
     * replaces the list, false appends to it.
     */
    private boolean isRefrsh = true;
    /**
     * Last page number the server reported; 0 means nothing loaded, and each request asks for
     * curpage + 1. Example: after a refresh the server answers curpage 1, so the next loadMore
     * asks for page 2.
     */
    private int curpage = 0;
    /**
     * Total pages the server reported; read only on the append path to stop further loading.
     */
    private int pagecount = 0;
    /**
     * Page size, sent as pagesize and also given to the adapter.
     */
    private int everyCount = 20;

    public MessageFourFragment() {
    }

    public static MessageFourFragment newInstance() {
        return new MessageFourFragment();
    }

    @Override
    protected boolean getDeLog() {
        return false;
    }

    @Override
    protected boolean isBindEventBusHere() {
        return true;
    }

    /**
     * newInstance sets no arguments, so there is nothing to read here.
     */
    @Override
    protected void getMessage(Bundle message) {

    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.fragment_message;
    }

    @Override
    public void initView() {

        mRecyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(mContext)
                .color(Color.parseColor("#4f999999"))
                .sizeResId(R.dimen.common_1px)
                .margin(getResources().getDimensionPixelOffset(R.dimen.common_72dp), 0)
                .build());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // The pull gesture calls onRefresh through the listener set next.
        mRecyclerView.setRefreshingColorResources(android.R.color.holo_orange_light, android.R.color.holo_blue_light,
                android.R.color.holo_green_light, android.R.color.holo_red_light);
        mRecyclerView.setRefreshListener(this);

        // Starts empty with a page size of everyCount; convert runs each time a row is bound.
        mAdapter = new ExtendedAdapter(everyCount, new ArrayList<ViewItem>(), R.layout.fragment_messagefour_item) {

            @Override
            public void convert(final RecyclerHolder holder, final ViewItem viewItem, int type, final int position) {

                // Every row comes from RefreshAsyncTask, which wraps a SystemModel in each
                // ViewItem, so this cast holds for all rows.
                final SystemModel model = (SystemModel) viewItem.getModel();

                holder.setText(R.id.fragment_message_four_item_name, model.getTitle());
                holder.setText(R.id.fragment_message_four_item_time, model.getTime());
                // The horn icon changes with the read state, like the dot further down.
                holder.setImageResource(R.id.fragment_message_four_item_header,
                        model.is_read() ? R.mipmap.horn_b : R.mipmap.horn);

                // A recycled row may still hold the click of a type 4, 5 or 6 message; types 1 to 3
                // open nothing.
                holder.getConvertView().setOnClickListener(null);
                // type_id picks the status text and the tap action. A missing type_id parses as 0,
                // which no case matches.
                switch (model.getType_id()) {
                    case 1:
                        holder.setText(R.id.fragment_message_four_item_isok, "");
                        break;
                    case 2:
                        holder.setText(R.id.fragment_message_four_item_isok, "");
                        break;
                    case 3:
                        holder.setText(R.id.fragment_message_four_item_isok, "");
                        break;
                    case 4:
                        holder.setText(R.id.fragment_message_four_item_isok, "");
                        // Type 4 opens a topic or a goods page, chosen by content_type, and then
                        // reports the message as read.
                        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Bundle bundle = new Bundle();
                                // Without an online user the topic still opens, but without
                                // user_id and token, and the read report below is skipped.
                                User user = UserDaoHelper.getInstance().getOnlineUser();
                                if (model.getContent_type().equals("thread")) {
                                    bundle.putLong("thread_id", Long.parseLong(model.getContent_param()));
                                    if (user != null) {
                                        bundle.putLong("user_id", user.getUser_id().intValue());
                                        bundle.putString("token", user.getToken());
                                    }
                                    readyGo(TopicInformationActivity.class, bundle);
                                } else if (model.getContent_type().equals("goods")) {
                                    bundle.putInt("goods_id", Integer.parseInt(model.getContent_param()));
                                    readyGo(GoodsInformationActivity.class, bundle);
                                }
                                // Sent only for unread messages and a logged-in user. It goes out
                                // after the screen is started, and also when content_type matched
                                // neither branch.
                                if (!model.is_read() && user != null) {
                                    HashMap<String, String> map = new HashMap<>();
                                    map.put("message_id", String.valueOf(model.getMessage_id()));
                                    OkHttpClientManager.postAsyn(user.getToken(),
                                            "member_message/setMessageRead", map, new OkHttpClientManager.ResultCallback<String>() {
                                                @Override
                                                public void onError(Request request, Exception e) {
                                                    toLogE("设置已读消息 onError==" + request);
                                                }

                                                @Override
                                                public void onResponse(String response) {
                                                    toLogI("设置已读消息 onResponse" + response);
                                                    try {
                                                        JSONObject jsonObject = new JSONObject(response);
                                                        // The code defaults to 1 here, so only an explicit 0
                                                        // counts as success. The other handlers in this
                                                        // class default to 0 and treat only 1 as failure.
                                                        if (jsonObject.optInt("code", 1) == 0) {
                                                            // Updates the shared model in place and rebinds the
                                                            // row at the position captured when it was bound,
                                                            // which hides the dot and swaps the icon.
                                                            model.setIs_read(true);
                                                            mAdapter.changeItem(position, viewItem);
                                                        }
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            });
                                }
                            }
                        });
                        break;
                    case 5:
                        // content_status 0 shows unprocessed and 1 shows agreed; any other value,
                        // 2 for example, shows refused.
                        holder.setText(R.id.fragment_message_four_item_isok, model.getContent_status() == 0 ?
                                "未处理" : model.getContent_status() == 1 ? "已同意" : "已拒绝");
                        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Bundle bundle = new Bundle();
                                // Passes the whole model as a Serializable under "model", not just
                                // its id.
                                bundle.putSerializable("model", model);
                                readyGo(AddFriendsActivity.class, bundle);
                            }
                        });
                        break;
                    case 6:
                        // Opens the same screen as type 5, but leaves the status text untouched.
                        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("model", model);
                                readyGo(AddFriendsActivity.class, bundle);
                            }
                        });
                        break;
                }
                holder.setText(R.id.fragment_message_four_item_comment, model.getContent());

                // The unread dot shows only while is_read is false.
                holder.getView(R.id.fragment_message_four_item_dot).setVisibility(model.is_read() ? View.GONE : View.VISIBLE);
                // Long press is handled only for a logged-in user. Otherwise it shows a toast and
                // returns false, so the press is not consumed. With a user, a dialog lists the
                // entries of delete_array.
                holder.getConvertView().setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        final User user = UserDaoHelper.getInstance().getOnlineUser();
                        if (user == null) {
                            showToast(mRecyclerView, "请登录");
                            return false;
                        } else {
                            new MaterialDialog.Builder(mContext)
                                    .theme(Theme.LIGHT)
                                    .items(R.array.delete_array)
                                    .itemColorRes(R.color.translate_40)
                                    .itemsCallback(new MaterialDialog.ListCallback() {
                                        @Override
                                        public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                                            // This position is the chosen dialog entry, not the
                                            // row; only the first entry sends the delete request.
                                            if (position == 0) {
                                                HashMap<String, String> map = new HashMap<>();
                                                map.put("message_id", String.valueOf(model.getMessage_id()));
                                                OkHttpClientManager.postAsyn(user.getToken(),
                                                        "member_message/ignoreMessage", map, new OkHttpClientManager.
                                                                ResultCallback<String>() {
                                                            @Override
                                                            public void onError(Request request, Exception e) {
                                                                showToast(mRecyclerView, "error");
                                                            }

                                                            @Override
                                                            public void onResponse(String response) {
                                                                try {
                                                                    JSONObject jsonObject = new JSONObject(response);
                                                                    // A missing code reads as 0 and counts as success;
                                                                    // only an explicit 1 shows the server's msg.
                                                                    if (jsonObject.optInt("code") == 1) {
                                                                        showToast(mRecyclerView, jsonObject.optString("msg", "error"));
                                                                    } else {
                                                                        showToast(mRecyclerView, "删除成功!");
                                                                        // Removes by the item rather than by the bound
                                                                        // position, whatever row it occupies now.
                                                                        mAdapter.remove(viewItem);
                                                                    }
                                                                } catch (JSONException e) {
                                                                    e.printStackTrace();
                                                                }
                                                            }
                                                        });
                                            }
                                        }
                                    })
                                    .show();
                            return true;
                        }
                    }
                });
            }
        };

        // The adapter calls loadMore through this callback when more rows are wanted.
        mAdapter.setLoadMoreCallback(this);
        // After a one second delay the adapter is attached and the first page is requested. The
        // view may already be unbound by then, hence the null check; onRefresh still runs either
        // way.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mRecyclerView != null)
                    mRecyclerView.setProgressAdapter(mAdapter);
                onRefresh();
            }
        }, 1000);
    }

    /**
     * 获取刷新
     */
    @Override
    public void onRefresh() {
        // With no online user nothing is requested, and the list keeps what it showed.
        User user = UserDaoHelper.getInstance().getOnlineUser();
        if (user != null) {
            // Reset first so the request asks for page 1; the server's value replaces it on
            // success.
            curpage = 0;
            HashMap<String, String> params = new HashMap<>();
            params.put("curpage", String.valueOf(curpage + 1));
            params.put("pagesize", String.valueOf(everyCount));
            OkHttpClientManager.postAsyn(user.getToken(),
                    "member_message/getSystemMessage", params, new OkHttpClientManager.ResultCallback<String>() {
                        @Override
                        public void onError(Request request, Exception e) {
                            toLogE("onError==" + request);
                        }

                        @Override
                        public void onResponse(String response) {
                            toLogI("onResponse==" + response);
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // optInt gives 0 when code is missing, so only an explicit 1 is
                                // treated as failure.
                                if (jsonObject.optInt("code") == 1) {
                                    showToast(mRecyclerView, jsonObject.optString("msg", "error"));
                                } else {
                                    JSONObject info = jsonObject.optJSONObject("info");
                                    curpage = info.optInt("curpage", 0);
                                    pagecount = info.optInt("pagecount", 0);
                                    // Set right before the task is built, because the task copies
                                    // the flag when it is constructed.
                                    isRefrsh = true;
                                    // A missing messagelist reaches the task as null and ends in a
                                    // "no data" toast.
                                    new RefreshAsyncTask().execute(info.optJSONArray("messagelist"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
        }
    }

    /**
     * 加载更多
     *
     * @param position 加载的位置position
     */
    @Override
    public void loadMore(int position) {
        User user = UserDaoHelper.getInstance().getOnlineUser();
        if (user != null) {
            HashMap<String, String> params = new HashMap<>();
            // curpage changes only when a response arrives, so this asks for the page after the
            // last one the server confirmed.
            params.put("curpage", String.valueOf(curpage + 1));
            params.put("pagesize", String.valueOf(everyCount));
            OkHttpClientManager.postAsyn(user.getToken(),
                    "member_message/getSystemMessage", params, new OkHttpClientManager.ResultCallback<String>() {
                        @Override
                        public void onError(Request request, Exception e) {
                            toLogE("onError==" + request);
                        }

                        @Override
                        public void onResponse(String response) {
                            toLogI("onResponse==" + response);
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                if (jsonObject.optInt("code") == 1) {
                                    showToast(mRecyclerView, jsonObject.optString("msg", "error"));
                                } else {
                                    JSONObject info = jsonObject.optJSONObject("info");
                                    // Overwritten with the server's values; onPostExecute compares
                                    // them to decide whether the list is complete.
                                    curpage = info.optInt("curpage", 0);
                                    pagecount = info.optInt("pagecount", 0);
                                    // Marks the result for appending; the task about to be built
                                    // copies this value.
                                    isRefrsh = false;
                                    new RefreshAsyncTask().execute(info.optJSONArray("messagelist"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
        }
    }

    /**
     * Parses a message array into rows in the background, then updates the adapter on the main
     * thread. Whether it replaces or appends is fixed when it is constructed.
     */
    private class RefreshAsyncTask extends AsyncTask<JSONArray, Integer, ResultModel> {
        /** The flag as it stood when this task was started; a later response may change the fragment's. */
        private final boolean isRefrsh = MessageFourFragment.this.isRefrsh;
        /**
         * Written in doInBackground and read in onPostExecute. It stays null when the array is
         * missing, but that path reports failure and never reads it.
         */
        private List<ViewItem> dataList;

        @Override
        protected ResultModel doInBackground(JSONArray... params) {
            ResultModel result = new ResultModel();
            try {
                // Only the first argument is used; both callers pass exactly one array.
                JSONArray messageArray = params[0];
                // A null array counts as a failure carrying a "no data" message, not as an empty
                // page.
                if (messageArray == null) {
                    result.setSuccess(false);
                    result.setError("没有数据");
                } else {
                    result.setSuccess(true);
                    dataList = new ArrayList<>();
                    for (int i = 0; i < messageArray.length(); i++) {
                        JSONObject data = (JSONObject) messageArray.get(i);
                        SystemModel model = new SystemModel();
                        model.setTitle(data.optString("title", "title"));
                        model.setType_id(data.optInt("type_id"));
                        model.setContent(data.optJSONObject("content"));
                        model.setParam(data.optString("param", ""));
                        model.setTime(data.optString("created", "time"));
                        // Only is_read equal to 1 means read; 0, other values or a missing key
                        // mean unread.
                        model.setIs_read(data.optInt("is_read") == 1);
                        // A missing message_id becomes 0, which the read and delete requests would
                        // then send.
                        model.setMessage_id(data.optInt("message_id", 0));
                        // Every row uses view type 0, matching the single item layout given to the
                        // adapter.
                        dataList.add(new ViewItem(0, model));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                result.setSuccess(false);
                result.setError("数据解析失败");
            }
            return result;
        }

        @Override
        protected void onPostExecute(ResultModel result) {
            super.onPostExecute(result);
            // On failure the error is toasted and the list is left as it was.
            if (!result.isSuccess()) {
                showToast(mRecyclerView, result.getError());
            } else if (mAdapter != null) {
                // A refresh clears the completed flag so loading more works again, then swaps in
                // the new first page.
                if (isRefrsh) {
                    mAdapter.setCompleted(false);
                    mAdapter.replaceAll(dataList);
                } else {
                    // Example: with pagecount 3, loading page 3 sets curpage to 3, so the list is
                    // marked complete. That page's rows are still appended below.
                    if (curpage >= pagecount) {
                        mAdapter.setCompleted(true);
                    }
                    mAdapter.addAll(dataList);
                }
            }
        }
    }


    /**
     * The event bus calls this on the main thread for each MessageTwoEvent, and it reloads from
     * page 1.
     */
    public void onEventMainThread(MessageTwoEvent event) {
        onRefresh();
    }

}
