/*
 * Shows the logged-in user's liked-goods messages, which are fetched from the server and turned
 * into list rows off the main thread. initView sets up the list and adapter, then a delayed task
 * attaches the adapter and calls onRefresh. onRefresh sends the request, and a successful reply
 * starts RefreshAsyncTask, which builds the view items and hands them to the adapter. A long press
 * offers deletion through a second request and removes the row when it succeeds, and a
 * MessageOneEvent triggers another refresh. Both requests use an online user's token, and no list
 * request is sent without one.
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
import com.syrimex.hlstreet.activity.LikeActivity;
import com.syrimex.hlstreet.event.MessageOneEvent;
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

public class MessageOneFragment extends BaseFragment
        implements ExtendedAdapter.OnLoadMore, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Assigned by the generated view binder from the fragment_message_zero_rcv id, which is why it
     * is not private; the binder sets it back to null on unbind.
     */
    @Bind(R.id.fragment_message_zero_rcv)
    ExtendedRecyclerView mRecyclerView;

    /**
     * Created in initView and shared by the row handlers, the delayed attach and RefreshAsyncTask;
     * it is null until initView runs.
     */
    private ExtendedAdapter mAdapter;

    @Override
    protected boolean isBindEventBusHere() {
        // Reports that this fragment takes part in event bus delivery, which onEventMainThread
        // depends on.
        return true;
    }

    public static MessageOneFragment newInstance() {
        return new MessageOneFragment();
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
        // The divider is a 1px semi-transparent gray line (alpha 0x4f over #999999), inset 72dp on
        // the left and 0 on the right.
        mRecyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(mContext)
                .color(Color.parseColor("#4f999999"))
                .sizeResId(R.dimen.common_1px)
                .margin(getResources().getDimensionPixelOffset(R.dimen.common_72dp), 0)
                .build());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setRefreshingColorResources(android.R.color.holo_orange_light, android.R.color.holo_blue_light,
                android.R.color.holo_green_light, android.R.color.holo_red_light);
        // Pull-to-refresh calls onRefresh, the same path used for the first load and for the
        // event-driven reload.
        mRecyclerView.setRefreshListener(this);

        // The adapter starts with an empty list and receives rows only from RefreshAsyncTask,
        // where each ViewItem holds a MessageCommentModel; the cast in convert depends on that.
        mAdapter = new ExtendedAdapter(20, new ArrayList<ViewItem>(), R.layout.message_zero_item) {
            @Override
            public void convert(RecyclerHolder holder, final ViewItem viewItem, int viewType, int position) {
                final MessageCommentModel model = (MessageCommentModel) mDatas.get(position).getModel();
                holder.setImageFresco(R.id.fragment_message_zero_item_header, model.getFm_image() + "@640w_640h_100Q.jpg");
                holder.setText(R.id.fragment_message_zero_item_name, model.getGoods_name());
                holder.setText(R.id.fragment_message_zero_item_time, model.getCreated_time());
                // Shows the like count followed by a fixed label, so a requestnum of 3 displays
                // "3人喜欢".
                holder.setText(R.id.fragment_message_zero_item_comment, model.getRequestnum() + "人喜欢");
                // The unread dot is hidden once the message is read; is_read was parsed as true
                // only when the server sent 1, so a missing value leaves the dot visible.
                holder.getView(R.id.fragment_message_zero_item_dot).setVisibility(model.is_read() ? View.GONE : View.VISIBLE);
                // Tapping a row opens LikeActivity with that row's goods id under the key
                // goods_id.
                holder.getConvertView().setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Bundle bundle = new Bundle();
                                bundle.putInt("goods_id", model.getGoods_id());
                                readyGo(LikeActivity.class, bundle);
                            }
                        }
                );

                holder.getConvertView().setOnLongClickListener(
                        new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                // Stays false when no user is online, so the long press is not
                                // consumed; it becomes true once the delete dialog is shown.
                                boolean superOnLong = false;
                                final User user = UserDaoHelper.getInstance().getOnlineUser();
                                if (user == null) {
                                    showToast(mRecyclerView, "请登录");
                                } else {
                                    superOnLong = true;
                                    new MaterialDialog.Builder(mContext)
                                            .theme(Theme.LIGHT)
                                            .itemColorRes(R.color.translate_40)
                                            .items(R.array.delete_array).itemsCallback(new MaterialDialog.ListCallback() {
                                        @Override
                                        public void onSelection(MaterialDialog dialog, View view, int which, CharSequence
                                                text) {
                                            // Only the first entry of delete_array sends the
                                            // delete request; any other choice sends nothing.
                                            if (which == 0) {
                                                HashMap<String, String> params = new HashMap<String, String>();
                                                params.put("message_id", String.valueOf(model.getMessage_id()));
                                                OkHttpClientManager.postAsyn(user.getToken(),
                                                        "member_message/ignoreMessage",
                                                        params, new OkHttpClientManager.ResultCallback<String>() {
                                                            @Override
                                                            public void onError(Request request, Exception e) {
                                                                showToast(mRecyclerView, "error");
                                                            }

                                                            @Override
                                                            public void onResponse(String response) {
                                                                try {
                                                                    JSONObject json = new JSONObject(response);
                                                                    int code = json.optInt("code");
                                                                    // A code of 1 marks a server-side failure and shows
                                                                    // its msg, with "error" as the fallback; any other
                                                                    // code counts as success, including a missing code,
                                                                    // which optInt reads as 0.
                                                                    if (code == 1) {
                                                                        showToast(mRecyclerView, json.optString("msg", "error"));
                                                                    } else {
                                                                        showToast(mRecyclerView, "删除成功!");
                                                                        // Removes the captured viewItem rather than a
                                                                        // position, so the pressed row is the one removed
                                                                        // even if the list changed while the request was
                                                                        // pending; the whole list is then redrawn.
                                                                        mAdapter.remove(viewItem);
                                                                        mAdapter.notifyDataSetChanged();
                                                                    }
                                                                } catch (JSONException e) {
                                                                    e.printStackTrace();
                                                                }
                                                            }
                                                        });
                                            }
                                        }
                                    }).show();
                                }
                                return superOnLong;
                            }
                        }
                );
            }
        };

        mAdapter.setLoadMoreCallback(this);
        // Waits one second before attaching the adapter and loading. The null check skips
        // attaching if the view was unbound in the meantime, but onRefresh still runs.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mRecyclerView != null) {
                    mRecyclerView.setProgressAdapter(mAdapter);
                }
                onRefresh();
            }
        }, 1000);
    }

    @Override
    public void onRefresh() {
        User user = UserDaoHelper.getInstance().getOnlineUser();
        // With no online user no request is sent, and the list keeps its current rows.
        if (user != null) {
            OkHttpClientManager.getAsyn(user.getToken(), "Member_message/getRequestMessage", new OkHttpClientManager.ResultCallback<String>() {
                @Override
                public void onError(Request request, Exception e) {
                    toLogE("onError==" + request);
                }

                @Override
                public void onResponse(String response) {
                    toLogI("onResponse==" + response);
                    try {
                        JSONObject json = new JSONObject(response);
                        // Uses the same code convention as deletion: code 1 shows the server
                        // message, otherwise the info array is parsed off the main thread. If info
                        // is missing, optJSONArray passes null to the task.
                        int code = json.optInt("code");
                        if (code == 1) {
                            showToast(mRecyclerView, json.optString("msg", "error"));
                        } else {
                            new RefreshAsyncTask().execute(json.optJSONArray("info"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public void loadMore(int page) {


    }

    private class RefreshAsyncTask extends AsyncTask<JSONArray, Integer, ResultModel> {
        /**
         * Filled in doInBackground and read in onPostExecute on the main thread; it is set only
         * when parsing starts, and it is read only on the success path.
         */
        private List<ViewItem> dataList;

        @Override
        protected ResultModel doInBackground(JSONArray... params) {
            ResultModel result = new ResultModel();
            try {
                JSONArray messageArray = params[0];
                // A null array means the response had no info array; onPostExecute shows this
                // error text as a toast.
                if (messageArray == null) {
                    result.setSuccess(false);
                    result.setError("没有数据");
                } else {
                    result.setSuccess(true);
                    dataList = new ArrayList<ViewItem>();
                    for (int i = 0; i < messageArray.length(); i++) {
                        JSONObject obj = (JSONObject) messageArray.get(i);
                        MessageCommentModel model = new MessageCommentModel();
                        model.setGoods_name(obj.optString("goods_name"));
                        model.setFm_image(obj.optString("fm_image"));

                        // optString returns its second argument when the key is absent, so a
                        // missing created field shows the literal text created_time, and a missing
                        // content field falls back to the text content.
                        model.setCreated_time(obj.optString("created", "created_time"));
                        model.setRequestnum(obj.optInt("requestnum", 0));
                        model.setContent(obj.optString("content", "content"));
                        model.setGoods_id(obj.optInt("goods_id", 0));
                        model.setIs_read(obj.optInt("is_read") == 1);
                        model.setMessage_id(obj.optInt("message_id", 0));
                        // Every row uses view type 0.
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
            if (!result.isSuccess()) {
                showToast(mRecyclerView, result.getError());
            } else {
                // Skipped if initView has not yet created the adapter; setCompleted(false) is
                // called before the parsed rows are passed to replaceAll.
                if (mAdapter != null) {
                    mAdapter.setCompleted(false);
                    mAdapter.replaceAll(dataList);
                }
            }
        }
    }

    /**
     * Any MessageOneEvent reloads the list through the same path as pull-to-refresh.
     */
    public void onEventMainThread(MessageOneEvent event) {
        onRefresh();
    }

}
