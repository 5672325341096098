/*
 * Shows a paged list of replies to the signed-in user's posts. Each row has an avatar, a floor
 * label, the author, the time, the original post's title and a nested list of text and picture
 * parts. initView builds the adapter and, after a one-second delay, attaches it and calls
 * onRefresh. onRefresh and loadMore post the same request for the next page number and store the
 * server's curpage and pagecount. RefreshAsyncTask then parses the replies off the UI thread and
 * either replaces or appends rows, as isRefrsh says. A MessageThreeEvent reloads the first page.
 */
package com.syrimex.hlstreet.fragment;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import butterknife.Bind;

import com.facebook.drawee.view.SimpleDraweeView;
import com.squareup.okhttp.Request;
import com.syrimex.hlstreet.BaseFragment;
import com.syrimex.hlstreet.R;
import com.syrimex.hlstreet.activity.PhotoBrowsingActivity;
import com.syrimex.hlstreet.activity.ReplyActivity;
import com.syrimex.hlstreet.activity.TopicInformationActivity;
import com.syrimex.hlstreet.event.MessageThreeEvent;
import com.syrimex.hlstreet.event.MessageTotalCountEvent;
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

import de.greenrobot.event.EventBus;

import greendao.User;
import greendao.UserDaoHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @describe 回复我的
 */
