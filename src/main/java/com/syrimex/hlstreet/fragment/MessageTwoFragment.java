/*
 * Shows the online user's goods comment messages in a refreshable list and lets the user open or
 * delete each one. initView sets up the list and adapter, then after a one-second delay attaches
 * the adapter and calls onRefresh. onRefresh, swipe-to-refresh and each MessageTwoEvent all fetch
 * the messages and hand the returned info array to RefreshAsyncTask, which parses it off the main
 * thread into ViewItems and then replaces the adapter contents. Tapping a row opens
 * GoodsInformationActivity, and a long press offers a delete dialog that posts to the server and
 * removes the row on success; every network path needs an online user from UserDaoHelper.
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
import com.syrimex.hlstreet.activity.GoodsInformationActivity;
import com.syrimex.hlstreet.event.MessageTwoEvent;
import com.syrimex.hlstreet.model.MessageCommentModel;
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

/**
 * // ================================================
 * // Describe：评论
 * // ================================================
 */
public class MessageTwoFragment extends BaseFragment implements ExtendedAdapter.OnLoadMore, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Set by the view binder during bind and set back to null on unbind, so code that runs later,
     * such as the delayed start in initView, checks it for null.
     */
    @Bind(R.id.fragment_message_zero_rcv)
    ExtendedRecyclerView mRecyclerView;

    /**
     * Created once in initView; the refresh task and the delete callback both change its contents,
     * and the task skips the update while it is still null.
     */
    private ExtendedAdapter mAdapter;

    /**
     * get instance
     *
     * @return MessageTwoFragment
     */
    public static MessageTwoFragment newInstance() {
        return new MessageTwoFragment();
    }

    @Override
    protected boolean isBindEventBusHere() {
        // Returns true; onEventMainThread below follows the event bus naming for a main-thread
        // subscriber, and it reloads only when such events reach this fragment.
        return true;
    }

    @Override
    protected boolean getDeLog() {
        return false;
    }

    @Override
    protected void getMessage(Bundle bundle) {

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
        mRecyclerView.setRefreshingColorResources(android.R.color.holo_orange_light, android.R.color.holo_blue_light,
                android.R.color.holo_green_light, android.R.color.holo_red_light);
        mRecyclerView.setRefreshListener(this);

        // Rows use message_zero_item and the list starts empty; it is filled only by
        // RefreshAsyncTask through replaceAll.
        mAdapter = new ExtendedAdapter(20, new ArrayList<ViewItem>(), R.layout.message_zero_item) {
            @Override
            public void convert(RecyclerHolder holder, final ViewItem viewItem, int itemViewType, int position) {
                // Every ViewItem built by RefreshAsyncTask carries a MessageCommentModel, so the
                // cast holds for items added by this class.
                final MessageCommentModel model = (MessageCommentModel) viewItem.getModel();

                holder.setImageFresco(R.id.fragment_message_zero_item_header, model.getFm_image() + "@640w_640h_100Q.jpg");
                holder.setText(R.id.fragment_message_zero_item_name, model.getGoods_name());
                holder.setText(R.id.fragment_message_zero_item_time, model.getCreated_time());
                holder.setText(R.id.fragment_message_zero_item_comment, model.getContent());
                // The unread dot is hidden only when is_read was exactly 1 in the server data; any
                // other value leaves it visible.
                holder.getView(R.id.fragment_message_zero_item_dot).setVisibility(model.is_read() ? View.GONE : View.VISIBLE);

                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        // GoodsInformationActivity receives goods_id and the isMessage flag; a
                        // goods_id missing from the data arrives here as 0.
                        bundle.putInt("goods_id", model.getGoods_id());
                        bundle.putBoolean("isMessage", true);
                        readyGo(GoodsInformationActivity.class, bundle);
                    }
                });

                holder.getConvertView().setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // The user is read when the press happens, not when the row is bound, so a
                        // logout after the row was drawn is still caught; returning false without
                        // a user leaves the long press unconsumed.
                        final User user = UserDaoHelper.getInstance().getOnlineUser();
                        if (user == null) {
                            showToast(mRecyclerView, "请登录");
                            return false;
                        }
                        new MaterialDialog.Builder(mContext).theme(Theme.LIGHT)
                                .items(R.array.delete_array)
                                .itemColorRes(R.color.translate_40)
                                .itemsCallback(new MaterialDialog.ListCallback() {
                                    @Override
                                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                        // Only the first entry of delete_array starts a request;
                                        // selecting any other entry does nothing here.
                                        switch (which) {
                                            case 0:
                                                HashMap<String, String> maps = new HashMap<String, String>();
                                                maps.put("message_id", String.valueOf(model.getMessage_id()));
                                                OkHttpClientManager.postAsyn(user.getToken(), "member_message/ignoreMessage", maps, new OkHttpClientManager.ResultCallback<String>() {
                                                    @Override
                                                    public void onError(Request request, Exception e) {

                                                    }

                                                    @Override
                                                    public void onResponse(String response) {
                                                        try {
                                                            JSONObject obj = new JSONObject(response);
                                                            // A code of 1 is taken as failure, and its msg, or
                                                            // "error" when msg is absent, is shown; any other
                                                            // code, including a missing one read as 0, counts as
                                                            // deleted.
                                                            if (obj.optInt("code") == 1) {
                                                                showToast(mRecyclerView, obj.optString("msg", "error"));
                                                            } else {
                                                                showToast(mRecyclerView, "删除成功!");
                                                                // Removes the exact ViewItem this row was bound
                                                                // with, so the list changes without a new fetch.
                                                                mAdapter.remove(viewItem);
                                                            }
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                });
                                                break;
                                        }
                                    }
                                }).show();
                        // Consuming the long press keeps the click listener from also opening the
                        // goods page.
                        return true;
                    }
                });
            }
        };

        mAdapter.setLoadMoreCallback(this);

        // The adapter is attached and the first load started one second after initView; the null
        // check skips attaching if the view was unbound during that second, but onRefresh still
        // runs.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mRecyclerView != null)
                    mRecyclerView.setProgressAdapter(mAdapter);
                onRefresh();
            }
        }, 1000);
    }

    @Override
    public void loadMore(int position) {
    }

    @Override
    public void onRefresh() {
        // Without an online user nothing is requested and the list keeps whatever it already
        // showed.
        final User user = UserDaoHelper.getInstance().getOnlineUser();
        if (user == null)
            return;
        OkHttpClientManager.getAsyn(user.getToken(), "Member_message/getGoodsCommentMessage", new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                toLogE("onError==" + request);
            }

            @Override
            public void onResponse(String response) {
                toLogI("onResponse==" + response);

                try {
                    JSONObject obj = new JSONObject(response);
                    // Same code rule as the delete call: 1 means failure with the server msg
                    // shown, and anything else passes info to RefreshAsyncTask. A response without
                    // an info array reaches the task as null.
                    if (obj.optInt("code") == 1) {
                        showToast(mRecyclerView, obj.optString("msg", "error"));
                    } else {
                        //初始化
                        new RefreshAsyncTask().execute(
                                obj.optJSONArray("info")
                        );
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Each MessageTwoEvent reloads the full list through onRefresh, so it is subject to the same
     * online-user check.
     */
    public void onEventMainThread(MessageTwoEvent event) {
        onRefresh();
    }


    /**
     * Parses in doInBackground and applies the result in onPostExecute; dataList is written by the
     * first and read by the second, which AsyncTask runs in that order for one execute.
     */
    private class RefreshAsyncTask extends AsyncTask<JSONArray, Integer, ResultModel> {

        private List<ViewItem> dataList;

        @Override
        protected ResultModel doInBackground(JSONArray... params) {
            ResultModel result = new ResultModel();
            try {
                JSONArray messageArray = params[0];
                // A null array, as when the response had no info, is reported as a failure with
                // the no-data message rather than shown as an empty list.
                if (messageArray == null) {
                    result.setSuccess(false);
                    result.setError("没有数据");
                } else {
                    result.setSuccess(true);
                    dataList = new ArrayList<ViewItem>();
                    for (int i = 0; i < messageArray.length(); i++) {
                        JSONObject data = (JSONObject) messageArray.get(i);
                        MessageCommentModel model = new MessageCommentModel();
                        model.setGoods_name(data.optString("goods_name"));
                        model.setFm_image(data.optString("fm_image"));
                        // Missing fields fall back to the literal text given as optString's second
                        // argument, so a row without created shows the word created_time, and one
                        // without content shows content.
                        model.setCreated_time(data.optString("created", "created_time"));
                        model.setRequestnum(data.optInt("requestnum", 0));
                        model.setContent(data.optString("content", "content"));
                        model.setGoods_id(data.optInt("goods_id", 0));
                        // Only an is_read of exactly 1 marks the message read; 0, any other number
                        // or a missing field leave it unread.
                        model.setIs_read(data.optInt("is_read") == 1);
                        model.setMessage_id(data.optInt("message_id", 0));
                        dataList.add(new ViewItem(0, model));
                    }
                }

            } catch (JSONException e) {
                // On a JSONException the result is marked failed with the parse-error message;
                // dataList may hold some rows, but onPostExecute ignores it when success is false.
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
                showToast(mRecyclerView, result.getError());
            } else {
                // mAdapter is null only before initView creates it, and in that case the parsed
                // rows are dropped.
                if (mAdapter != null) {
                    mAdapter.setCompleted(false);
                    mAdapter.replaceAll(dataList);
                }
            }
        }
    }
}
