/*
 * Shows the detail page for one item: a header with a photo banner, the owner and action buttons,
 * followed by the item's comments in one RecyclerView list, plus a bottom bar for posting comments
 * and replies. initView builds the list and adapter, then one second later calls onRefresh.
 * onRefresh fetches the detail and turns it into one header ViewItem plus one ViewItem per
 * comment, replacing the adapter contents. reportMap carries the goods id, the owner id and the
 * current reply target between onRefresh, the click handlers and sendCommont. isLoadingOk keeps
 * replying and sending off until the first fetch ends. The share menu goes through showWXShare or
 * showQQShare, and QQ results return through onActivityResult.
 */
package com.syrimex.hlstreet.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.Bind;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.alibaba.sdk.android.oss.callback.GetBytesCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.alibaba.sdk.android.oss.storage.OSSData;
import com.facebook.drawee.view.SimpleDraweeView;
import com.squareup.okhttp.Request;
import com.syrimex.hlstreet.BaseActivity;
import com.syrimex.hlstreet.BaseApplication;
import com.syrimex.hlstreet.R;
import com.syrimex.hlstreet.event.MessageTotalCountEvent;
import com.syrimex.hlstreet.event.MessageTwoEvent;
import com.syrimex.hlstreet.model.CommentModel;
import com.syrimex.hlstreet.model.GoodsModel;
import com.syrimex.hlstreet.utils.ImageUtil;
import com.syrimex.hlstreet.utils.OkHttpClientManager;
import com.syrimex.hlstreet_library.divider.HorizontalDividerItemDecoration;
import com.syrimex.hlstreet_library.loadview.ExtendedAdapter;
import com.syrimex.hlstreet_library.loadview.ExtendedRecyclerView;
import com.syrimex.hlstreet_library.loadview.RecyclerHolder;
import com.syrimex.hlstreet_library.loadview.ViewItem;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import de.greenrobot.event.EventBus;

import greendao.User;
import greendao.UserDaoHelper;