public class MessageThreeFragment extends BaseFragment implements ExtendedAdapter.OnLoadMore, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Injected by the generated view binder during bind and set back to null on unbind, which is
     * why the delayed and network callbacks check it for null.
     */
    @Bind(R.id.fragment_message_zero_rcv)
    ExtendedRecyclerView mRecyclerView;

    /**
     * Created in initView. The network error callbacks skip their adapter work while it is still
     * null.
     */
    private ExtendedAdapter mAdapter;

    /**
     * True when the latest page came from onRefresh, so rows are replaced, and false when it came
     * from loadMore, so rows are appended. RefreshAsyncTask copies it when constructed.
     */
    private boolean isRefrsh = true;
    /**
     * Last page number the server reported, 0 before any response and right after onRefresh
     * starts. Requests ask for curpage + 1, so a refresh always asks for page 1.
     */
    private int curpage = 0;
    /**
     * Total page count the server reported. Load-more marks the list complete once curpage reaches
     * it.
     */
    private int pagecount = 0;
    /**
     * Page size, used both as the adapter's first argument and as the pagesize request parameter.
     */
    private int everyCount = 20;


    public static MessageThreeFragment newInstance() {
        return new MessageThreeFragment();
    }

    @Override
    protected boolean isBindEventBusHere() {
        return true;
    }

    @Override
    protected void getMessage(Bundle bundle) {

    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.fragment_message;
    }

    /**
     * Sets up the list, its divider and its adapter. The first load is deferred by one second
     * through mHandler, so no request is made during initView itself.
     */
    @Override
    public void initView() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerView.setItemAnimator(new CustomItemAnimator());
        mRecyclerView.setRefreshListener(this);
        mRecyclerView.setRefreshingColorResources(android.R.color.holo_orange_light, android.R.color.holo_blue_light, android.R.color.holo_green_light, android.R.color.holo_red_light);
        mRecyclerView.addItemDecoration(
                new HorizontalDividerItemDecoration.Builder(mContext)
                        .color(Color.parseColor("#4f999999"))
                        .sizeResId(R.dimen.common_1px)
                        .build());

        // Each outer row binds one TopicModel taken from its ViewItem. A row whose model is null
        // gets no binding.
        mAdapter = new ExtendedAdapter(everyCount, new ArrayList<ViewItem>(), R.layout.fragment_messagethree_item) {
            @Override
            public void convert(RecyclerHolder holder, ViewItem viewItem, int type, int position) {
                final TopicModel model = (TopicModel) viewItem.getModel();
                if (model != null) {
                    String floorName;
                    // Floor labels: positions 2 and 3 get fixed words, and any other position gets
                    // the number plus the floor suffix, so position 7 shows "7楼".
                    if (model.getPosition() == 2) {
                        floorName = "沙发";
                    } else if (model.getPosition() == 3) {
                        floorName = "板凳";
                    } else {
                        floorName = model.getPosition() + "楼";
                    }
                    // The image URL is the stored avatar with a fixed size suffix appended. An
                    // empty avatar, the parser's default, yields just the suffix.
                    holder.setImageFresco(R.id.fragment_messagethree_item_header, model.getMember_avatar() + "@640w_640h_100Q.jpg");
                    holder.setText(R.id.fragment_messagethree_item_floor, floorName);
                    holder.setText(R.id.fragment_messagethree_item_name, model.getMember_name());
                    holder.setText(R.id.fragment_messagethree_item_time, model.getTime());
                    holder.setText(R.id.fragment_messagethree_item_title, model.getTitle());
                    ListView contentList = holder.getView(R.id.fragment_messagethree_item_content);
                    // Maps the nested list's view types 0, 1 and 2 to the text, picture and
                    // other-text layouts. The switch below binds by the same type numbers.
                    final SparseIntArray ids = new SparseIntArray(3);
                    ids.append(0, R.layout.topic_item_item_text);
                    ids.append(1, R.layout.topic_item_item_picture);
                    ids.append(2, R.layout.topic_item_others);
                    // A fresh nested adapter over the model's content entries is set on every
                    // bind, so a recycled row never keeps another reply's contents.
                    contentList.setAdapter(new ListAdapter(mContext, model.getContents(), ids) {

                        @Override
                        public void convert(ListHolder helper, ViewItem item, int position) {
                            final String s = (String) item.getModel();
                            // Empty or null content strings are not bound, leaving the inner view
                            // as inflated.
                            if (!TextUtils.isEmpty(s)) {
                                switch (getItemViewType(position)) {
                                    case 0:
                                        helper.setText(R.id.topic_item_item_tv, s);
                                        break;
                                    case 1:
                                        SimpleDraweeView item_iv = helper.getView(R.id.topic_item_item_iv);
                                        ViewGroup.LayoutParams params = item_iv.getLayoutParams();

                                        // The picture starts as a square whose side is the screen
                                        // width minus 80dp, as converted by DensityUtil. The ratio
                                        // below may then change only the height.
                                        params.height = params.width = mScreenWidth - DensityUtil.dip2px(mContext, 80);
                                        // the third "_" part of the picture name carries the width/height ratio
                                        String[] split = s.split("_");
                                        if (split.length == 3) {
                                            double bi = 0;
                                            try {
                                                // Only the first six characters are read as the
                                                // ratio, and height = width / ratio. With width
                                                // 1000px and "1.5000abc", the ratio is 1.5 and the
                                                // height is 666. If parsing fails, or the part is
                                                // shorter than six characters, the square size stays.
                                                bi = Double.parseDouble(split[2].substring(0, 6));
                                                params.height = (int) (params.width / bi);
                                            } catch (NumberFormatException | IndexOutOfBoundsException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        item_iv.setLayoutParams(params);
                                        // The picture loads from the content string with the same
                                        // size suffix used for avatars.
                                        ImageUtil.setSimpleDraweeView(item_iv, s + "@640w_640h_100Q.jpg");
                                        item_iv.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // Looks for this picture's string in the model's
                                                // picture list and opens the photo browser with the
                                                // whole list and the matching index. For example,
                                                // the second of three pictures opens at index 1, and
                                                // a string that is not in the list opens nothing.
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
                                        });
                                        break;
                                    case 2:
                                        helper.setText(R.id.topic_item_other_tv, s);
                                        break;
                                }
                            }
                        }
                    });
                    // Tapping the title opens the original thread, passing the owner id under the
                    // user_id key.
                    holder.getView(R.id.fragment_messagethree_item_title).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle bundle = new Bundle();
                            bundle.putLong("thread_id", model.getThread_id());
                            bundle.putLong("user_id", model.getOwner_id());
                            readyGo(TopicInformationActivity.class, bundle);
                        }
                    });
                    // The reply button opens the reply screen with a label built from the floor
                    // number, so position 5 gives "回复 5楼". It passes post_id under the reply_id
                    // key.
                    holder.getView(R.id.fragment_messagethree_item_reply).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle bundle = new Bundle();
                            bundle.putString("floorname", "回复 " + model.getPosition() + "楼");
                            bundle.putLong("thread_id", model.getThread_id());
                            bundle.putLong("reply_id", model.getPost_id());
                            readyGo(ReplyActivity.class, bundle);
                        }
                    });
                }
            }
        };


        // Registers this fragment as the adapter's OnLoadMore callback, so the adapter can ask
        // loadMore for the next page.
        mAdapter.setLoadMoreCallback(this);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The view may have been unbound during the one-second delay. The adapter is
                // attached only if the view still exists, yet onRefresh runs either way.
                if (mRecyclerView != null) {
                    mRecyclerView.setProgressAdapter(mAdapter);
                }
                onRefresh();
            }
        }, 1000);
    }

    @Override
    public void onRefresh() {
        // Without an online user the method does nothing.
        final User user = UserDaoHelper.getInstance().getOnlineUser();
        if (user != null) {
            // Resetting curpage first makes the request below ask for page 1, whatever was loaded
            // before.
            curpage = 0;
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("curpage", String.valueOf(curpage + 1));
            params.put("pagesize", String.valueOf(everyCount));
            // Posts with the user's token to the replies endpoint. The result is handled in the
            // callbacks below.
            OkHttpClientManager.postAsyn(user.getToken(), "member_thread/getRepliesToMe", params, new OkHttpClientManager.ResultCallback<String>() {
                @Override
                public void onAfter() {
                    super.onAfter();
                    // Stops the pull-to-refresh spinner. The null check covers a view that has
                    // already been unbound.
                    if (mRecyclerView != null) {
                        mRecyclerView.getSwipeToRefresh().setRefreshing(false);
                    }
                }

                @Override
                public void onError(Request request, Exception e) {
                    toLogI("onFailure==" + request);
                    // On a failed request the adapter is marked not complete, and a list holding
                    // at most one entry is cleared to empty.
                    if (mAdapter != null) {
                        mAdapter.setCompleted(false);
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
                        // Code 1 carries an error message to show. Any other code is read as a
                        // successful payload under "info"; without one the catch below drops it.
                        if (obj.optInt("code") == 1) {
                            showToast(mRecyclerView, obj.optString("msg", ""));
                        } else {
                            JSONObject info = obj.getJSONObject("info");
                            // The server's page numbers replace the local ones before parsing
                            // starts, so onPostExecute compares these new values, for example
                            // curpage 1 of pagecount 3.
                            curpage = info.optInt("curpage", 0);
                            pagecount = info.optInt("pagecount", 0);
                            // Set before the task is constructed, so the task's copy says replace.
                            isRefrsh = true;
                            new RefreshAsyncTask().execute(info.optJSONArray("replies"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public void loadMore(int position) {
        final User user = UserDaoHelper.getInstance().getOnlineUser();
        if (user != null) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("curpage", String.valueOf(curpage + 1));
            params.put("pagesize", String.valueOf(everyCount));
            OkHttpClientManager.postAsyn(user.getToken(), "member_thread/getRepliesToMe", params, new OkHttpClientManager.ResultCallback<String>() {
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
                    if (mAdapter != null) {
                        mAdapter.setCompleted(false);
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
                        if (obj.optInt("code") == 1) {
                            showToast(mRecyclerView, obj.optString("msg", ""));
                        } else {
                            JSONObject info = obj.getJSONObject("info");
                            curpage = info.optInt("curpage", 0);
                            pagecount = info.optInt("pagecount", 0);
                            // False makes the task append this page instead of replacing the list.
                            isRefrsh = false;
                            new RefreshAsyncTask().execute(info.optJSONArray("replies"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Parses one page of replies off the UI thread, then either replaces the list or appends to
     * it. The choice depends on isRefrsh as it stood when the task was started.
     */
    private class RefreshAsyncTask extends AsyncTask<JSONArray, Integer, ResultModel> {
        /** The flag as it stood when this task was started; a later response may change the fragment's. */
        private final boolean isRefrsh = MessageThreeFragment.this.isRefrsh;
        /**
         * Rows built in doInBackground and read in onPostExecute. AsyncTask runs onPostExecute
         * after doInBackground returns, so the list is complete when it is read.
         */
        private List<ViewItem> dataList;

        @Override
        protected ResultModel doInBackground(JSONArray... options) {
            ResultModel resultModel = new ResultModel();
            dataList = new ArrayList<>();
            try {
                // Being called with no argument at all counts as a failure with no rows.
                if (options.length == 0) {
                    resultModel.setSuccess(false);
                    return resultModel;
                }
                JSONArray postArray = options[0];
                // A missing replies array counts as success with no rows, since dataList is still
                // empty here, so a refresh then clears the list.
                if (postArray == null) {
                    resultModel.setSuccess(dataList.isEmpty());
                    return resultModel;
                } else {
                    resultModel.setSuccess(true);
                }
                for (int i = 0; i < postArray.length(); i++) {
                    // Each element must be a JSON object. Anything else throws, the catch below
                    // marks the result failed, and rows parsed before that element stay in
                    // dataList.
                    JSONObject data = (JSONObject) postArray.get(i);
                    TopicModel model = new TopicModel();
                    model.setReply(data.optJSONObject("reply"));
                    model.setContents(data.optJSONArray("content"));
                    // Missing fields fall back to placeholders. The title always gets the
                    // original-post prefix, so a missing title shows that prefix followed by
                    // "title".
                    model.setTitle("【原帖】" + data.optString("title", "title"));
                    model.setMember_name(data.optString("member_name", "member_name"));
                    model.setPosition(data.optLong("position", 0));
                    model.setReply_id(data.optLong("reply_id", 0));
                    model.setPost_id(data.optLong("post_id", 0));
                    model.setHas_image(data.optInt("has_image", 0));
                    model.setMember_id(data.optLong("member_id", 0));
                    model.setOwner_id(data.optInt("owner_id", 0));
                    model.setMember_avatar(data.optString("member_avatar", ""));
                    model.setSimple_content(data.optString("simple_content", "simple_content"));
                    model.setTime(data.optString("created", "time"));
                    model.setThread_id(data.optLong("thread_id", 0));
                    // Every row uses view type 0 with the model attached, and the outer adapter's
                    // convert binds it.
                    dataList.add(new ViewItem(0, model));
                }
            } catch (Exception e) {
                e.printStackTrace();
                resultModel.setSuccess(false);
                resultModel.setError("数据解析失败");
            }
            return resultModel;
        }

        @Override
        protected void onPostExecute(ResultModel result) {
            super.onPostExecute(result);
            // On failure only a refresh changes the list: it stops the spinner and shows whatever
            // rows were parsed, possibly none. A failed load-more leaves the list unchanged.
            if (!result.isSuccess()) {
                if (isRefrsh) {
                    mRecyclerView.getSwipeToRefresh().setRefreshing(false);
                    mAdapter.replaceAll(dataList);
                }
                return;
            }
            if (mAdapter != null) {
                if (isRefrsh) {
                    mAdapter.setCompleted(false);
                    mAdapter.replaceAll(dataList);
                } else {
                    // Once the server's curpage reaches pagecount, for example 3 of 3, the adapter
                    // is marked complete. An empty page before the end shows a load-failed toast.
                    // In every case the page's rows are then appended.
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

    /**
     * Event bus handler: reloads page 1, then posts MessageTotalCountEvent for other subscribers.
     */
    public void onEvent(MessageThreeEvent event) {
        onRefresh();
        EventBus.getDefault().post(new MessageTotalCountEvent());
    }
}
