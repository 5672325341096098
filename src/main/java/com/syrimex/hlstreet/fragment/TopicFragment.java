/*
 * Shows a paged list of a member's threads in a swipe-to-refresh recycler view, fetching pages of
 * 20 from the thread/getMemberThreadList endpoint. onRefresh and loadMore both post the next page
 * number. On a good response they store the server's curpage and pagecount and hand the threadlist
 * to RefreshAsyncTask, which builds ViewItems in the background and then replaces or appends the
 * adapter's rows. The isMe argument picks both the divider style and the row layout, and only the
 * isMe layout offers long-press deletion. A successful delete posts an InfoEvent that this
 * fragment itself receives and answers with a full refresh.
 */
package com.syrimex.hlstreet.fragment;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.util.SparseArray;
import android.view.View;

import butterknife.Bind;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.squareup.okhttp.Request;
import com.syrimex.hlstreet.BaseFragment;
import com.syrimex.hlstreet.R;
import com.syrimex.hlstreet.activity.TopicInformationActivity;
import com.syrimex.hlstreet.event.InfoEvent;
import com.syrimex.hlstreet.model.PostModel;
import com.syrimex.hlstreet.model.ResultModel;
import com.syrimex.hlstreet.utils.OkHttpClientManager;
import com.syrimex.hlstreet_library.divider.HorizontalDividerItemDecoration;
import com.syrimex.hlstreet_library.loadview.CustomItemAnimator;
import com.syrimex.hlstreet_library.loadview.ExtendedAdapter;
import com.syrimex.hlstreet_library.loadview.ExtendedRecyclerView;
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
 * 功能说明： 帖子列表界面
 */
public class TopicFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, ExtendedAdapter.OnLoadMore {
    /**
     * Filled by the ViewBinder and set back to null on unbind, which is why the delayed start and
     * the event handler check it for null before use.
     */
    @Bind(R.id.fragment_home_rcv)
    ExtendedRecyclerView mRecyclerView;

    /**
     * Hold the last page number and total page count the server reported; each request asks for
     * curpage+1, so after onRefresh resets curpage to 0 page 1 is fetched, and a load-more
     * response reporting curpage 3 with pagecount 3 marks the adapter completed.
     */
    private int curpage = 0,pagecount = 0;
    /**
     * Page size, sent as pagesize and also given to the adapter constructor.
     */
    private int everyCount = 20;
    /**
     * Tells RefreshAsyncTask whether to replace the list (true) or append to it (false); set just
     * before the task is started, which keeps the value it had then.
     */
    private boolean isRefrsh = true;

    /**
     * Sent as member_id on every list request; "-1" when the arguments lack it.
     */
    private String member_id;
    /**
     * True selects the thin grey divider, view type 0 (fragment_topic_item) and the long-press
     * delete menu; false selects a transparent 6dp gap and view type 1.
     */
    private boolean isMe = false;

    /**
     * Endpoint path shared by onRefresh and loadMore; the delete call uses its own path.
     */
    private String url = "thread/getMemberThreadList";
    private ExtendedAdapter mAdapter;

