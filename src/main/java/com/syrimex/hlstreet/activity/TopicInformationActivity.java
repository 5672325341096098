/*
 * Shows one discussion thread: the opening post at the top and its replies below it, one page at a
 * time. getBundleExtras takes the thread id. initView builds the toolbar, the recycler view and a
 * two-type adapter, then starts the first load after a one-second timer. onRefresh and loadMore
 * both POST the shared refreshMap to thread/getThreadDetail. Each response updates curpage and
 * pagecount, rebuilds infoModel and the praise and reply-count controls, sets isRefrsh, and passes
 * postlist to RefreshAsyncTask. That task turns postlist into ViewItems off the main thread, and
 * onPostExecute then replaces or appends the adapter's list. Collect, page-turn, praise, reply and
 * report actions require an online user, and several also wait for isLoadingOK.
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
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.facebook.drawee.view.SimpleDraweeView;
import com.squareup.okhttp.Request;
import com.syrimex.hlstreet.BaseActivity;
import com.syrimex.hlstreet.R;
import com.syrimex.hlstreet.event.InfoEvent;
import com.syrimex.hlstreet.event.MessageTotalCountEvent;
import com.syrimex.hlstreet.event.MessageTwoEvent;
import com.syrimex.hlstreet.model.ResultModel;
import com.syrimex.hlstreet.model.ThreadInfoModel;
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
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is both the pull-to-refresh listener and the adapter's load-more callback, so
 * onRefresh and loadMore share refreshMap, curpage, pagecount and isRefrsh.
 */
public class TopicInformationActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, ExtendedAdapter.OnLoadMore {

    @Bind(R.id.topic_info_toolbar)
    Toolbar mToolbar;
    @Bind(R.id.topic_info_rcv)
    ExtendedRecyclerView mRecyclerView;

    @Bind(R.id.topic_info_praise)
    ImageButton ib_praise;

    @Bind(R.id.topic_info_reply_num)
    TextView tv_replynum;
    @Bind(R.id.topic_info_reply_poster)
    TextView tv_replyposter;

    /**
     * Stays 0 when the extra is absent. It is sent as thread_id in the detail, collect, praise and
     * thread-report requests and in the reply-to-poster bundle.
     */
    private long thread_id = 0;//帖子id
    private ExtendedAdapter mAdapter;

    /**
     * Holds the page number the server last reported. loadMore requests curpage + 1, so after the
     * server answers page 2 the next request asks for page 3. A reset sets it to a zero-based
     * index and sends that index plus one.
     */
    private int curpage = 0;
    /**
     * Stays 0 until the first successful response. It sizes the page-turn dialog, and
     * RefreshAsyncTask compares curpage against it to decide when loading more is complete.
     */
    private int pagecount = 0;
    /**
     * One value feeds both the adapter constructor and the pagesize request parameter, so the
     * adapter and the server agree on page length.
     */
    private int everyCount = 20;//一页显示的条数
    /**
     * Set by each response handler just before it starts RefreshAsyncTask, which keeps it as it
     * stood then. true makes its onPostExecute replace the list, and false makes it append.
     */
    private boolean isRefrsh = true;

    /**
     * Set only in the detail request's onAfter. Collecting, turning pages and replying to the
     * poster do nothing until a detail request has finished.
     */
    private boolean isLoadingOK = false;//是否已经获取到数据

    /**
     * The request body that onRefresh and loadMore both send. The timer in initView adds thread_id
     * and pagesize, and the page selectors only overwrite curpage. onRefresh sends nothing while
     * this map is empty.
     */
    private HashMap<String, String> refreshMap = new HashMap<>();
    /**
     * Null until the first successful detail response, then replaced by a new instance on each
     * one. The header row, the praise button and the poster badge read from it.
     */
    private ThreadInfoModel infoModel;

