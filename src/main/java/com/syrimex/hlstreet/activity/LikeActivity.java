/*
 * Fetches, for the goods id passed in the extras, the members who asked for it, and lists them.
 * Each row opens that member's profile or a private chat. initView needs a logged-in user; without
 * one it shows a prompt and closes after a delay. Otherwise it builds the adapter with an empty
 * list and calls getRequestList. That callback parses the JSON into QuestModel rows, swaps them
 * into the adapter and toggles the empty text. The user read in initView is shared with the row
 * handlers to tell whether a row is the viewer.
 */
package com.syrimex.hlstreet.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.squareup.okhttp.Request;
import com.syrimex.hlstreet.BaseActivity;
import com.syrimex.hlstreet.R;
import com.syrimex.hlstreet.event.MessageOneEvent;
import com.syrimex.hlstreet.event.MessageTotalCountEvent;
import com.syrimex.hlstreet.model.QuestModel;
import com.syrimex.hlstreet.utils.OkHttpClientManager;
import com.syrimex.hlstreet_library.divider.HorizontalDividerItemDecoration;
import com.syrimex.hlstreet_library.loadview.RVAdapter;
import com.syrimex.hlstreet_library.loadview.RecyclerHolder;

import de.greenrobot.event.EventBus;

import greendao.User;
import greendao.UserDaoHelper;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 喜欢(想要)这件宝贝的人 (goods_id): the owner sees each member who asked for it; a tap opens the
 * member's profile, the chat button a private chat. Loading the list makes the server mark the
 * owner's request messages for this goods read, so the request tab and the badge are refreshed.
 */
public class LikeActivity extends BaseActivity {

    private Toolbar mToolbar;
    private RecyclerView mRecyclerView;
    private TextView emptyTv;

    private RVAdapter<QuestModel> mAdapter;
    private int goods_id;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_like;
    }

    @Override
    protected boolean getDeLog() {
        return false;
    }

    @Override
    protected void getBundleExtras(Bundle extras) {
        super.getBundleExtras(extras);
        // getInt returns 0 when the key is absent, and that 0 is then sent as the goods id.
        goods_id = extras.getInt("goods_id");
    }

    @Override
    protected void initView() {
        mToolbar = (Toolbar) findViewById(R.id.like_toolbar);
        mRecyclerView = (RecyclerView) findViewById(R.id.like_rcv);
        emptyTv = (TextView) findViewById(R.id.like_empty);

        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        // Read once; the same User supplies the request token and the isMe comparison in the row
        // clicks.
        final User user = UserDaoHelper.getInstance().getOnlineUser();
        if (actionBar == null) {
            showToast(mToolbar, getResources().getString(R.string.activity_error));
        } else {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("喜欢的人");
            if (user == null) {
                showToast(mToolbar, "请登录");
                // Nothing is loaded; the screen closes 1500 ms after the prompt.
                timeFinish();
            } else {
                mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
                // A transparent one-pixel divider acts only as spacing between rows.
                mRecyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(mContext).color(Color.TRANSPARENT).sizeResId(R.dimen.common_1px).build());
                // The adapter starts empty and is assigned inline so the request callback can
                // later refill it.
                mRecyclerView.setAdapter(mAdapter = new RVAdapter<QuestModel>(mContext, new ArrayList<QuestModel>(), R.layout.like_item) {
                    @Override
                    public void convert(RecyclerHolder holder, final QuestModel model, int position) {
                        holder.setImageFresco(R.id.like_item_avatar, model.getMember_avatar() + "@640w_640h_100Q.jpg");
                        holder.setText(R.id.like_item_name, model.getMember_name());
                        holder.setText(R.id.like_item_time, model.getCreated());
                        holder.setText(R.id.like_item_signature, model.getMember_signature());
                        holder.setText(R.id.like_item_needs, "需求：" + model.getLike_gc());
                        holder.setText(R.id.like_item_address, model.getCityareaname());
                        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Bundle bundle = new Bundle();
                                bundle.putString("member_id", String.valueOf(model.getMember_id()));
                                // Example: a viewer with id 12 tapping the row of member 12 opens
                                // the profile with isMe true; any other id gives false.
                                bundle.putBoolean("isMe", user.getUser_id().intValue() == model.getMember_id());
                                readyGo(PersonalInformationActivity.class, bundle);
                            }
                        });
                        holder.getView(R.id.like_item_chat).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Chat opens only when RongIM has an instance; otherwise the tap
                                // does nothing.
                                if (RongIM.getInstance() != null) {
                                    RongIM.getInstance().startPrivateChat(mContext, String.valueOf(model.getMember_id()), model.getMember_name());
                                }
                            }
                        });
                    }
                });
                getRequestList(user);
            }
        }
    }

    private void getRequestList(User user) {
        Map<String, String> params = new HashMap<>();
        params.put("goods_id", String.valueOf(goods_id));
        // Authenticated with the user's token; the only parameter is the goods id as a string.
        OkHttpClientManager.postAsyn(user.getToken(), "member_request/getRequestList", params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                toLogE("onError==" + request);
                showToast(mToolbar, "获取数据失败");
            }

            @Override
            public void onResponse(String response) {
                toLogI("onResponse==" + response);
                try {
                    JSONObject obj = new JSONObject(response);
                    // Only code 1 counts as an error. Any other code, including a missing one that
                    // optInt reads as 0, is parsed as a list.
                    if (obj.optInt("code") == 1) {
                        showToast(mToolbar, obj.optString("msg", getResources().getString(R.string.msg_error)));
                        return;
                    }
                    List<QuestModel> dataList = new ArrayList<>();
                    // A missing "info" array leaves the list empty. The empty text then shows, and
                    // the read events are still posted.
                    JSONArray array = obj.optJSONArray("info");
                    if (array != null) {
                        for (int i = 0; i < array.length(); i++) {
                            // getJSONObject throws on a non-object element, which drops the whole
                            // list and shows the parse error instead.
                            JSONObject data = array.getJSONObject(i);
                            QuestModel model = new QuestModel();
                            model.setMember_id(data.optInt("member_id"));
                            model.setMember_name(data.optString("member_name"));
                            model.setMember_avatar(data.optString("member_avatar"));
                            model.setMember_signature(data.optString("member_signature"));
                            model.setLike_gc(data.optString("like_gc"));
                            model.setCityareaname(data.optString("cityareaname"));
                            model.setCreated(data.optString("created"));
                            dataList.add(model);
                        }
                    }
                    // The adapter's own list is cleared and refilled rather than replaced, so the
                    // adapter keeps the same list object.
                    mAdapter.getDataList().clear();
                    mAdapter.getDataList().addAll(dataList);
                    mAdapter.notifyDataSetChanged();
                    emptyTv.setVisibility(dataList.isEmpty() ? View.VISIBLE : View.GONE);
                    // 服务器已把这件宝贝的请求消息标为已读
                    EventBus.getDefault().post(new MessageOneEvent());
                    EventBus.getDefault().post(new MessageTotalCountEvent());
                } catch (JSONException e) {
                    e.printStackTrace();
                    showToast(mToolbar, "数据解析错误!");
                }
            }
        });
    }
}
