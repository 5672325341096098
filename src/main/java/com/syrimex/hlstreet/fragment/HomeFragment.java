/*
 * Shows a paged home feed: an optional banner row of carousel entries, then rows of goods fetched
 * from the "home/getHomeGoods" endpoint. initView builds the list and an adapter that picks one of
 * three row layouts by view type, then after one second attaches the adapter and starts the first
 * refresh. onRefresh and loadMore post the next page number and the page size; their callbacks
 * store curpage and pagecount from the reply and pass the JSON arrays to a RefreshAsyncTask. That
 * task turns the arrays into ViewItems off the main thread, then replaces or extends the adapter's
 * list. The shared isRefrsh flag decides which, and an InfoEvent passed to onEvent starts a new
 * refresh.
 */
package com.syrimex.hlstreet.fragment;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.facebook.drawee.view.SimpleDraweeView;
import com.squareup.okhttp.Request;
import com.syrimex.hlstreet.BaseFragment;
import com.syrimex.hlstreet.R;
import com.syrimex.hlstreet.activity.GoodsInformationActivity;
import com.syrimex.hlstreet.activity.PersonalInformationActivity;
import com.syrimex.hlstreet.activity.PhotoBrowsingActivity;
import com.syrimex.hlstreet.activity.TopicInformationActivity;
import com.syrimex.hlstreet.activity.WebActivity;
import com.syrimex.hlstreet.event.InfoEvent;
import com.syrimex.hlstreet.model.CarousalModel;
import com.syrimex.hlstreet.model.GoodsModel;
import com.syrimex.hlstreet.model.ResultModel;
import com.syrimex.hlstreet.utils.DensityUtil;
import com.syrimex.hlstreet.utils.ImageUtil;
import com.syrimex.hlstreet.utils.OkHttpClientManager;
import com.syrimex.hlstreet_library.divider.HorizontalDividerItemDecoration;
import com.syrimex.hlstreet_library.divider.VerticalDividerItemDecoration;
import com.syrimex.hlstreet_library.loadview.CustomItemAnimator;
import com.syrimex.hlstreet_library.loadview.ExtendedAdapter;
import com.syrimex.hlstreet_library.loadview.ExtendedRecyclerView;
import com.syrimex.hlstreet_library.loadview.RVAdapter;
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
 * 首页
 *
 */