    @Override
    protected void getBundleExtras(Bundle extras) {
        super.getBundleExtras(extras);
        // Read before initView runs, because the timer there copies thread_id into refreshMap.
        thread_id = extras.getLong("thread_id", 0);
        toLogI(extras.toString());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_topic_information, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_collect:
                // Before any detail response the item falls through to the default handling, and
                // no request is sent.
                if (!isLoadingOK)
                    return super.onOptionsItemSelected(item);
                final User user = UserDaoHelper.getInstance().getOnlineUser();
                if (user == null) {
                    showToast(mToolbar, "请登录");
                    return super.onOptionsItemSelected(item);
                }
                // The favorite request sends only thread_id; the logged-in user is identified by
                // the token passed as the first argument.
                HashMap<String, String> params = new HashMap<>();
                params.put("thread_id", String.valueOf(thread_id));
                OkHttpClientManager.postAsyn(user.getToken(), "member_favorites/addFavorite",
                        params, new OkHttpClientManager.ResultCallback<String>() {

                            @Override
                            public void onError(Request request, Exception e) {
                                toLogE(request.toString());
                            }

                            @Override
                            public void onResponse(String response) {
                                toLogI(response);
                                try {
                                    JSONObject object = new JSONObject(response);
                                    // Across this class a code of 1 is handled as a failure and
                                    // its msg is shown. Any other code is handled as success and
                                    // its info is shown.
                                    if (object.optInt("code") == 1) {
                                        showToast(mToolbar, object.optString("msg", ""));
                                    } else {
                                        String info = object.optString("info", "");
                                        showToast(mToolbar, info);
                                        // isfav becomes true only when info equals that exact
                                        // success text; any other info text sets it to false.
                                        if (infoModel != null)
                                            infoModel.setIsfav(info.equals("收藏成功"));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                break;
            case R.id.action_turn:
                if (!isLoadingOK)
                    return super.onOptionsItemSelected(item);
                // One label per page, numbered from 1. With pagecount 3 the dialog offers three
                // entries, and picking the second gives i = 1, so curpage becomes 1 and the
                // request sends "2". With pagecount 0 the list is empty.
                final String[] turns = new String[pagecount];
                for (int i = 0; i < pagecount; i++) {
                    turns[i] = "第" + (i + 1) + "页";
                }
                new MaterialDialog.Builder(mContext)
                        .title("翻页")
                        .items(turns)
                        .itemsCallback(new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {
                                materialDialog.dismiss();
                                curpage = i;
                                // The dialog index is zero-based and the server's page numbers
                                // start at 1, hence the + 1.
                                refreshMap.put("curpage", String.valueOf(curpage + 1));
                                onRefresh();
                            }
                        })
                        .theme(Theme.LIGHT)
                        .negativeColorRes(R.color.material_red_300)
                        .positiveColorRes(R.color.material_red_300)
                        .titleColorRes(R.color.text_primary)
                        .itemColorRes(R.color.translate_40)
                        .show();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_topic_information;
    }

    @Override
    protected boolean isBindEventBusHere() {
        return true;
    }

    @Override
    protected boolean getDeLog() {
        return false;
    }

    /**
     * Handles every posted InfoEvent by reloading from page 1. The null check skips the reload
     * once the views have been unbound.
     */
    public void onEvent(InfoEvent event) {
        if (mRecyclerView != null) {
            curpage = 0;
            refreshMap.put("curpage", String.valueOf(curpage + 1));
            onRefresh();
        }
    }

    @Override
    protected void initView() {
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();

        // Without an action bar only a snackbar is shown. No listeners, divider, adapter or timer
        // are set up, so no data is ever loaded.
        if (actionBar == null) {
            Snackbar.make(mToolbar, getResources().getString(R.string.activity_error), Snackbar.LENGTH_SHORT).show();

        } else {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("帖子详情");
            ib_praise.setOnClickListener(listener);
            tv_replyposter.setOnClickListener(listener);

            mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
            // The divider is inset 64 dp on the left and not at all on the right.
            mRecyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(mContext)
                    .color(Color.parseColor("#4f999999"))
                    .sizeResId(R.dimen.common_1px)
                    .margin(DensityUtil.dip2px(mContext, 64), 0)
                    .build());
            mRecyclerView.setRefreshListener(this);
            mRecyclerView.setItemAnimator(new CustomItemAnimator());

            mRecyclerView.setRefreshingColorResources(android.R.color.holo_orange_light, android.R.color.holo_blue_light,
                    android.R.color.holo_green_light, android.R.color.holo_red_light);

            // Key 0 is the opening-post layout and key 1 the reply layout. These are the view
            // types RefreshAsyncTask assigns from each post's position.
            SparseArray<Integer> ids=new SparseArray<>();
            ids.put(0, R.layout.topic_info_top);
            ids.put(1, R.layout.topic_info_item);

            // Every row's data comes from TopicModel objects stored in the ViewItems; convert
            // casts getModel back to that type.
            mAdapter = new ExtendedAdapter(everyCount, new ArrayList<ViewItem>(), ids) {
                @Override
                public void convert(final RecyclerHolder holder, final ViewItem viewItem, int viewType, final int currPosition) {
                    final TopicModel model = (TopicModel) mDatas.get(currPosition).getModel();
                    // A row whose model is null is left exactly as the holder was, with no text,
                    // images or listeners updated.
                    if (model == null) {
                        return;
                    }
                    switch (viewType) {
                        case 0:
                            toLogI(model.getContents().toString());
                            // The avatar URL is the member_avatar value with this fixed suffix
                            // appended. An empty avatar therefore becomes the suffix alone.
                            holder.setImageFresco(R.id.topic_info_top_header,model.getMember_avatar() + "@640w_640h_100Q.jpg");

                            holder.setText(R.id.topic_info_top_name, model.getMember_name());
                            // Uses infoModel when present, so the like count and title come from
                            // thread_info, not from the post itself. Before that they read 0 and
                            // an empty string.
                            holder.setText(R.id.topic_info_top_praise, (infoModel == null ? 0 : infoModel.getThumb()) + "人点赞");
                            holder.setText(R.id.topic_info_top_floor, "楼主");
                            holder.setText(R.id.topic_info_top_title, infoModel == null ? "" : infoModel.getTheme());
                            holder.setText(R.id.topic_info_top_time, model.getTime());

                            ListView postContent = holder.getView(R.id.topic_info_top_content);
                            // Nested list for the post body, with type 0 as a text row and type 1
                            // as a picture row. Its items come from the model's contents.
                            SparseIntArray ids=new SparseIntArray(2);
                            ids.append(0,R.layout.topic_item_item_text);
                            ids.append(1, R.layout.topic_item_item_picture);


                            postContent.setAdapter(new ListAdapter(mContext,model.getContents(),ids) {
                                @Override
                                public void convert(ListHolder helper, ViewItem viewItem, final int position) {
                                    final String s = (String) viewItem.getModel();
                                    // An empty entry hides the whole row view and returns early.
                                    // Reply rows below do not hide theirs.
                                    if (TextUtils.isEmpty(s)) {
                                        helper.getConvertView().setVisibility(View.GONE);
                                        return;
                                    }
                                    switch (viewItem.viewType) {
                                        case 0:
                                            helper.setText(R.id.topic_item_item_tv, s);
                                            break;
                                        case 1:
                                            SimpleDraweeView iv = helper.getView(R.id.topic_item_item_iv);
                                            ViewGroup.LayoutParams params = iv.getLayoutParams();
                                            // Starts square, 80 dp narrower than the screen, and
                                            // keeps that shape when the URL gives no usable ratio.
                                            params.width = params.height = mScreenWidth - DensityUtil.dip2px(mContext, 80);
                                            String[] split = s.split("_");
                                            // For a URL such as a_b_1.5000x the third part's first
                                            // six characters parse to 1.5, so a 900-pixel width
                                            // gives a 600-pixel height. A shorter third part or
                                            // non-numeric text is caught, and the image stays
                                            // square.
                                            if (split.length == 3) {
                                                double ratio = 0;
                                                try {
                                                    ratio = Double.parseDouble(split[2].substring(0, 6));
                                                    params.height = (int) (params.width / ratio);
                                                } catch (NumberFormatException | StringIndexOutOfBoundsException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                            iv.setLayoutParams(params);
                                            ImageUtil.setSimpleDraweeView(iv, s + "@640w_640h_100Q.jpg");
                                            iv.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    // Finds this image's index in the post's picture
                                                    // list so the photo browser opens on it. The loop
                                                    // does not stop at the first match.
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
                                    }
                                }
                            });

                            holder.getView(R.id.topic_info_top_header).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    User user = UserDaoHelper.getInstance().getOnlineUser();
                                    Bundle bundle = new Bundle();
                                    if (user != null) {
                                        // Compares the stored user id, narrowed to int, with the
                                        // post author's member id to decide whether the profile
                                        // belongs to the viewer.
                                        bundle.putBoolean("isMe", user.getUser_id().intValue() == model.getMember_id());
                                    } else
                                        bundle.putBoolean("isMe", false);
                                    bundle.putString("member_id", String.valueOf(model.getMember_id()));
                                    readyGo(PersonalInformationActivity.class, bundle);
                                }
                            });

                            holder.getView(R.id.topic_info_top_report).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    final User user = UserDaoHelper.getInstance().getOnlineUser();
                                    if (user == null) {
                                        showToast(mToolbar, "请登录");
                                        return;
                                    }
                                    // A thread report sends type thread with thread_id as the
                                    // parameter; the reply report below sends type post with the
                                    // post id.
                                    HashMap<String, String> params = new HashMap<>();
                                    params.put("type", "thread");
                                    params.put("param", String.valueOf(thread_id));
                                    params.put("content", "举报帖子");
                                    OkHttpClientManager.postAsyn(user.getToken(), "member_feedback/report", params, new OkHttpClientManager.ResultCallback<String>() {
                                        @Override
                                        public void onError(Request request, Exception e) {

                                        }

                                        @Override
                                        public void onResponse(String response) {
                                            try {
                                                JSONObject object = new JSONObject(response);
                                                // Both branches put a prefix before the server text,
                                                // and each has its own default for a missing field.
                                                if (object.optInt("code") == 1) {
                                                    showToast(mToolbar, "举报" + object.optString("msg", "失败"));
                                                } else {
                                                    showToast(mToolbar, "举报" + object.optString("info", "成功"));
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                }
                            });
                            break;
                        default:
                            holder.setImageFresco(R.id.topic_info_item_header,model.getMember_avatar() + "@640w_640h_100Q.jpg");

                            holder.setText(R.id.topic_info_item_name, model.getMember_name());
                            // Floor 2 and floor 3 get fixed labels, and every other position shows
                            // its number followed by the floor suffix. Position 1 never reaches
                            // this branch because it uses view type 0.
                            holder.setText(R.id.topic_info_item_floor, model.getPosition() == 2 ? "沙发" : model.getPosition() == 3 ? "板凳" : model.getPosition() + "楼");
                            holder.setText(R.id.topic_info_item_time, model.getTime());
                            // Shows the poster badge when the reply's author matches the member id
                            // in the thread info.
                            holder.getView(R.id.topic_info_item_isposter).setVisibility(model.getMember_id() == infoModel.getMember_id() ? View.VISIBLE : View.GONE);

                            ListView replyContent = holder.getView(R.id.topic_info_item_content);
                            // Reuses the ids variable from the other case and adds a third type,
                            // 2, for the other text layout.
                            ids=new SparseIntArray(3);
                            ids.append(0,R.layout.topic_item_item_text);
                            ids.append(1, R.layout.topic_item_item_picture);
                            ids.append(2, R.layout.topic_item_others);

                            replyContent.setAdapter(new ListAdapter(mContext,model.getContents(),ids) {
                                @Override
                                public void convert(ListHolder helper, ViewItem item, int position) {
                                    final String s = (String) item.getModel();
                                    // Unlike the opening post, an empty entry returns without
                                    // hiding the row, so a recycled row can keep its earlier
                                    // content.
                                    if (TextUtils.isEmpty(s)) {
                                        return;
                                    }
                                    // Chooses the branch with the adapter's getItemViewType for
                                    // this position, where the opening post uses the item's own
                                    // viewType field.
                                    switch (getItemViewType(position)) {
                                        case 0:
                                            helper.setText(R.id.topic_item_item_tv, s);
                                            break;
                                        case 1:
                                            SimpleDraweeView iv = helper.getView(R.id.topic_item_item_iv);
                                            ViewGroup.LayoutParams params = iv.getLayoutParams();
                                            params.width = params.height = mScreenWidth - DensityUtil.dip2px(mContext, 80);
                                            String[] split = s.split("_");
                                            if (split.length == 3) {
                                                double ratio = 0;
                                                try {
                                                    ratio = Double.parseDouble(split[2].substring(0, 6));
                                                    params.height = (int) (params.width / ratio);
                                                } catch (NumberFormatException | StringIndexOutOfBoundsException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                            iv.setLayoutParams(params);
                                            ImageUtil.setSimpleDraweeView(iv, s + "@640w_640h_100Q.jpg");
                                            iv.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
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
                            });


                            holder.getView(R.id.topic_info_item_reply).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    User user = UserDaoHelper.getInstance().getOnlineUser();
                                    if (user == null) {
                                        showToast(mToolbar, "请登录");
                                        return;
                                    }
                                    Bundle bundle = new Bundle();
                                    bundle.putString("floorname", "回复 " + model.getPosition() + "楼");
                                    // Both ids come from the reply's model: the thread it belongs
                                    // to, and its post id as the reply target.
                                    bundle.putLong("thread_id", model.getThread_id());
                                    bundle.putLong("reply_id", model.getPost_id());
                                    readyGo(ReplyActivity.class, bundle);
                                }
                            });

                            holder.getView(R.id.topic_info_item_header).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    User user = UserDaoHelper.getInstance().getOnlineUser();
                                    Bundle bundle = new Bundle();
                                    if (user != null) {
                                        bundle.putBoolean("isMe", user.getUser_id().intValue() == model.getMember_id());
                                    } else
                                        bundle.putBoolean("isMe", false);
                                    bundle.putString("member_id", String.valueOf(model.getMember_id()));
                                    readyGo(PersonalInformationActivity.class, bundle);
                                }
                            });

                            holder.getView(R.id.topic_info_item_report).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    final User user = UserDaoHelper.getInstance().getOnlineUser();
                                    if (user == null) {
                                        showToast(mToolbar, "请登录");
                                        return;
                                    }
                                    HashMap<String, String> params = new HashMap<>();
                                    params.put("type", "post");
                                    params.put("param", String.valueOf(model.getPost_id()));
                                    params.put("content", "举报回复");
                                    OkHttpClientManager.postAsyn(user.getToken(), "member_feedback/report", params, new OkHttpClientManager.ResultCallback<String>() {
                                        @Override
                                        public void onError(Request request, Exception e) {

                                        }

                                        @Override
                                        public void onResponse(String response) {
                                            try {
                                                JSONObject object = new JSONObject(response);
                                                if (object.optInt("code") == 1) {
                                                    showToast(mToolbar, "举报" + object.optString("msg", "失败"));
                                                } else {
                                                    showToast(mToolbar, "举报" + object.optString("info", "成功"));
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                }
                            });
                            break;
                    }
                }
            };

            // From here on, the adapter calls loadMore on this activity.
            mAdapter.setLoadMoreCallback(this);

            // The TimerTask runs on the timer's own thread, so the UI work is sent back with
            // runOnUiThread. The null check covers an activity that was unbound during the
            // one-second delay.
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mRecyclerView != null) {
                                // The adapter is attached to the recycler view only at this point,
                                // just before the first request.
                                mRecyclerView.setProgressAdapter(mAdapter);
                            }
                            // Fills every key that later calls reuse: page 1, the thread id and
                            // the page size. After this onRefresh starts sending requests.
                            curpage = 0;
                            refreshMap.put("curpage", String.valueOf(curpage + 1));
                            refreshMap.put("thread_id", String.valueOf(thread_id));
                            refreshMap.put("pagesize", String.valueOf(everyCount));
                            onRefresh();
                        }
                    });
                }
            }, 1000);
        }
    }

    /**
     * Shared by the praise button and the reply-to-poster text. Both need an online user, checked
     * before the view id is looked at.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            User user = UserDaoHelper.getInstance().getOnlineUser();
            if (user == null) {
                showToast(mToolbar, "请登录");
                return;
            }
            switch (v.getId()) {
                case R.id.topic_info_praise:
                    // Nothing is sent before the first detail response, and a thread already liked
                    // only gets a toast.
                    if (infoModel != null) {
                        if (infoModel.isthumb()) {
                            showToast(mToolbar, "您已经点过赞了");
                            return;
                        }
                        HashMap<String, String> map = new HashMap<>();
                        map.put("thread_id", String.valueOf(thread_id));
                        OkHttpClientManager.postAsyn(user.getToken(), "member_thread/thumb", map, new OkHttpClientManager.ResultCallback<String>() {
                            @Override
                            public void onError(Request request, Exception e) {
                                toLogE(request.toString());
                            }

                            @Override
                            public void onResponse(String response) {
                                toLogI(response);
                                try {
                                    JSONObject object = new JSONObject(response);
                                    if (object.optInt("code") == 1) {
                                        showToast(mToolbar, object.optString("msg", ""));
                                    } else {
                                        showToast(mToolbar, object.optString("info", ""));
                                        // On success the flag and icon change locally. The like
                                        // count in the header stays as it was until the next
                                        // detail load.
                                        infoModel.setIsthumb(true);
                                        ib_praise.setImageResource(R.mipmap.good_2);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                    break;
                case R.id.topic_info_reply_poster:
                    // Replying to the poster sends reply_id 0. Replying to a floor sends that
                    // post's id.
                    if (!isLoadingOK)
                        return;
                    Bundle bundle = new Bundle();
                    bundle.putString("floorname", "回复 楼主");
                    bundle.putLong("thread_id", thread_id);
                    bundle.putLong("reply_id", 0);
                    readyGo(ReplyActivity.class, bundle);
                    break;
            }
        }
    };


    @Override
    public void onRefresh() {
        // Logged-out viewers still load the thread, using an empty token.
        User user = UserDaoHelper.getInstance().getOnlineUser();
        String token;
        if (user == null) {
            token = "";
        } else
            token = user.getToken();
        // Before the timer fills refreshMap, pull-to-refresh sends no request, and the only other
        // writer adds just curpage.
        if (refreshMap != null && refreshMap.size() != 0) {
            OkHttpClientManager.postAsyn(token, "thread/getThreadDetail", refreshMap, new OkHttpClientManager.ResultCallback<String>() {

                @Override
                public void onAfter() {
                    super.onAfter();
                    // isLoadingOK is set in onAfter, not onResponse. The spinner is stopped here
                    // as well, with the null check covering an unbound activity.
                    isLoadingOK = true;
                    // Every completed detail request posts one MessageTwoEvent and one
                    // MessageTotalCountEvent.
                    EventBus.getDefault().post(new MessageTwoEvent());
                    EventBus.getDefault().post(new MessageTotalCountEvent());
                    if (mRecyclerView != null) {
                        mRecyclerView.getSwipeToRefresh().setRefreshing(false);
                    }
                }

                @Override
                public void onError(Request request, Exception e) {
                    toLogI("onFailure==" + request);
                    showToast(mToolbar, "加载失败");
                    if (mAdapter != null) {
                        mAdapter.setCompleted(false);
                        // A list with at most one item is emptied on error. Longer lists from
                        // earlier pages are kept.
                        if (mAdapter.getDataList().size() <= 1) {
                            mAdapter.replaceAll(new ArrayList<ViewItem>());
                        }
                    }
                }

                @Override
                public void onResponse(String responseString) {
                    toLogI("onSuccess==" + responseString);
                    try {
                        JSONObject object = new JSONObject(responseString);
                        // A failure code returns before paging or infoModel change. One specific
                        // message also closes the screen through timeFinish.
                        if (object.optInt("code") == 1) {
                            showToast(mToolbar, object.optString("msg", ""));
                            if (object.optString("msg", "").equals("该话题已删除"))
                                timeFinish();
                            return;
                        }
                        JSONObject info = object.optJSONObject("info");
                        // The server's page number replaces the local one, so a later loadMore
                        // continues from the page actually returned. Missing fields become 0.
                        curpage = info.optInt("curpage", 0);
                        pagecount = info.optInt("pagecount", 0);
                        // Must be set before the task starts, which keeps it as it stands then.
                        isRefrsh = true;

                        //得到帖子信息
                        JSONObject thread_info = info.optJSONObject("thread_info");
                        // A new model replaces the old one, and isfav, isthumb and the counts all
                        // come from this response.
                        infoModel = new ThreadInfoModel();
                        infoModel.setIsfav(thread_info.optInt("member_fav") == 1);
                        infoModel.setMember_id(thread_info.optLong("member_id"));
                        infoModel.setIsthumb(thread_info.optInt("member_thumb") == 1);
                        infoModel.setPost_num(thread_info.optInt("post_num", 0));
                        infoModel.setTheme(thread_info.optString("title"));
                        infoModel.setThumb(thread_info.optInt("thumb", 0));

                        ib_praise.setImageResource(infoModel.isthumb() ? R.mipmap.good_2 : R.mipmap.good_1);
                        tv_replynum.setText(infoModel.getPost_num() + " 回复");
                        //获取到本页所有回帖信息
                        new RefreshAsyncTask().execute(info.optJSONArray("postlist"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public void loadMore(int itemsCount) {

        // Writes the next page into the same map onRefresh sends, so the curpage value stays there
        // for later calls.
        refreshMap.put("curpage", String.valueOf(curpage + 1));

        User user = UserDaoHelper.getInstance().getOnlineUser();
        String token;
        if (user == null) {
            token = "";
        } else
            token = user.getToken();
        OkHttpClientManager.postAsyn(token, "thread/getThreadDetail", refreshMap, new OkHttpClientManager.ResultCallback<String>() {

            // Only setCompleted(false) is called here; the existing list is kept.
            @Override
            public void onError(Request request, Exception e) {
                toLogI("onFailure==" + request);
                showToast(mToolbar, "onFailure==" + request);
                if (mAdapter != null) {
                    mAdapter.setCompleted(false);
                }
            }

            @Override
            public void onResponse(String responseString) {
                try {
                    JSONObject object = new JSONObject(responseString);
                    // Handled as a failure: the message is shown and curpage, pagecount and the
                    // list stay unchanged.
                    if (object.optInt("code") == 1) {
                        showToast(mToolbar, "" + object.optString("msg"));
                        return;
                    }
                    JSONObject info = object.optJSONObject("info");
                    curpage = info.optInt("curpage");
                    pagecount = info.optInt("pagecount");
                    // Set before the task is created, so its captured flag selects append mode.
                    isRefrsh = false;
                    //获取到本页所有回帖信息
                    new RefreshAsyncTask().execute(info.optJSONArray("postlist"));
                    toLogI("onSuccess==" + info);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Parses one page's postlist into ViewItems on a background thread. onPostExecute then applies
     * the result on the main thread, using the flag captured when the task was built.
     */
    private class RefreshAsyncTask extends AsyncTask<JSONArray, Integer, ResultModel> {
        /** The flag as it stood when this task was started; a later response may change the activity's. */
        private final boolean isRefrsh = TopicInformationActivity.this.isRefrsh;
        /**
         * Filled in doInBackground and read in onPostExecute, where AsyncTask makes the background
         * writes visible.
         */
        private List<ViewItem> dataList;

        @Override
        protected ResultModel doInBackground(JSONArray... params) {
            ResultModel result = new ResultModel();
            dataList = new ArrayList<>();
            try {
                // A call with no arguments is a failure and leaves dataList empty.
                if (params.length == 0) {
                    result.setSuccess(false);
                    return result;
                } else {
                    JSONArray array = params[0];
                    // dataList was just created empty, so a null array counts as success with an
                    // empty list.
                    if (array == null) {
                        result.setSuccess(dataList.isEmpty());
                        return result;
                    } else {
                        result.setSuccess(true);
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = (JSONObject) array.get(i);
                            TopicModel model = new TopicModel();

                            model.setReply(object.optJSONObject("reply"));
                            model.setContents(object.optJSONArray("content"));
                            model.setHas_image(object.optInt("has_image", 0));
                            model.setMember_avatar(object.optString("member_avatar", ""));
                            model.setMember_id(object.optLong("member_id", 0));
                            model.setMember_name(object.optString("member_name", "member_name"));
                            model.setPosition(object.optLong("position", 0));
                            model.setPost_id(object.optLong("post_id", 0));
                            model.setReply_id(object.optLong("reply_id", 0));
                            model.setSimple_content(object.optString("simple_content", "simple_content"));
                            model.setTime(object.optString("created", "time"));
                            model.setThread_id(object.optLong("thread_id", 0));

                            // Position 1 is the opening post and gets view type 0; every other
                            // position gets type 1. A missing position reads as 0, so it is
                            // treated as a reply.
                            dataList.add(new ViewItem(model.getPosition() == 1 ? 0 : 1, model));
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
        protected void onPostExecute(ResultModel resultModel) {
            super.onPostExecute(resultModel);
            if (!resultModel.isSuccess()) {
                // On failure only a refresh changes the list, replacing it with whatever was
                // parsed. A failed load-more leaves the list as it was.
                if (isRefrsh) {
                    mRecyclerView.getSwipeToRefresh().setRefreshing(false);
                    mAdapter.replaceAll(dataList);
                }
            } else {
                if (mAdapter != null) {
                    if (isRefrsh) {
                        // A refresh calls setCompleted(false) before replacing the whole list with
                        // this page.
                        mAdapter.setCompleted(false);
                        mAdapter.replaceAll(dataList);
                    } else {
                        // Reads the activity's current curpage and pagecount. When the server
                        // returns page 3 of 3, setCompleted(true) is called. An empty page before
                        // the last only shows a toast.
                        if (curpage >= pagecount) {
                            mAdapter.setCompleted(true);
                        } else if (dataList.isEmpty()) {
                            showToast(mToolbar, "加载失败");
                        }
                        // The page is appended in every successful load-more case, including the
                        // last page.
                        mAdapter.addAll(dataList);
                    }
                }
            }
        }
    }
}