import io.rong.imkit.RongIM;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsInformationActivity extends BaseActivity implements ExtendedAdapter.OnLoadMore, SwipeRefreshLayout.OnRefreshListener {

    @Bind(R.id.goods_information_toolbar)
    Toolbar mToolBar;
    @Bind(R.id.goods_information_rcv)
    ExtendedRecyclerView mRecyclerView;
    private ExtendedAdapter mAdapter;
    @Bind(R.id.goods_information_parent)
    LinearLayout rl_parent;
    @Bind(R.id.goods_information_send)
    Button btn_send;
    @Bind(R.id.goods_information_commont)
    EditText et_commont;

    /**
     * Read from the extras; -1 means no id was passed, and initView then sets nothing up.
     */
    private int goods_id;
    /**
     * Holds the reply prefix that is shown only as the edit text hint; the prefix sent to the
     * server is stored in reportMap under prex.
     */
    private String pre = null;
    /**
     * When true, the onAfter of each detail fetch scrolls to position 1, the first comment below
     * the header.
     */
    private boolean isMessage;

    /**
     * Null until the first successful detail fetch; both share methods read its description and
     * cover image.
     */
    private GoodsModel mGoodsModel;

    /**
     * Rebuilt on each successful fetch: index 0 is always the header item, and comments follow in
     * the order the server returns them.
     */
    private ArrayList<ViewItem> dataList = new ArrayList<>();
    /**
     * Request body for addGoodsComment. onRefresh fills goods_id and owner_id, the reply handlers
     * fill prex and parent_member_id, and sendCommont adds content. Entries persist between sends,
     * so a reply target stays set until a handler overwrites it.
     */
    private HashMap<String, String> reportMap = new HashMap<>();
    /**
     * Becomes true when the first detail request finishes, whether it succeeded or failed, and is
     * never reset to false.
     */
    private boolean isLoadingOk = false;

    private Tencent mTencent;


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_goods_information, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_share:
                new MaterialDialog.Builder(mContext)
                        .theme(Theme.LIGHT)
                        .title("分享")
                        .titleColorRes(R.color.text_primary)
                        .items(R.array.share_array)
                        .itemColorRes(R.color.translate_40)
                        .itemsCallback(new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {
                                // Positions 0 to 2 go to showWXShare unchanged. Position 3 calls
                                // showQQShare(2), which takes its shareToQQ branch, and position 4
                                // calls showQQShare(4), which takes the shareToQzone branch.
                                switch (i) {
                                    case 0:
                                    case 1:
                                    case 2:
                                        showWXShare(i);
                                        break;
                                    case 3:
                                        showQQShare(2);
                                        break;
                                    case 4:
                                        showQQShare(4);
                                        break;
                                }
                            }
                        })
                        .show();
                return super.onOptionsItemSelected(item);
            case R.id.action_reply:
                // The reply item is ignored until the first detail fetch has finished.
                if (!isLoadingOk) return super.onOptionsItemSelected(item);
                User user = UserDaoHelper.getInstance().getOnlineUser();
                // A logged-out user only sees a login hint in the empty edit text; focus and the
                // keyboard are not requested.
                if (user == null) {
                    et_commont.setHint("请先登录");
                    et_commont.setText("");
                } else {
                    // Choosing reply from the menu clears any earlier reply target, so the next
                    // comment is sent without a parent member.
                    pre = "";
                    reportMap.put("prex", "");
                    reportMap.put("parent_member_id", "");
                    et_commont.setHint("想说点什么呢？");
                    getETFocusable(et_commont, true);
                }
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    protected boolean getDeLog() {
        return false;
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_goods_information;
    }

    @Override
    protected void getBundleExtras(Bundle extras) {
        super.getBundleExtras(extras);
        // A missing goods_id becomes -1, and a missing isMessage becomes false.
        goods_id = extras.getInt("goods_id", -1);
        isMessage = extras.getBoolean("isMessage", false);
    }

    @Override
    protected void initView() {
        // Without an id, nothing below runs: no adapter, no listeners and no fetch.
        if (goods_id == -1) return;
        setSupportActionBar(mToolBar);
        final ActionBar actionBar = getSupportActionBar();
        // All setup, including the share client and the list, happens only when the toolbar has
        // become the action bar.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("宝贝详情");
            mTencent = Tencent.createInstance(BaseApplication.qq_appID, mContext);
            hideSoftKeyboard();

            rl_parent.setOnClickListener(listener);
            btn_send.setOnClickListener(listener);
            // Returning false lets the EditText handle the touch normally after focus and the
            // keyboard have been requested.
            et_commont.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    getETFocusable(et_commont, true);
                    return false;
                }
            });
            // Starting from the list means the first getETFocusable call with the edit text counts
            // as a change of view and shows the keyboard.
            lastView = mRecyclerView;

            mRecyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(mContext)
                    .color(Color.parseColor("#4f999999"))
                    .sizeResId(R.dimen.common_1px)
                    .margin(getResources().getDimensionPixelOffset(R.dimen.common_64dp), 0)
                    .build());
            mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
            mRecyclerView.setItemAnimator(new DefaultItemAnimator());
            mRecyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {

                // Reset on each ACTION_DOWN, so that only the first ACTION_MOVE of a gesture moves
                // focus to the list and hides the keyboard.
                boolean isMove = true;

                @Override
                public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                    if (e.getAction() == MotionEvent.ACTION_DOWN) {
                        isMove = true;
                    } else if (e.getAction() == MotionEvent.ACTION_MOVE) {
                        if (isMove) {
                            isMove = false;
                            getETFocusable(mRecyclerView, false);
                        }
                    }
                    // Never intercepts, so scrolling and item clicks still reach the list.
                    return false;
                }

                @Override
                public void onTouchEvent(RecyclerView rv, MotionEvent e) {
                }

                @Override
                public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
                }
            });

            // Maps view types to layouts: Integer.MIN_VALUE to the header and 0 to comment rows.
            // These match the types that onRefresh gives its ViewItems.
            SparseArray<Integer> ids = new SparseArray<>();
            ids.put(Integer.MIN_VALUE, R.layout.goods_info_header);
            ids.put(0, R.layout.goods_info_item);
            ArrayList<ViewItem> list = new ArrayList<>();
            mAdapter = new ExtendedAdapter(20, list, ids) {
                @Override
                public void convert(RecyclerHolder holder, final ViewItem viewItem, int viewType, final int position) {
                    switch (viewType) {
                        case Integer.MIN_VALUE:
                            // Reads the model from index 0 rather than from viewItem, which relies
                            // on onRefresh always putting the header first.
                            final GoodsModel goodsModel = (GoodsModel) mDatas.get(0).getModel();
                            if (goodsModel == null) break;
                            BGABanner goods_info_header_banner = holder.getView(R.id.goods_info_header_banner);
                            // Turn off the banner's auto-play when there are fewer than three images
                            if (goodsModel.getImages().size() < 3) {
                                try {
                                    // The auto-play flag is a private field of the banner, so it
                                    // is switched off by reflection. Any failure, such as the
                                    // field being absent, is printed, and the banner keeps its
                                    // default behaviour.
                                    Class<?> classType = goods_info_header_banner.getClass();
                                    Field field = classType.getDeclaredField("mAutoPlayAble");
                                    field.setAccessible(true);
                                    field.get(goods_info_header_banner);
                                    field.set(goods_info_header_banner, false);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            // One inflated image view per URL, in the model's order, so a view's
                            // index in viewList equals its photo's index in getImages.
                            final ArrayList<View> viewList = new ArrayList<>(goodsModel.getImages().size());
                            for (int i = 0; i < goodsModel.getImages().size(); i++) {
                                SimpleDraweeView bannerImage = (SimpleDraweeView)
                                        LayoutInflater.from(mContext).inflate(R.layout.layout_banner_item, null);
                                ImageUtil.setSimpleDraweeView(bannerImage, goodsModel.getImages().get(i) + "@1024w_1024h_100Q.jpg");
                                viewList.add(bannerImage);
                            }
                            for (final View view : viewList) {
                                view.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Bundle bundle = new Bundle();
                                        bundle.putStringArrayList("photoList", goodsModel.getImages());
                                        // indexOf gives the tapped photo's position, so the
                                        // browser opens on that photo; for example, tapping the
                                        // third banner image passes nowPosition 2.
                                        bundle.putInt("nowPosition", viewList.indexOf(view));
                                        readyGo(PhotoBrowsingActivity.class, bundle);

                                    }
                                });
                            }

                            ViewGroup.LayoutParams layoutParams = goods_info_header_banner.getLayoutParams();
                            // The banner's height is set to the screen width.
                            layoutParams.height = mScreenWidth;
                            goods_info_header_banner.setLayoutParams(layoutParams);
                            goods_info_header_banner.setViews(viewList);
                            goods_info_header_banner.setCurrentItem(0);
                            holder.setImageFresco(R.id.goods_info_header_avatar, goodsModel.getUser_avatar() + "@640w_640h_100Q.jpg");
                            holder.setText(R.id.goods_info_header_name, goodsModel.getUser_name());
                            holder.setText(R.id.goods_info_header_new, goodsModel.getCondition());
                            holder.setText(R.id.goods_info_header_like, goodsModel.getRequestnum());
                            holder.setText(R.id.goods_info_header_content, goodsModel.getGoods_name() + "  " + goodsModel.getGoods_description());
                            holder.setText(R.id.goods_info_header_address, goodsModel.getAddress());
                            holder.setText(R.id.goods_info_header_time, goodsModel.getCreated_time());
                            holder.getView(R.id.goods_info_header_avatar).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Bundle bundle = new Bundle();
                                    User oUser = UserDaoHelper.getInstance().getOnlineUser();
                                    // isMe is true only when someone is logged in and their user
                                    // id equals the owner's id.
                                    bundle.putBoolean("isMe", oUser == null ? false : oUser.getUser_id().intValue() == goodsModel.getUser_id());
                                    bundle.putString("member_id", String.valueOf(goodsModel.getUser_id()));
                                    readyGo(PersonalInformationActivity.class, bundle);
                                }
                            });

                            final View header_chat = holder.getView(R.id.goods_info_header_chat);
                            final Button header_want = holder.getView(R.id.goods_info_header_want);
                            final User onlineUser = UserDaoHelper.getInstance().getOnlineUser();
                            // The owner sees no chat button and a like-count button that opens
                            // LikeActivity. Everyone else gets the chat button and a favourite
                            // button.
                            if (onlineUser != null && onlineUser.getUser_id().intValue() == goodsModel.getUser_id()) {
                                header_chat.setVisibility(View.GONE);
                                header_want.setText(goodsModel.getRequestnum() + "人喜欢");
                                header_want.setBackgroundResource(R.color.material_orange_700);
                                header_want.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Bundle bundle = new Bundle();
                                        bundle.putInt("goods_id", goods_id);
                                        readyGo(LikeActivity.class, bundle);
                                    }
                                });

                            } else {
                                header_chat.setVisibility(View.VISIBLE);
                                header_chat.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // onlineUser was captured when the row was bound, so
                                        // logging in afterwards takes effect only after the header
                                        // is bound again.
                                        if (onlineUser == null) {
                                            showToast(mToolBar, "请登录");
                                        } else {
                                            // Chat starts only when the RongIM instance exists;
                                            // otherwise the tap does nothing.
                                            if (RongIM.getInstance() != null)
                                                RongIM.getInstance().startPrivateChat(mContext, String.valueOf(goodsModel.getUser_id()), goodsModel.getUser_name());
                                        }
                                    }
                                });

                                // An item that is already favourited gets the greyed favourited
                                // look and no click listener.
                                if (goodsModel.isFav()) {
                                    header_want.setText("已收藏");
                                    header_want.setOnClickListener(null);
                                    header_want.setBackgroundResource(R.color.translate_20);
                                } else {
                                    header_want.setText("我想要");
                                    header_want.setBackgroundResource(R.color.material_orange_700);
                                    header_want.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            User user = UserDaoHelper.getInstance().getOnlineUser();
                                            if (user == null) {
                                                showToast(mToolBar, "请登录");
                                                return;
                                            }
                                            // Two requests go out in parallel: member_request,
                                            // then addFavorite. Only addFavorite's callbacks
                                            // change the button and show toasts; member_request
                                            // ignores errors.
                                            HashMap<String, String> params = new HashMap<>();
                                            params.put("owner_id", String.valueOf(goodsModel.getUser_id()));
                                            params.put("owner_goods_id", String.valueOf(goodsModel.getGooods_id()));
                                            OkHttpClientManager.postAsyn(user.getToken(), "member_request", params, new OkHttpClientManager.ResultCallback<String>() {
                                                @Override
                                                public void onError(Request request, Exception e) {
                                                }

                                                @Override
                                                public void onResponse(String response) {
                                                    try {
                                                        JSONObject jsonObject = new JSONObject(response);
                                                        int code = jsonObject.optInt("code");
                                                        // Only code 0 updates isReq, and it becomes true
                                                        // only when info equals the exact success text.
                                                        if (code == 0) {
                                                            goodsModel.setIsReq("预约成功".equals(jsonObject.optString("info", "")));
                                                        }
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }

                                                }
                                            });

                                            HashMap<String, String> map = new HashMap<>();
                                            map.put("goods_id", String.valueOf(goodsModel.getGooods_id()));
                                            OkHttpClientManager.postAsyn(user.getToken(), "member_favorites/addFavorite", map, new OkHttpClientManager.ResultCallback<String>() {
                                                @Override
                                                public void onBefore() {
                                                    super.onBefore();
                                                    // Disabled while the favourite request runs, so a
                                                    // second tap cannot send it again; onAfter enables
                                                    // it once more.
                                                    header_want.setEnabled(false);
                                                }

                                                @Override
                                                public void onError(Request request, Exception e) {
                                                    showToast(mToolBar, getResources().getString(R.string.msg_error));
                                                }

                                                @Override
                                                public void onResponse(String response) {
                                                    try {
                                                        JSONObject jsonObject = new JSONObject(response);
                                                        int code = jsonObject.optInt("code");
                                                        // Code 1 is the error case and shows msg; any other
                                                        // code is treated as success.
                                                        if (code == 1) {
                                                            showToast(mToolBar, jsonObject.optString("msg", "error"));
                                                        } else {
                                                            showToast(mToolBar, jsonObject.optString("info", "收藏成功!"));
                                                            // The button switches to the favourited state for
                                                            // any code other than 1, while isFav is set from an
                                                            // exact match on info. A different info text
                                                            // therefore leaves isFav false even though the
                                                            // button shows favourited.
                                                            goodsModel.setIsFav("收藏成功".equals(jsonObject.optString("info", "")));
                                                            header_want.setText("已收藏");
                                                            header_want.setOnClickListener(null);
                                                            header_want.setBackgroundResource(R.color.translate_20);
                                                        }
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }

                                                @Override
                                                public void onAfter() {
                                                    super.onAfter();
                                                    header_want.setEnabled(true);
                                                }
                                            });
                                        }
                                    });

                                }

                            }

                            break;
                        default:
                            // Comment rows read their own position, because comments start at
                            // index 1 after the header.
                            final CommentModel model = (CommentModel) mDatas.get(position).getModel();
                            if (model == null) break;
                            holder.setImageFresco(R.id.goods_info_item_avatar, model.getMember_avatar() + "@640w_640h_100Q.jpg");
                            holder.setText(R.id.goods_info_item_name, model.getMember_name());
                            holder.setText(R.id.goods_info_item_time, model.getCreated());
                            holder.setText(R.id.goods_info_item_content, model.getContent());
                            holder.getView(R.id.goods_info_item_avatar).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    User oUser = UserDaoHelper.getInstance().getOnlineUser();
                                    Bundle bundle = new Bundle();
                                    bundle.putBoolean("isMe", oUser == null ? false : oUser.getUser_id().intValue() == model.getMember_id());
                                    bundle.putString("member_id", String.valueOf(model.getMember_id()));
                                    readyGo(PersonalInformationActivity.class, bundle);
                                }
                            });
                            // Tapping a comment row sets the reply target for the next send, or
                            // shows a login hint when nobody is logged in.
                            holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    User onlineUser = UserDaoHelper.getInstance().getOnlineUser();
                                    if (null == onlineUser) {
                                        et_commont.setText("");
                                        et_commont.setHint("请登录");
                                        return;
                                    }
                                    // Example: tapping a comment by member X stores prex "回复@X: "
                                    // and X's member id, and shows the hint "回复 X: ". Tapping your
                                    // own comment clears both fields instead, so you never reply
                                    // to yourself.
                                    if (onlineUser.getUser_id().intValue() != model.getMember_id()) {
                                        reportMap.put("prex", "回复@" + model.getMember_name() + ": ");
                                        reportMap.put("parent_member_id", String.valueOf(model.getMember_id()));
                                        pre = "回复 " + model.getMember_name() + "" + ": ";
                                        et_commont.setHint(pre);
                                    } else {
                                        reportMap.put("prex", "");
                                        reportMap.put("parent_member_id", "");
                                        et_commont.setHint("想说点什么呢？");
                                    }
                                    getETFocusable(et_commont, true);
                                }
                            });
                            break;
                    }
                }
            };
            // loadMore is empty, so all comments arrive in the single detail response.
            mAdapter.setLoadMoreCallback(this);
            // The adapter is attached and the first fetch starts one second after setup. The null
            // check covers the views having been unbound in the meantime.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mRecyclerView != null)
                        mRecyclerView.setProgressAdapter(mAdapter);
                    onRefresh();
                }
            }, 1000);

        }
    }

    @Override
    public void onRefresh() {
        HashMap<String, String> params = new HashMap<>();
        params.put("goods_id", String.valueOf(goods_id));
        User onlineUser = UserDaoHelper.getInstance().getOnlineUser();
        OkHttpClientManager.postAsyn(onlineUser == null ? "" : onlineUser.getToken(), "goods/detail", params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                toLogE("onFailure==" + request);
            }

            @Override
            public void onResponse(String response) {
                toLogI("onSuccess==" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.optInt("code");
                    // Code 1 means failure: msg is shown, and the page closes only when msg equals
                    // the deleted-item text.
                    if (code == 1) {
                        showToast(mToolBar, jsonObject.optString("msg", ""));
                        if (jsonObject.optString("msg", "").equals("该宝贝已删除")) {
                            timeFinish();
                        }
                    } else {
                        // A new GoodsModel is built from info on every refresh. Local changes,
                        // such as isFav set by the header button, are replaced with the server's
                        // values.
                        jsonObject = jsonObject.optJSONObject("info");
                        mGoodsModel = new GoodsModel();
                        mGoodsModel.setCondition(jsonObject.optInt("condition"));
                        // is_fav and is_req arrive as numbers, and only 1 counts as true.
                        mGoodsModel.setIsFav(jsonObject.optInt("is_fav") == 1);
                        mGoodsModel.setIsReq(jsonObject.optInt("is_req") == 1);
                        mGoodsModel.setRequestnum(jsonObject.optInt("requestnum"));
                        mGoodsModel.setOwner(jsonObject.optJSONObject("owner"));
                        mGoodsModel.setImages(jsonObject.optJSONArray("images"));
                        mGoodsModel.setGoods_description(jsonObject.optString("goods_description"));
                        mGoodsModel.setCreated_time(jsonObject.optString("created"));
                        mGoodsModel.setAddress(jsonObject.optString("cityareaname"));
                        mGoodsModel.setArea_id(jsonObject.optInt("area_id"));
                        mGoodsModel.setCity_id(jsonObject.optInt("city_id"));
                        mGoodsModel.setFm_image(jsonObject.optString("fm_image"));
                        mGoodsModel.setGc_id_1(jsonObject.optInt("gc_id_1"));
                        mGoodsModel.setGc_id_2(jsonObject.optInt("gc_id_2"));
                        mGoodsModel.setGoods_name(jsonObject.optString("goods_name"));
                        mGoodsModel.setGooods_class_id(jsonObject.optInt("goods_class_id"));
                        mGoodsModel.setLatitude(jsonObject.optDouble("latitude"));
                        mGoodsModel.setGooods_id(jsonObject.optInt("goods_id"));
                        mGoodsModel.setLongitude(jsonObject.optDouble("longitude"));
                        mGoodsModel.setProvince_id(jsonObject.optInt("province_id"));
                        mGoodsModel.setUser_id(jsonObject.optInt("member_id"));

                        // Points later comment requests at this item and its owner; both ids come
                        // from the response, not from goods_id.
                        reportMap.put("goods_id", String.valueOf(mGoodsModel.getGooods_id()));
                        reportMap.put("owner_id", String.valueOf(mGoodsModel.getUser_id()));
                        // dataList is cleared and rebuilt, then passed to replaceAll, so each
                        // refresh shows the server's full list instead of appending to the old
                        // one.
                        dataList.clear();
                        dataList.add(new ViewItem(Integer.MIN_VALUE, mGoodsModel));
                        mAdapter.setCompleted(true);
                        JSONArray jsonArray = jsonObject.optJSONArray("comments");
                        // When the comments key is missing or the array is empty, only the header
                        // is shown.
                        if (jsonArray == null || jsonArray.length() == 0) {
                            mAdapter.replaceAll(dataList);
                            return;
                        }
                        for (int i = 0; i < jsonArray.length(); i++) {
                            CommentModel model = new CommentModel();
                            JSONObject data = jsonArray.optJSONObject(i);
                            // A comment without a content key shows the placeholder text.
                            model.setContent(data.optString("content", "未留言"));
                            model.setCreated(data.optString("created"));
                            model.setPrex(data.optString("prex"));
                            model.setMember_avatar(data.optString("member_avatar"));
                            model.setMember_name(data.optString("member_name"));
                            model.setMember_id(data.optInt("member_id"));
                            dataList.add(new ViewItem(0, model));
                        }
                        mAdapter.replaceAll(dataList);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // On a parse error the list is emptied only when it holds at most the header,
                    // so comments that are already loaded stay on screen.
                    if (mAdapter != null && mAdapter.getDataList().size() <= 1)
                        mAdapter.replaceAll(new ArrayList<ViewItem>());
                }
            }

            @Override
            public void onAfter() {
                super.onAfter();
                // Set after every fetch, even a failed one, which enables the reply item and the
                // send button.
                isLoadingOk = true;
                try {
                    // Both events are posted after every fetch. Any exception from posting or
                    // scrolling is printed and ignored.
                    EventBus.getDefault().post(new MessageTwoEvent());
                    EventBus.getDefault().post(new MessageTotalCountEvent());
                    // Position 1 is the first comment; with no comments the list holds only the
                    // header at position 0.
                    if (isMessage)
                        mRecyclerView.getRecyclerView().scrollToPosition(1);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    @Override
    public void loadMore(int itemsCount) {
    }

    /**
     * Moves focus to view, but shows or hides the keyboard only when view differs from lastView,
     * so repeated calls for the same view do not toggle the keyboard. isAlive true shows the
     * keyboard and false hides it; focus is requested on every call.
     */
    private void getETFocusable(View view, boolean isAlive) {
        if (view != lastView) {
            lastView = view;
            if (isAlive)
                showSoftKeyboard();
            else
                hideSoftKeyboard();
        }
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.requestFocusFromTouch();
    }

    /**
     * The view that last received focus through getETFocusable; initView sets it to the list.
     */
    private View lastView;

    /**
     * Shared by the parent layout and the send button, and dispatched on the view id.
     */
    private View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.goods_information_parent:
                    getETFocusable(et_commont, true);
                    break;
                case R.id.goods_information_send:
                    // Sending waits for the first fetch, so reportMap already holds goods_id and
                    // owner_id when that fetch succeeded; empty text is not sent.
                    if (isLoadingOk) {
                        hideSoftKeyboard();
                        String content = et_commont.getText().toString();
                        if (!TextUtils.isEmpty(content))
                            sendCommont(content);
                    }
                    break;
            }
        }
    };

    /**
     * Posts reportMap as it stands, so the reply target from the last tap is included with the
     * content.
     */
    private void sendCommont(String content) {
        User user = UserDaoHelper.getInstance().getOnlineUser();
        if (user == null) {
            showToast(mToolBar, "请登录");
            return;
        }
        reportMap.put("content", content);
        OkHttpClientManager.postAsyn(user.getToken(), "member_goods/addGoodsComment", reportMap,
                new OkHttpClientManager.ResultCallback<String>() {

                    @Override
                    public void onError(Request request, Exception e) {
                        toLogE("onError==" + request);
                    }

                    @Override
                    public void onResponse(String response) {
                        toLogI("onResponse==" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int code = jsonObject.optInt("code");
                            // Code 1 shows msg, or the generic error text when msg is missing.
                            // Other codes show info and refetch, so the new comment appears.
                            if (code == 1) {
                                showToast(mRecyclerView, jsonObject.optString("msg", getResources().getString(R.string.msg_error)));
                            } else {
                                showToast(mToolBar, jsonObject.optString("info", "success"));
                                onRefresh();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showToast(mToolBar, getResources().getString(R.string.msg_error));
                        }
                        // The edit text is cleared after any response body, parsed or not, but not
                        // on a network error.
                        et_commont.setText("");

                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        // Focus returns to the list after every outcome, which hides the keyboard.
                        getETFocusable(mRecyclerView, false);
                    }

                });
    }

    /**
     * Receives share results from both QQ paths; only a completed share shows a toast.
     */
    private IUiListener iUiListener = new IUiListener() {
        @Override
        public void onComplete(Object o) {
            showToast(mToolBar, "分享成功");
        }

        @Override
        public void onError(UiError uiError) {

        }

        @Override
        public void onCancel() {

        }
    };

    /**
     * code is the list position 0 to 2 and is used unchanged as the request's scene.
     */
    private void showWXShare(final int code) {
        try {
            final IWXAPI api = WXAPIFactory.createWXAPI(this, BaseApplication.wx_appID, false);
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = "http://share.example/mobile/goods/share/" + goods_id;
            final WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = "换乐街分享";
            // The message is sent only after the cover image download finishes. Its bytes become
            // the thumbnail, or the app icon's bytes on failure. If mGoodsModel is still null,
            // this line throws and the outer catch prints the exception, so nothing is shared.
            OSSData ossData = BaseApplication.ossService.getOssData(BaseApplication.ossService.getOssBucket("hlstreet"), mGoodsModel.getFm_image());
            ossData.getInBackground(new GetBytesCallback() {
                @Override
                public void onSuccess(String key, byte[] bytes) {
                    msg.thumbData = bytes;
                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    // The current time in milliseconds is used as the transaction id.
                    req.transaction = String.valueOf(System.currentTimeMillis());
                    req.message = msg;
                    req.scene = code;
                    api.sendReq(req);
                }

                @Override
                public void onProgress(String key, int currentSize, int totalSize) {

                }

                @Override
                public void onFailure(String key, OSSException e) {
                    // Fallback thumbnail: the app icon, converted to bytes by
                    // ImageUtil.bmpToByteArray.
                    Bitmap thumbBmp = BitmapFactory.decodeResource(getResources(), R.mipmap.icon);
                    msg.thumbData = ImageUtil.bmpToByteArray(thumbBmp, true);
                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.transaction = String.valueOf(System.currentTimeMillis());
                    req.message = msg;
                    req.scene = code;
                    api.sendReq(req);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showQQShare(int which) {
        // Before a detail load there is nothing to share yet.
        if (mGoodsModel == null) return;
        Bundle bundle = new Bundle();
        switch (which) {
            case 0:
            case 1:
            case 2:
                // Example: a 60-character description becomes its first 47 characters plus "...",
                // 50 characters in all; descriptions of 47 characters or fewer are kept whole.
                bundle.putString("summary", mGoodsModel.getGoods_description().length() > 47 ? mGoodsModel.getGoods_description().substring(0, 47) + "..." : mGoodsModel.getGoods_description());
                bundle.putString("imageUrl", mGoodsModel.getFm_image());
                bundle.putString("title", "换乐街分享");
                bundle.putString("targetUrl", "http://share.example/mobile/goods/share/" + goods_id);
                bundle.putString("appName", "换乐街");
                bundle.putInt("req_type", 1);
                mTencent.shareToQQ(this, bundle, iUiListener);
                break;
            // Qzone branch: the same title, summary, link and image as the QQ branch, but no
            // appName.
            case 3:
            case 4:
                bundle.putInt("req_type", 1);
                bundle.putString("title", "换乐街分享");
                bundle.putString("summary", mGoodsModel.getGoods_description().length() > 47 ? mGoodsModel.getGoods_description().substring(0, 47) + "..." : mGoodsModel.getGoods_description());
                bundle.putString("targetUrl", "http://share.example/mobile/goods/share/" + goods_id);
                bundle.putString("imageUrl", mGoodsModel.getFm_image());
                mTencent.shareToQzone(this, bundle, iUiListener);
                break;
        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is forwarded here, so the SDK can deliver share outcomes to iUiListener.
        Tencent.onActivityResultData(requestCode, resultCode, data, iUiListener);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // For these two request codes, a successful result is also passed to
                // handleResultData.
                case 10103:
                case 10104:
                    Tencent.handleResultData(data, iUiListener);
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mTencent stays null when initView returned early, hence the check.
        if (mTencent != null) {
            mTencent.releaseResource();
        }
    }
}