public class HomeFragment
        extends BaseFragment
        implements SwipeRefreshLayout.OnRefreshListener, ExtendedAdapter.OnLoadMore {

    /**
     * Filled by HomeFragment$$ViewBinder and set back to null by its unbind, so the delayed and
     * network callbacks below check it for null before use.
     */
    @Bind(R.id.fragment_home_rcv) ExtendedRecyclerView mRecyclerView;                           //首页商品列表

    /**
     * Created in initView and set to null in onDestroy; replies that arrive later skip their
     * adapter updates through the null checks in the callbacks.
     */
    private ExtendedAdapter     mAdapter;                                                       //适配器

    /**
     * True for a first-page refresh, where the banner row is rebuilt and the list is replaced.
     * False for load-more, where rows are appended and no carousel array is read. Both requests
     * write it, and each RefreshAsyncTask keeps the value it had when the task was created.
     */
    private boolean             isRefrsh = true;                                                //是否需要刷新轮播

    /**
     * Last page number the server reported; each request asks for curpage + 1, so onRefresh resets
     * it to 0 to get page 1.
     */
    private int                 curpage     = 0;                                                //当前是第几页
    /**
     * Compared with curpage after a load-more reply to decide whether the adapter is marked
     * completed.
     */
    private int                 pagecount   = 0;                                                //一共多少页
    /**
     * Sent as the pagesize parameter and also handed to the ExtendedAdapter constructor.
     */
    private int                 everyCount  = 20;                                               //每页多少条


    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.fragment_home;
    }

    @Override public boolean isBindEventBusHere() {
        return true;
    }

    /**
     * Clearing the adapter lets network replies that arrive after destruction skip their list
     * updates.
     */
    @Override public void onDestroy() {
        super.onDestroy();
        mAdapter = null;
    }

    @Override
    public void initView() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));       /* 设置布局 */
        // Transparent 6dp gaps between feed rows.
        mRecyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(mContext)             /* 设置分割线 */
                .color(Color.TRANSPARENT)
                .sizeResId(R.dimen.common_6dp)
                .build());
        mRecyclerView.setRefreshListener(this);                                     /* 下拉刷新监听 */
        mRecyclerView.setItemAnimator(new CustomItemAnimator());    /* 设置动画 */
        mRecyclerView.setRefreshingColorResources(android.R.color.holo_orange_light,
                android.R.color.holo_blue_light,
                android.R.color.holo_green_light,
                android.R.color.holo_red_light);
        // Maps each view type to its row layout; these keys must match the types RefreshAsyncTask
        // gives its ViewItems: Integer.MIN_VALUE for the banner row, 1 for goods with exactly one
        // image, 0 for goods with any other image count.
        SparseArray<Integer> ids = new SparseArray<>();                 //加入三种列表样式  轮播、多张图片、单张图片
        ids.put(Integer.MIN_VALUE, R.layout.layout_banner);
        ids.put(0, R.layout.fragment_home_item);
        ids.put(1, R.layout.fragment_home_item_single);
        ArrayList<ViewItem> list = new ArrayList<>();
        // Starts with an empty list; rows come only from RefreshAsyncTask through replaceAll and
        // addAll.
        mAdapter = new ExtendedAdapter(everyCount, list, ids) {                 /* 创建列表适配器 */
            @Override
            public void convert(RecyclerHolder holder, final ViewItem viewItem, int type, final int position) {
                GoodsModel model;
                switch (type) {
                    case Integer.MIN_VALUE:
                        // For the banner row the item's model is the ArrayList of CarousalModel
                        // built in doInBackground; a null list leaves the banner untouched.
                        ArrayList<CarousalModel> carousalList = (ArrayList<CarousalModel>) viewItem.getModel();
                        if (carousalList != null) {
                            ArrayList<View> viewList = new ArrayList<>(carousalList.size());
                            for (int i = 0; i < carousalList.size(); i++) {
                                final CarousalModel carousalModel = carousalList.get(i);
                                // Each carousel entry gets its own inflated image view with its
                                // own click handler, all handed to the banner at once.
                                SimpleDraweeView v = (SimpleDraweeView) LayoutInflater.from(mContext).inflate(R.layout.layout_banner_item, null);
                                ImageUtil.setSimpleDraweeView(v, carousalModel.getAddress());
                                viewList.add(v);
                                v.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // The entry type picks the target: 0 opens goods details
                                        // with param parsed as an int id, 1 opens a topic with
                                        // param parsed as a long id, 2 opens a web page with param
                                        // as its url and an empty title; any other type does
                                        // nothing on click.
                                        if (carousalModel.getType() == 0) {                 //点击到商品详情
                                            Bundle bundle = new Bundle();
                                            bundle.putInt("goods_id",Integer.parseInt(carousalModel.getParam()));
                                            readyGo(GoodsInformationActivity.class,bundle);
                                        }else if (carousalModel.getType() == 1){
                                            Bundle bundle = new Bundle();
                                            bundle.putLong("thread_id",Long.parseLong(carousalModel.getParam()));
                                            readyGo(TopicInformationActivity.class,bundle);     //点击到话题详情
                                        }else if (carousalModel.getType() == 2) {
                                            Bundle bundle = new Bundle();
                                            bundle.putString("url",carousalModel.getParam()); //链接地址
                                            bundle.putString("title", ""); //标题
                                            readyGo(WebActivity.class, bundle);
                                        }
                                    }
                                });
                            }

                            BGABanner banner = holder.getView(R.id.recycler_banner);
                            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) banner.getLayoutParams();
                            // Banner height is 30% of the screen width in integer pixels, for
                            // example 1080 * 3 / 10 = 324.
                            layoutParams.height = mScreenWidth * 3 / 10;
                            banner.setLayoutParams(layoutParams);
                            banner.setViews(viewList);
                            // Resets the banner to its first page each time the row is bound.
                            banner.setCurrentItem(0);
                        }

                        break;
                    // Java matches case 1 wherever it is written, so this default branch serves
                    // type 0 rows; it ends in break, so it never falls into case 1.
                    default:                       /* ------------------------------- 图片数量不等于1张 -------------------------------- */
                        // The model comes from the adapter's data at this position and is cast to
                        // GoodsModel.
                        model = (GoodsModel) mDatas.get(position).getModel();
                        if (model != null) {
                            // Every image URL in this file gets the same "@640w_640h_100Q.jpg"
                            // suffix before loading.
                            holder.setImageFresco(R.id.fragment_home_item_header, model.getUser_avatar() + "@640w_640h_100Q.jpg");  //设置用户头像
                            holder.setText(R.id.fragment_home_item_name, model.getUser_name());                                             //设置用户名
                            holder.setText(R.id.fragment_home_item_time, model.getCreated_time());                                          //设置发布时间
                            holder.setText(R.id.fragment_home_item_new, model.getCondition());                                              //设置商品成色
                            holder.setText(R.id.fragment_home_item_description, model.getGoods_name() + "  " +
                                    model.getGoods_description());                                                                          //设置商品描述
                            holder.setText(R.id.fragment_home_item_address, model.getAddress());                                            //设置所在地区
                            holder.setText(R.id.homefragment_item_praise,model.getRequestnum());                                            //点赞数
                            RecyclerView pictureRcv = holder.getView(R.id.fragment_home_item_ivgroups);                                     //获取商品图片展示列表
                            // A new horizontal layout manager is set on every bind, since recycled
                            // rows reuse the same inner RecyclerView.
                            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);                                    //创建横向线性布局管理器
                            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                            pictureRcv.setItemAnimator(new DefaultItemAnimator());                                                     //设置默认的动画
                            pictureRcv.setLayoutManager(linearLayoutManager);                                                          //设置布局管理器
                            // Recycled rows keep their inner list and its decorations, so the
                            // "isadd" tag records that the 4dp spacer was already added; without
                            // it each rebind would stack one more spacer.
                            final String isAdd = (String) pictureRcv.getTag();                                                              //获取列表的TAG
                            if (TextUtils.isEmpty(isAdd) || !isAdd.equals("isadd")) {                                                       //如果没有setTag就加入间隔线
                                pictureRcv.addItemDecoration(new VerticalDividerItemDecoration.Builder(mContext)                            //添加图片间隔分割线
                                        .color(Color.TRANSPARENT)
                                        .sizeResId(R.dimen.common_4dp)
                                        .build());
                                pictureRcv.setTag("isadd");
                            }
                            ViewGroup.LayoutParams layoutParams = pictureRcv.getLayoutParams();                                             //获取当前布局参数
                            // The inner list is one third of (screen width - 12dp) per image, so
                            // three images fill about one screen and more scroll sideways. With a
                            // 1080 px screen and dip2px giving 36 and 72: two images give (1080 -
                            // 36) * 2 / 3 = 696 px wide and a height of (1080 - 72) / 3 = 336 px.
                            layoutParams.width = (mScreenWidth - DensityUtil.dip2px(mContext, 12)) * model.getImages().size() / 3;      //动态设置图片展示列表宽度 --- 一页3张
                            layoutParams.height = (mScreenWidth - DensityUtil.dip2px(mContext, 24)) / 3;
                            pictureRcv.setLayoutParams(layoutParams);
                            // The inner horizontal list takes no part in nested scrolling.
                            pictureRcv.setNestedScrollingEnabled(false);
                            pictureRcv.setAdapter(new RVAdapter<String>(mContext, model.getImages(), R.layout.fragment_home_item_item) {
                                @Override
                                public void convert(RecyclerHolder holder, String url, final int positions) {       //图片列表适配器
                                    SimpleDraweeView iv = holder.getView(R.id.fragment_home_item_item_iv);          //列表中使用的组件
                                    ViewGroup.LayoutParams params = iv.getLayoutParams();                           //动态设置图片列表宽高
                                    // Each thumbnail is a square whose side equals the inner
                                    // list's height, (screen width - 24dp) / 3.
                                    params.height = params.width = (mScreenWidth - DensityUtil.dip2px(mContext, 24)) / 3;
                                    iv.setLayoutParams(params);
                                    holder.setImageFresco(R.id.fragment_home_item_item_iv, url + "@640w_640h_100Q.jpg");       //设置图片
                                    iv.setOnClickListener(new View.OnClickListener() {
                                        @Override public void onClick(View v) {
                                            Bundle bundle = new Bundle();                                           //点击查看大图
                                            // The browser gets a new ArrayList built from this
                                            // row's image URLs and the index of the tapped
                                            // thumbnail.
                                            bundle.putStringArrayList("photoList",new ArrayList<String>(getDataList()));
                                            bundle.putInt("nowPosition", positions);
                                            readyGo(PhotoBrowsingActivity.class, bundle);
                                        }
                                    });
                                }
                            });

                            // model is assigned in more than one case and is not final, so the
                            // anonymous listeners capture this final copy instead.
                            final GoodsModel goodsModel = model;
                            holder.getView(R.id.fragment_home_item_header).setOnClickListener(new View.OnClickListener() {
                                @Override public void onClick(View v) {
                                    User onlineUser = UserDaoHelper.getInstance().getOnlineUser();                                   //查看发布者信息
                                    Bundle bundle = new Bundle();
                                    bundle.putString("member_id", String.valueOf(goodsModel.getUser_id()));
                                    // isMe is true only when a user is logged in and that user's
                                    // id equals the poster's member id.
                                    bundle.putBoolean("isMe",onlineUser != null && onlineUser.getUser_id().intValue() == goodsModel.getUser_id());
                                    readyGo(PersonalInformationActivity.class, bundle);
                                }
                            });

                            // A tap anywhere else on the row opens the goods details for this
                            // goods id.
                            holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                                @Override public void onClick(View v) {
                                    Bundle bundle = new Bundle();                                                                   //传递并跳转商品详情页
                                    bundle.putInt("goods_id", goodsModel.getGooods_id());
                                    readyGo(GoodsInformationActivity.class, bundle);
                                }
                            });
                        }break;
                    // Rows whose goods have exactly one image, drawn as one large photo.
                    case 1:                   /* ------------------------------- 图片数量等于1张 -------------------------------- */
                        model = (GoodsModel) mDatas.get(position).getModel();
                        if (model != null) {
                            // Same fields as the multi-image layout, but with the single-layout
                            // view ids.
                            holder.setImageFresco(R.id.fragment_home_item_single_header, model.getUser_avatar() + "@640w_640h_100Q.jpg");  //设置图片数量为1的布局数据
                            holder.setText(R.id.fragment_home_item_single_name, model.getUser_name());
                            holder.setText(R.id.fragment_home_item_single_time, model.getCreated_time());
                            holder.setText(R.id.fragment_home_item_single_new, model.getCondition());
                            holder.setText(R.id.fragment_home_item_single_description, model.getGoods_name() + "  " + model.getGoods_description());
                            holder.setText(R.id.fragment_home_item_single_address, model.getAddress());
                            holder.setText(R.id.homefragment_item_single_praise,model.getRequestnum());
                            SimpleDraweeView single_photo = holder.getView(R.id.fragment_home_item_single_photo);
                            ViewGroup.LayoutParams layoutParams = single_photo.getLayoutParams();
                            // The photo starts as a square with side (2 * screen width - 36dp) /
                            // 3; for example (2160 - 108) / 3 = 684 px, with dip2px giving 108 for
                            // 36dp.
                            layoutParams.height = layoutParams.width = (mScreenWidth * 2 - DensityUtil.dip2px(mContext, 36)) / 3;
                            try {
                                // When the first image URL splits on "_" into exactly three parts,
                                // the first six characters of the third part are read as a
                                // width-to-height ratio. A ratio of 1.5 turns 684 px wide into 684
                                // / 1.5 = 456 px high. Any exception while doing this is caught
                                // and leaves the square size.
                                String[] split = model.getImages().get(0).split("_");                                               //处理只有显示单张的图片 根据图片尺寸自动调整高度
                                if (split.length == 3){
                                    layoutParams.height = (int) (layoutParams.width / Double.parseDouble(split[2].substring(0, 6)));
                                    model.setIsSingle(true);
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            single_photo.setLayoutParams(layoutParams);
                            // The first image is loaded whatever its size, after the layout size
                            // is applied.
                            ImageUtil.setSimpleDraweeView(single_photo, model.getImages().get(0) + "@640w_640h_100Q.jpg");
                            final GoodsModel goodsModel = model;
                            single_photo.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Bundle bundle = new Bundle();
                                    // The single-image browser always opens at index 0 of the
                                    // model's image list.
                                    bundle.putStringArrayList("photoList",goodsModel.getImages());
                                    bundle.putInt("nowPosition", 0);
                                    readyGo(PhotoBrowsingActivity.class, bundle);
                                }
                            });
                            holder.getView(R.id.fragment_home_item_single_header).setOnClickListener(new View.OnClickListener() {
                                @Override public void onClick(View v) {
                                    User onlineUser = UserDaoHelper.getInstance().getOnlineUser();
                                    Bundle bundle = new Bundle();
                                    bundle.putString("member_id", String.valueOf(goodsModel.getUser_id()));
                                    bundle.putBoolean("isMe",onlineUser != null && onlineUser.getUser_id().intValue() == goodsModel.getUser_id());
                                    readyGo(PersonalInformationActivity.class, bundle);
                                }
                            });
                            holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                                @Override public void onClick(View v) {
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("goods_id", goodsModel.getGooods_id());
                                    readyGo(GoodsInformationActivity.class, bundle);
                                }
                            });
                        }break;
                }
            }
        };
        // Makes the adapter call loadMore on this fragment when it needs the next page.
        mAdapter.setLoadMoreCallback(this);
        // The adapter is attached and page 1 requested one second after setup; the null check
        // covers a view unbound within that second.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mRecyclerView != null) mRecyclerView.setProgressAdapter(mAdapter);
                onRefresh();
            }
        }, 1000);
    }

    /**
     * Any InfoEvent reloads page 1, but only while the recycler view is still bound.
     */
    public void onEvent(InfoEvent infoEvent) {
        if (mRecyclerView != null) {
            onRefresh();
        }
    }

    @Override
    public void onRefresh() {
        // Resetting curpage makes the request below ask for page 1.
        curpage = 0;
        HashMap<String, String> params = new HashMap<>();
        params.put("curpage", String.valueOf(curpage + 1));
        params.put("pagesize", String.valueOf(everyCount));
        // The request runs asynchronously; one of the two callbacks below handles its outcome.
        OkHttpClientManager.postAsyn("home/getHomeGoods", params, new OkHttpClientManager.ResultCallback<String>() {

            @Override
            public void onError(Request request, Exception e) {
                toLogI("onFailure==" + request);
                if (mRecyclerView != null) {
                    mRecyclerView.setUnRefreshing();
                }
                if (mAdapter != null) {
                    mAdapter.setCompleted(false);
                    // On failure the list is emptied only when it holds at most one item, for
                    // example a lone banner row; a longer list stays visible.
                    if (mAdapter.getDataList().size() <= 1) {
                        mAdapter.replaceAll(new ArrayList<ViewItem>());
                    }
                }
            }

            @Override
            public void onResponse(String responseString) {
                try {
                    JSONObject obj = new JSONObject(responseString);
                    int code = obj.optInt("code");
                    // Code 1 counts as a server-side error: its msg is shown as a toast and the
                    // list is not touched.
                    if (code == 1){
                        showToast(mRecyclerView, "" + obj.optString("msg"));
                    }else {
                        JSONObject info = obj.optJSONObject("info");
                        // Page numbers come from goods_list. isRefrsh is set before the task is
                        // created, because the task copies the flag when it is constructed.
                        curpage = info.optJSONObject("goods_list").optInt("curpage");
                        pagecount = info.optJSONObject("goods_list").optInt("pagecount");
                        isRefrsh = true;
                        // The order matters: doInBackground reads the goods array as params[0] and
                        // the carousel array as params[1].
                        new RefreshAsyncTask().execute(
                                info.optJSONObject("goods_list").optJSONArray("goodslist"),
                                info.optJSONArray("carousal_list")
                        );
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A first page that cannot be parsed is handled like a failed request.
                    onError(null, e);
                }
            }
        });
    }

    @Override
    public void loadMore(int position) {
        // Asks for the page after the last one reported; curpage is not changed until the reply
        // arrives.
        HashMap<String, String> params = new HashMap<>();
        params.put("curpage", String.valueOf(curpage + 1));
        params.put("pagesize", String.valueOf(everyCount));
        OkHttpClientManager.postAsyn("home/getHomeGoods", params, new OkHttpClientManager.ResultCallback<String>() {

            @Override
            public void onError(Request request, Exception e) {
                toLogI("onFailure==" + request);
                if (mAdapter != null) {
                    // A failed load-more only resets the adapter's completed flag; the list and
                    // page counters stay as they were.
                    mAdapter.setCompleted(false);
                }
            }

            @Override
            public void onResponse(String responseString) {
                try {
                    JSONObject obj = new JSONObject(responseString);
                    int code = obj.optInt("code");
                    // As in onRefresh, code 1 shows the server message and appends nothing.
                    if (code == 1){
                        showToast(mRecyclerView, "" + obj.optString("msg"));
                    }else {
                        JSONObject info = obj.optJSONObject("info");
                        // Cleared before the task is created, so that task never reads params[1];
                        // only the goods array is passed.
                        isRefrsh = false;
                        curpage = info.optJSONObject("goods_list").optInt("curpage");
                        pagecount = info.optJSONObject("goods_list").optInt("pagecount");
                        new RefreshAsyncTask().execute(info.optJSONObject("goods_list").optJSONArray("goodslist"));
                    }
                } catch (JSONException e) {
                    // A load-more reply that cannot be parsed is only logged, unlike the refresh
                    // path.
                    e.printStackTrace();
                }
            }
        });
    }

    /** 异步更新UI */
    private class RefreshAsyncTask extends AsyncTask<JSONArray, Integer, ResultModel> {

        /** The flag as it stood when this task was started; a later response may change the fragment's. */
        private final boolean isRefrsh = HomeFragment.this.isRefrsh;

        /**
         * Filled in doInBackground and read in onPostExecute, which AsyncTask runs afterwards on
         * the main thread.
         */
        private List<ViewItem> dataList;

        @Override
        protected ResultModel doInBackground(JSONArray... params) {
            // Starts with success unset and is changed by each branch below.
            ResultModel result = new ResultModel();
            dataList = new ArrayList<>();
            try {
                // A task run with no arrays reports failure and leaves dataList empty.
                if (params.length == 0) {
                    result.setSuccess(false);
                } else {
                    if (isRefrsh) {
                        // Read only on a refresh; such a task is always started with two arrays.
                        JSONArray carousalArray = params[1];                                    //轮播图
                        // A null carousel array adds no banner row. An empty one still adds a
                        // banner row holding an empty list.
                        if (carousalArray != null) {
                            ArrayList<CarousalModel> carousalModels = new ArrayList<>(5);
                            for (int i = 0; i < carousalArray.length(); i++) {
                                JSONObject obj = (JSONObject) carousalArray.get(i);
                                CarousalModel model = new CarousalModel();
                                model.setTitle(obj.optString("title"));
                                model.setAddress(obj.optString("address"));
                                model.setCarousal_id(obj.optInt("carousal_id"));
                                model.setCategory(obj.optString("category"));
                                model.setParamType(obj.optString("type"), obj.optString("param"));
                                model.setSort(obj.optInt("sort"));
                                carousalModels.add(model);
                            }
                            // The banner row goes first, so goods rows follow it.
                            dataList.add(0, new ViewItem(Integer.MIN_VALUE, carousalModels));
                        }
                    }

                    JSONArray goodsArray = params[0];                                           //商品信息
                    if (goodsArray == null) {
                        // Missing goods count as success only if nothing else was parsed. On a
                        // refresh with carousel data this fails, and the failure path shows the
                        // banner row alone. On a load-more it succeeds with an empty list, which
                        // leads to the "加载失败" toast unless the last page was reached.
                        result.setSuccess(dataList.isEmpty());
                    } else {
                        // Success is set before the loop, so a parse error inside it is what turns
                        // it back to false.
                        result.setSuccess(true);
                        for (int i = 0; i < goodsArray.length(); i++) {
                            JSONObject data = (JSONObject) goodsArray.get(i);
                            GoodsModel model = new GoodsModel();
                            model.setGooods_id(data.optInt("goods_id"));
                            model.setGoods_name(data.optString("goods_name"));
                            model.setGooods_class_id(data.optInt("goods_class_id"));
                            model.setGc_id_1(data.optInt("gc_id_1"));
                            model.setGc_id_2(data.optInt("gc_id_2"));
                            model.setGoods_description(data.optString("goods_description"));
                            model.setUser_id(data.optInt("member_id"));
                            model.setProvince_id(data.optInt("province_id"));
                            model.setArea_id(data.optInt("area_id"));
                            model.setCity_id(data.optInt("city_id"));
                            model.setFm_image(data.optString("fm_image"));
                            model.setLatitude(data.optDouble("latitude"));
                            model.setLongitude(data.optDouble("longitude"));
                            model.setCondition(data.optInt("condition"));
                            model.setAddress(data.optString("cityareaname"));
                            // If "created" is absent the string "time" is used.
                            model.setCreated_time(data.optString("created","time"));
                            model.setOwner(data.optJSONObject("owner"));
                            model.setImages(data.optJSONArray("images"));
                            model.setRequestnum(data.optInt("requestnum"));
                            // The row type is 1 only when getImages returns exactly one URL; zero
                            // or two or more images use type 0.
                            dataList.add(new ViewItem(model.getImages().size() == 1 ? 1 : 0, model));
                        }
                    }
                }
            } catch (JSONException e) {
                // Rows parsed before the error stay in dataList, and the failure path shows them
                // on a refresh.
                e.printStackTrace();
                result.setSuccess(false);
                result.setError("数据解析失败");
            }
            return result;
        }

        @Override
        protected void onPostExecute(ResultModel result) {
            // Runs on the main thread, so list and view changes here are allowed.
            super.onPostExecute(result);
            // A refresh stops the spinner; on a failed one whatever was parsed replaces the list.
            // A failed load-more changes nothing.
            if (!result.isSuccess()) {
                // The task's copy of isRefrsh is used, not the fragment's, which a newer reply may
                // already have changed.
                if (isRefrsh) {
                    if (mRecyclerView != null)
                        mRecyclerView.getSwipeToRefresh().setRefreshing(false);
                    if (mAdapter != null)
                        mAdapter.replaceAll(dataList);
                }
            } else {
                // Unlike the failure path, this branch checks only mAdapter before using
                // mRecyclerView.
                if (mAdapter != null) {
                    if (isRefrsh) {
                        // A successful refresh stops the spinner, allows further load-more, and
                        // replaces the whole list.
                        mRecyclerView.getSwipeToRefresh().setRefreshing(false);
                        mAdapter.setCompleted(false);
                        mAdapter.replaceAll(dataList);
                    } else {
                        // Reaching the last page marks the adapter completed; for example curpage
                        // 3 with pagecount 3. The rows of that page are still appended below.
                        if (curpage >= pagecount) {
                            mAdapter.setCompleted(true);
                        } else {
                            // An empty page before the last one is reported with a toast.
                            if (dataList.isEmpty()) {
                                showToast(mRecyclerView, "加载失败");
                            }
                        }
                        // Appends the page's rows in every load-more success case, even when there
                        // are none.
                        mAdapter.addAll(dataList);
                    }
                }
            }
        }
    }

    @Override
    public void getMessage(Bundle bundle) {

    }
}