    /**
     * The keys "isMe" and "member_id" must match the ones read in getMessage.
     */
    public static TopicFragment newInstance(boolean isMe,String member_id){
        TopicFragment topicFragment = new TopicFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isMe",isMe);
        bundle.putString("member_id",member_id);
        topicFragment.setArguments(bundle);
        return topicFragment;
    }
    @Override
    protected void getMessage(Bundle bundle) {
        // Falls back to member_id "-1" and isMe false when a key is absent.
        member_id = bundle.getString("member_id","-1");
        isMe = bundle.getBoolean("isMe",false);
        toLogI(bundle.toString());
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
    protected boolean isBindEventBusHere() {
        return true;
    }

    @Override
    public void initView() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        if(!isMe){
            mRecyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(mContext).color(Color.TRANSPARENT).sizeResId(R.dimen.common_6dp).build());
        }else{
            mRecyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(mContext).color(Color.parseColor("#4f999999")).sizeResId(R.dimen.common_1px).build());
        }

        mRecyclerView.setItemAnimator(new CustomItemAnimator());
        mRecyclerView.setRefreshingColorResources(android.R.color.holo_orange_light, android.R.color.holo_blue_light,
                android.R.color.holo_green_light, android.R.color.holo_red_light);
        // Maps view type to row layout: 0 for the own-thread row, 1 for the community row;
        // RefreshAsyncTask picks the type from isMe.
        SparseArray<Integer> ids = new SparseArray<>();
        ids.put(0, R.layout.fragment_topic_item);
        ids.put(1,R.layout.fragment_community_item);

        ArrayList<ViewItem> list = new ArrayList<>();
        // The adapter starts empty; rows arrive only through replaceAll and addAll in
        // RefreshAsyncTask.onPostExecute.
        mAdapter = new ExtendedAdapter(everyCount,list,ids) {
            @Override
            public void convert(RecyclerHolder holder, ViewItem viewItem, int type, int position) {
                // A row whose model is null gets no text and no listeners.
                final PostModel model = (PostModel) viewItem.getModel();
                if(model != null){
                    switch (type){
                        case 1:
                            holder.setText(R.id.communityfragment_item_title,model.getTitle());
                            holder.setText(R.id.communityfragment_item_description,model.getDescription());
                            holder.setText(R.id.communityfragment_item_post,model.getPost_num()+" 回复");
                            holder.setText(R.id.communityfragment_item_thumb,model.getThumb()+" 赞");
                            holder.setText(R.id.communityfragment_item_time,model.getLast_post_time());
                            break;
                        // Type 0, and any type other than 1, lands here; only this layout gets the
                        // long-press menu.
                        default:
                            holder.setText(R.id.fragment_topic_item_title,model.getTitle());
                            holder.setText(R.id.fragment_topic_item_post,model.getPost_num()+" 回复");
                            holder.setText(R.id.fragment_topic_item_thumb,model.getThumb()+" 赞");
                            holder.setText(R.id.fragment_topic_item_time,model.getLast_post_time());
                            holder.getConvertView().setOnLongClickListener(new View.OnLongClickListener() {
                                @Override
                                public boolean onLongClick(View v) {
                                    // Deletion needs a logged-in user's token; without one the
                                    // toast is shown and returning false reports the press as
                                    // unhandled.
                                    final User user = UserDaoHelper.getInstance().getOnlineUser();
                                    if(user == null){
                                        showToast(mRecyclerView,"请登录");
                                        return false;
                                    }else{
                                        new MaterialDialog.Builder(mContext)
                                                .theme(Theme.LIGHT)
                                                .items(R.array.delete_array)
                                                .itemColorRes(R.color.translate_40)
                                                .itemsCallback(new MaterialDialog.ListCallback() {
                                                    @Override
                                                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                                        // Only the first entry of delete_array sends the
                                                        // delete request; other choices do nothing here.
                                                        if(which == 0){
                                                            HashMap<String,String> map = new HashMap<String, String>();
                                                            map.put("thread_id",String.valueOf(model.getThread_id()));
                                                            // Posts thread_id with the user's token; the list is
                                                            // not edited locally, only reloaded through the
                                                            // event below.
                                                            OkHttpClientManager.postAsyn(user.getToken(), "member_thread/delete", map, new OkHttpClientManager.ResultCallback<String>() {
                                                                @Override
                                                                public void onError(Request request, Exception e) {
                                                                    showToast(mRecyclerView,"删除失败");
                                                                }

                                                                @Override
                                                                public void onResponse(String response) {
                                                                    try {
                                                                        JSONObject obj = new JSONObject(response);
                                                                        // A code of 1 means failure with a server message;
                                                                        // any other code counts as success.
                                                                        if(obj.optInt("code") == 1){
                                                                            showToast(mRecyclerView,obj.optString("msg","删除失败"));
                                                                        }else{
                                                                            showToast(mRecyclerView,"删除成功!");
                                                                            // This fragment is registered with EventBus, so its
                                                                            // own onEvent receives this and reloads the list
                                                                            // from page 1.
                                                                            EventBus.getDefault().post(new InfoEvent(true));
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
                                    return true;
                                }
                            });
                            break;
                    }
                    // Every bound row with a model opens the thread's detail screen, passing
                    // thread_id as a long.
                    holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle bundle = new Bundle();
                            bundle.putLong("thread_id",model.getThread_id());
                            readyGo(TopicInformationActivity.class,bundle);
                        }
                    });
                }
            }
        };
        mAdapter.setLoadMoreCallback(this);
        // Adapter attachment and the first load wait two seconds; the view may have been unbound
        // by then, so the adapter is attached only if it still exists, while onRefresh runs either
        // way.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(mRecyclerView != null){
                    mRecyclerView.setProgressAdapter(mAdapter);
                }
                onRefresh();
            }
        },2000);
    }

    @Override
    public void onRefresh() {
        // Resetting curpage first makes the request ask for page 1; if the request fails, curpage
        // stays 0 and the next loadMore also asks for page 1.
        curpage = 0;
        HashMap<String,String> params = new HashMap<String, String>();
        params.put("curpage",String.valueOf(curpage+1));
        params.put("pagesize",String.valueOf(everyCount));
        params.put("member_id",member_id);
        OkHttpClientManager.postAsyn(url,params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onAfter() {
                super.onAfter();
                if(mRecyclerView != null){
                    mRecyclerView.getSwipeToRefresh().setRefreshing(false);
                }
            }

            @Override
            public void onError(Request request, Exception e) {
                toLogI("onFailure=="+request);
                if(mAdapter != null){
                    // Clears the completed flag after a failure; a list with at most one entry is
                    // replaced by an empty one.
                    mAdapter.setCompleted(false);
                    if(mAdapter.getDataList().size() <= 1){
                        mAdapter.replaceAll(new ArrayList<ViewItem>());
                    }
                }
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    // A code of 1 carries a server message to show, and the list is left as it
                    // was.
                    if(obj.optInt("code") == 1){
                        showToast(mRecyclerView,obj.optString("msg",""));
                    }else{
                        JSONObject info = obj.optJSONObject("info");
                        // The server's values overwrite the paging state before the task starts,
                        // so the task's completion check sees this response's numbers.
                        curpage = info.optInt("curpage",0);
                        pagecount = info.optInt("pagecount",0);
                        isRefrsh = true;
                        new RefreshAsyncTask().execute(info.optJSONArray("threadlist"));

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    @Override
    public void loadMore(int position) {
        HashMap<String,String> params = new HashMap<String, String>();
        params.put("curpage",String.valueOf(curpage+1));
        params.put("pagesize",String.valueOf(everyCount));
        params.put("member_id",member_id);
        OkHttpClientManager.postAsyn(url,params, new OkHttpClientManager.ResultCallback<String>() {

            @Override
            public void onError(Request request, Exception e) {
                toLogI("onFailure=="+request);
                if(mAdapter != null){
                    // Only clears the completed flag; rows already loaded stay.
                    mAdapter.setCompleted(false);
                }
            }
            @Override
            public void onResponse(String responseString) {
                try {
                    JSONObject obj = new JSONObject(responseString);
                    if(obj.optInt("code") == 1){
                        showToast(mRecyclerView,""+obj.optString("msg"));
                    }else{
                        JSONObject info = obj.optJSONObject("info");
                        // Without defaults these read 0 when missing; with pagecount 0, any
                        // curpage of 0 or more marks the list complete in onPostExecute.
                        curpage = info.optInt("curpage");
                        pagecount = info.optInt("pagecount");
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
     * EventBus delivers each InfoEvent here, including the one posted after a delete; the event's
     * contents are ignored, and the list reloads from page 1 unless the view is unbound.
     */
    public void onEvent(InfoEvent infoEvent) {
        if (mRecyclerView != null) {
            onRefresh();
        }
    }

    /**
     * Turns a threadlist array into ViewItems off the main thread. The replace-or-append mode is
     * isRefrsh as it stood when the task was started.
     */
    private class RefreshAsyncTask extends AsyncTask<JSONArray,Integer,ResultModel>{

        /** The flag as it stood when this task was started; a later response may change the fragment's. */
        private final boolean isRefrsh = TopicFragment.this.isRefrsh;

        /**
         * Filled in doInBackground and read in onPostExecute; each task instance has its own list.
         */
        private List<ViewItem> dataList;
        @Override
        protected ResultModel doInBackground(JSONArray... params) {
            ResultModel result = new ResultModel();
            dataList = new ArrayList<>();
            try {
                // Started with no argument, the task fails with an empty list.
                if (params.length == 0) {
                    result.setSuccess(false);
                    return result;
                }
                JSONArray threadArray =  params[0];
                // A missing threadlist yields an empty list and counts as success, since the list
                // was just created empty; a refresh then clears the adapter.
                if (threadArray == null) {
                    result.setSuccess(dataList.isEmpty());
                    return result;
                }
                result.setSuccess(true);

                for (int i = 0; i < threadArray.length(); i++) {
                    // Each element must be a JSON object; anything else throws and falls to the
                    // catch below, leaving the rows parsed so far in dataList.
                    JSONObject data = (JSONObject) threadArray.get(i);

                    // Absent fields get placeholder defaults; thread_id and member_id default to
                    // -1, counts to 0.
                    PostModel model = new PostModel();
                    model.setCreation_time(data.optString("created","creation time"));
                    model.setDescription(data.optString("description","description"));
                    model.setLast_post_time(data.optString("last_post_time","last_post_time"));
                    model.setPost_num(data.optInt("post_num",0));
                    model.setThread_id(data.optLong("thread_id",-1));
                    model.setThumb(data.optInt("thumb",0));
                    model.setTitle(data.optString("title","title"));
                    model.setTop(data.optInt("top",0));
                    // A missing avatar falls back to a fixed image URL.
                    model.setUser_avatar(data.optString("member_avatar","http://img4.duitang.com/uploads/item/201508/06/20150806103815_aKSzE.thumb.700_0.png"));
                    model.setUser_id(data.optLong("member_id",-1));
                    model.setUser_name(data.optString("member_name","name"));
                    model.setType(data.optString("type",""));
                    // The view type reads the fragment's isMe, matching the layout map: 0 for own
                    // threads, 1 otherwise.
                    dataList.add(new ViewItem(isMe?0:1,model));

                }
            } catch (Exception e) {
                // A parse failure marks the result failed and records an error text, which
                // onPostExecute does not show.
                e.printStackTrace();
                result.setSuccess(false);
                result.setError("数据解析失败");
            }
            return result;
        }

        @Override
        protected void onPostExecute(ResultModel result) {
            super.onPostExecute(result);
            // On failure only a refresh changes the list, replacing it with whatever rows parsed
            // before the error; a failed append leaves the adapter untouched.
            if (!result.isSuccess()) {
                if(isRefrsh){
                    if (mRecyclerView != null)
                        mRecyclerView.getSwipeToRefresh().setRefreshing(false);
                    mAdapter.replaceAll(dataList);
                }
            } else {
                if (mAdapter != null) {
                    if (isRefrsh) {
                        // A successful refresh clears the completed flag so paging can start
                        // again.
                        mAdapter.setCompleted(false);
                        mAdapter.replaceAll(dataList);
                    } else {
                        // For example, after page 3 of 3, curpage 3 >= pagecount 3 marks the list
                        // complete, and that page's rows are still appended below; an empty page
                        // before the last only shows a toast.
                        if(curpage >= pagecount){
                            mAdapter.setCompleted(true);
                        }else if (dataList.isEmpty()) {
                            showToast(mRecyclerView, "加载失败");
                        }
                        mAdapter.addAll(dataList);
                    }
                }
            }
        }
    }

}
