/*
 * Shows one member's goods as a paged list. Each server page of JSON is turned into list items by
 * a background task, which either replaces the adapter's list on refresh or appends to it on
 * load-more. onRefresh and loadMore share curpage, pagecount and isRefrsh: each response stores
 * the server's page numbers and sets isRefrsh before it starts the task, and the task reads them
 * when it finishes. The isMe flag chooses the divider style and the row layout. Items open the
 * detail, edit and photo screens, and a successful delete posts an InfoEvent that this fragment
 * answers with a full refresh.
 */
package com.syrimex.hlstreet.fragment;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.facebook.drawee.view.SimpleDraweeView;
import com.squareup.okhttp.Request;
import com.syrimex.hlstreet.BaseFragment;
import com.syrimex.hlstreet.R;
import com.syrimex.hlstreet.activity.GoodsInformationActivity;
import com.syrimex.hlstreet.activity.PhotoBrowsingActivity;
import com.syrimex.hlstreet.activity.ResetGoodsActivity;
import com.syrimex.hlstreet.event.InfoEvent;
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
 * Describe:商品信息页面
 */
public class GoodsFragment extends BaseFragment implements ExtendedAdapter.OnLoadMore, SwipeRefreshLayout.OnRefreshListener {
    @Bind(R.id.fragment_goods_rcv)
    ExtendedRecyclerView mRecyclerView;
    /**
     * Created in initView, but attached to the recycler view only after the delayed runnable there
     * has run.
     */
    private ExtendedAdapter mAdapter;
    /**
     * True means the next RefreshAsyncTask replaces the list, and false means it appends. Each
     * response sets it just before it creates the task.
     */
    private boolean isRefrsh = true;
    /**
     * Last page number reported by the server. onRefresh resets it to 0, so every request asks for
     * curpage + 1, which is page 1 on a refresh.
     */
    private int curpage = 0;
    /**
     * Total pages reported by the server. After an append, paging is marked complete once curpage
     * reaches this value.
     */
    private int pagecount = 0;
    /**
     * Page size sent as pagesize with every request.
     */
    private int everyCount = 20;
    /**
     * Filled from the member_info object of each refresh response and shown on the type 1 and type
     * 2 cards.
     */
    private String user_name;
    private String user_avatar;
    /**
     * Chooses the compact own-goods rows (type 0) with long-click edit and delete, instead of the
     * public cards with photos.
     */
    private boolean isMe = false;
    private String member_id;
    private String url = "goods/getGoodsListByMemberID";

    /**
     * Stores both values under the keys that getMessage reads back.
     */
    public static GoodsFragment newInstance(boolean isMe, String member_id) {
        GoodsFragment goodsFragment = new GoodsFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isMe", isMe);
        bundle.putString("member_id", member_id);
        goodsFragment.setArguments(bundle);
        return goodsFragment;
    }

    @Override
    public void getMessage(Bundle bundle) {
        // When the keys are absent, member_id falls back to "-1" and isMe to false.
        member_id = bundle.getString("member_id", "-1");
        isMe = bundle.getBoolean("isMe", false);
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.fragment_goods;
    }

    @Override
    public boolean isBindEventBusHere() {
        // Returning true registers the fragment for events, which lets onEvent below receive the
        // InfoEvent posted after a delete.
        return true;
    }

    @Override
    public void initView() {
        // Own goods get a thin grey line inset by 72dp on the left. Other members' goods get a
        // transparent 6dp gap between cards.
        if (isMe) {
            mRecyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(mContext)
                    .color(Color.parseColor("#4f999999"))
                    .sizeResId(R.dimen.common_1px)
                    .margin(getResources().getDimensionPixelOffset(R.dimen.common_72dp), 0)
                    .build());
        } else {
            mRecyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(mContext).color(Color.TRANSPARENT)//
                    .sizeResId(R.dimen.common_6dp)//
                    .build());
        }
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerView.setItemAnimator(new CustomItemAnimator());
        // Maps each view type to its layout. The types match those that RefreshAsyncTask assigns:
        // 0 for own goods, 1 for a single-image good and 2 for a good with several images.
        SparseArray<Integer> ids = new SparseArray<>();
        ids.put(0, R.layout.fragment_goods_item);
        ids.put(1, R.layout.fragment_home_item_single);
        ids.put(2, R.layout.fragment_home_item);
        ArrayList<ViewItem> list = new ArrayList<>();
        mAdapter = new ExtendedAdapter(10, list, ids) {
            @Override
            public void convert(RecyclerHolder holder, final ViewItem viewItem, int type,
                                final int position) {
                // Every case skips binding when the item carries no model, and any other type
                // binds nothing.
                switch (type) {
                    case 0: {
                        final GoodsModel model = (GoodsModel) viewItem.getModel();
                        if (model != null) {
                            // The same size suffix is appended to every image URL in this adapter
                            // before the image is loaded.
                            holder.setImageFresco(R.id.fragment_goods_item_header, model.getFm_image() + "@640w_640h_100Q.jpg");
                            holder.setText(R.id.fragment_goods_item_name, model.getGoods_name());
                            holder.setText(R.id.fragment_goods_item_time, model.getCreated_time());
                            holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("goods_id", model.getGooods_id());
                                    readyGo(GoodsInformationActivity.class, bundle);
                                }
                            });
                            // Long-click offers edit and delete, and both need a logged-in user.
                            // Without one, a toast appears and false is returned, so the long
                            // press is not consumed.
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
                                                .items(R.array.update_array)
                                                .itemColorRes(R.color.translate_40)
                                                .itemsCallback(new MaterialDialog.ListCallback() {
                                                    @Override
                                                    public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                                        // The first dialog item opens the edit screen with
                                                        // the whole model serialized. The second item sends
                                                        // a delete request signed with the user's token.
                                                        if (which == 0) {
                                                            Bundle bundle = new Bundle();
                                                            bundle.putSerializable("goods", model);
                                                            readyGo(ResetGoodsActivity.class, bundle);
                                                        } else if (which == 1) {
                                                            HashMap<String, String> params = new HashMap<String, String>();
                                                            params.put("goods_id", String.valueOf(model.getGooods_id()));
                                                            OkHttpClientManager.postAsyn(user.getToken(), "member_goods/deleteGoods", params, new OkHttpClientManager.ResultCallback<String>() {
                                                                @Override
                                                                public void onError(Request request, Exception e) {
                                                                    showToast(mRecyclerView, "删除失败");
                                                                }

                                                                @Override
                                                                public void onResponse(String response) {
                                                                    try {
                                                                        JSONObject obj = new JSONObject(response);
                                                                        // In this API a code of 1 means failure, and its msg
                                                                        // is shown with a fallback text. Any other code
                                                                        // counts as success.
                                                                        if (obj.optInt("code") == 1) {
                                                                            showToast(mRecyclerView, obj.optString("msg", "删除失败"));
                                                                        } else {
                                                                            showToast(mRecyclerView, "删除成功!");
                                                                            // onEvent in this fragment receives this event and
                                                                            // calls onRefresh, so the deleted good disappears
                                                                            // after the list reloads.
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
                                        return true;
                                    }
                                }
                            });
                        }
                        break;
                    }
                    case 1: {
                        final GoodsModel model = (GoodsModel) viewItem.getModel();
                        if (model != null) {
                            // Avatar and name come from the fields filled by the last refresh
                            // response, not from the model.
                            holder.setImageFresco(R.id.fragment_home_item_single_header,
                                    user_avatar + "@640w_640h_100Q.jpg");
                            holder.setText(R.id.fragment_home_item_single_name, user_name);
                            holder.setText(R.id.fragment_home_item_single_time, model.getCreated_time());
                            holder.setText(R.id.fragment_home_item_single_new, model.getCondition());
                            holder.setText(R.id.fragment_home_item_single_description, model.getGoods_name() + "  " + model.getGoods_description());
                            holder.setText(R.id.fragment_home_item_single_address, model.getAddress());
                            holder.setText(R.id.homefragment_item_single_praise, model.getRequestnum());

                            SimpleDraweeView single_photo = holder.getView(R.id.fragment_home_item_single_photo);
                            ViewGroup.LayoutParams ip = single_photo.getLayoutParams();
                            // The photo starts as a square two thirds of the screen wide, less
                            // 36dp. For example, a 1080px screen at density 3 gives (2160 - 108) /
                            // 3 = 684px.
                            ip.height = ip.width = (mScreenWidth * 2 - DensityUtil.dip2px(mContext, 36)) / 3;
                            try {
                                // a three-part image name carries the aspect ratio in the first 6 characters of its last part
                                String[] split = model.getImages().get(0).split("_");
                                // With exactly three parts, the first six characters of the last
                                // part are parsed as a ratio. If that part is shorter or does not
                                // parse, the exception is caught and the photo stays square.
                                if (split.length == 3) {
                                    // For example, a ratio of 1.5000 turns the 684px width into a
                                    // height of 684 / 1.5 = 456px.
                                    ip.height = (int) (ip.width / Double.parseDouble(split[2].substring(0, 6)));
                                    model.setIsSingle(true);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // The layout params are applied again even when no ratio was found, so
                            // a recycled holder does not keep the height set for an earlier item.
                            single_photo.setLayoutParams(ip);

                            ImageUtil.setSimpleDraweeView(single_photo, model.getImages().get(0) + "@640w_640h_100Q.jpg");
                            single_photo.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Bundle bundle = new Bundle();
                                    // The photo browser opens at index 0 because this card shows
                                    // only the first image.
                                    bundle.putStringArrayList("photoList", model.getImages());
                                    bundle.putInt("nowPosition", 0);
                                    readyGo(PhotoBrowsingActivity.class, bundle);
                                }
                            });
                            holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("goods_id", model.getGooods_id());
                                    readyGo(GoodsInformationActivity.class, bundle);
                                }
                            });
                        }
                        break;
                    }
                    case 2: {
                        final GoodsModel model = (GoodsModel) viewItem.getModel();
                        if (model != null) {
                            holder.setImageFresco(R.id.fragment_home_item_header,
                                    user_avatar + "@640w_640h_100Q.jpg");
                            holder.setText(R.id.fragment_home_item_name, user_name);
                            holder.setText(R.id.fragment_home_item_time, model.getCreated_time());
                            holder.setText(R.id.fragment_home_item_new, model.getCondition());
                            holder.setText(R.id.fragment_home_item_description, model.getGoods_name() + "  " + model.getGoods_description());
                            holder.setText(R.id.fragment_home_item_address, model.getAddress());
                            holder.setText(R.id.homefragment_item_praise, model.getRequestnum());

                            RecyclerView iv_groups = holder.getView(R.id.fragment_home_item_ivgroups);
                            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
                            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                            iv_groups.setLayoutManager(linearLayoutManager);
                            String isAdd = (String) iv_groups.getTag();
                            // Holders are recycled, so without the "isadd" tag each bind would add
                            // one more divider to the same inner RecyclerView and the gaps would
                            // widen.
                            if (TextUtils.isEmpty(isAdd) || !isAdd.equals("isadd")) {
                                iv_groups.addItemDecoration(new VerticalDividerItemDecoration.Builder(mContext)
                                        .color(Color.TRANSPARENT)//
                                        .sizeResId(R.dimen.common_4dp)//
                                        .build());
                                iv_groups.setTag("isadd");
                            }
                            //宽度设置
                            ViewGroup.LayoutParams ip = iv_groups.getLayoutParams();
                            // The strip is wide enough for all images at about a third of the
                            // screen each. The multiplication comes before the division, so the
                            // rounding happens once: on a 1080px screen at density 3 with 4
                            // images, (1080 - 36) * 4 / 3 = 1392px.
                            ip.width = (mScreenWidth - DensityUtil.dip2px(mContext, 12)) * model.getImages().size() / 3;
                            // The height matches the size of each image below. For example, (1080
                            // - 72) / 3 = 336px.
                            ip.height = (mScreenWidth - DensityUtil.dip2px(mContext, 24)) / 3;
                            iv_groups.setLayoutParams(ip);
                            iv_groups.setNestedScrollingEnabled(false);
                            iv_groups.setAdapter(new RVAdapter<String>(mContext, model.getImages(), R.layout.fragment_home_item_item) {
                                @Override
                                public void convert(RecyclerHolder holder, String url, final int positions) {
                                    final SimpleDraweeView iv = holder.getView(R.id.fragment_home_item_item_iv);
                                    ViewGroup.LayoutParams params = iv.getLayoutParams();
                                    // Each inner image is square, with the same side as the
                                    // strip's height.
                                    params.height = params.width = (mScreenWidth - DensityUtil.dip2px(mContext, 24)) / 3;
                                    iv.setLayoutParams(params);
                                    holder.setImageFresco(R.id.fragment_home_item_item_iv, url + "@640w_640h_100Q.jpg");
                                    iv.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Bundle bundle = new Bundle();
                                            // The adapter's list is copied into a new ArrayList
                                            // because putStringArrayList takes only that type. The
                                            // browser opens at the tapped index.
                                            bundle.putStringArrayList("photoList", new ArrayList<>(getDataList()));
                                            bundle.putInt("nowPosition", positions);
                                            readyGo(PhotoBrowsingActivity.class, bundle);
                                        }
                                    });
                                }
                            });
                            holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("goods_id", model.getGooods_id());
                                    readyGo(GoodsInformationActivity.class, bundle);
                                }
                            });
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        };
        // Reaching the end of the list calls loadMore on this fragment.
        mAdapter.setLoadMoreCallback(this);


        // Both the attachment of the adapter and the first request wait one second. By then the
        // view may be unbound, so only the attachment checks for null, while onRefresh is called
        // either way.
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
        // Resetting curpage makes the next request ask for page 1.
        curpage = 0;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("curpage", String.valueOf(curpage + 1));
        params.put("pagesize", String.valueOf(everyCount));// 每页多少个
        params.put("member_id", member_id);
        OkHttpClientManager.postAsyn(url, params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                toLogI("onFailure==" + request);
                // A failed refresh reopens paging. If the adapter holds at most one item, its list
                // is replaced with an empty one.
                if (mAdapter != null) {
                    mAdapter.setCompleted(false);
                    if (mAdapter.getDataList().size() <= 1) {
                        mAdapter.replaceAll(new ArrayList<ViewItem>());
                    }
                }
            }

            @Override
            public void onResponse(String responseString) {
                toLogI("onSuccess==" + responseString);
                try {
                    JSONObject obj = new JSONObject(responseString);
                    // On code 1 only the message is shown, and the list and page counters stay
                    // unchanged.
                    if (obj.optInt("code") == 1) {
                        showToast(mRecyclerView, "" + obj.optString("msg"));
                    } else {
                        JSONObject info = obj.optJSONObject("info");
                        // The page counters are stored before the task starts, and its
                        // onPostExecute compares them later.
                        curpage = info.optInt("curpage");
                        pagecount = info.optInt("pagecount");
                        // The name and avatar must be set before the task binds any card that
                        // shows them. If member_info carries no name or avatar, fixed fallback
                        // values are used.
                        user_name = info.optJSONObject("member_info").optString("member_name", "name");
                        user_avatar = info.optJSONObject("member_info").optString("member_avatar", "http://img4.duitang.com/uploads/item/201508/06/20150806103815_aKSzE.thumb.700_0.png");
                        // Set before the task is constructed, because the task copies the flag
                        // when it is created.
                        isRefrsh = true;
                        new RefreshAsyncTask().execute(info.optJSONArray("goodslist"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (mAdapter != null && mAdapter.getDataList().size() <= 1) {
                        mAdapter.replaceAll(new ArrayList<ViewItem>());
                    }
                }
            }
        });
    }

    @Override
    public void loadMore(int position) {
        HashMap<String, String> params = new HashMap<String, String>();
        // Asks for the page after the last one the server reported, so the fragment relies on
        // curpage having been set by an earlier response.
        params.put("curpage", String.valueOf(curpage + 1));
        params.put("pagesize", String.valueOf(everyCount));// 每页多少个
        params.put("member_id", member_id);
        OkHttpClientManager.postAsyn(url, params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                toLogI("onFailure==" + request);
                showToast(mRecyclerView, "加载失败");
                if (mAdapter != null) {
                    // Setting completed to false after a failure leaves paging open, so a later
                    // scroll can try again.
                    mAdapter.setCompleted(false);
                }
            }

            @Override
            public void onResponse(String responseString) {
                try {
                    JSONObject obj = new JSONObject(responseString);
                    if (obj.optInt("code") == 1) {
                        showToast(mRecyclerView, "" + obj.optString("msg"));
                    } else {
                        JSONObject info = obj.optJSONObject("info");
                        // Set before the task is constructed, so the task appends rather than
                        // replaces.
                        isRefrsh = false;
                        curpage = info.optInt("curpage");
                        pagecount = info.optInt("pagecount");
                        new RefreshAsyncTask().execute(info.optJSONArray("goodslist"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showToast(mRecyclerView, "加载失败");
                }
            }
        });
    }

    /**
     * Called for the InfoEvent posted after a delete. Refreshing only when the view is bound
     * avoids starting work for a fragment whose view is gone.
     */
    public void onEvent(InfoEvent infoEvent) {
        if (mRecyclerView != null) {
            onRefresh();
        }
    }

    /**
     * Parses one page of goods off the main thread, then applies the result to the adapter on the
     * main thread. dataList is filled only on success, and onPostExecute reads it only then.
     */
    private class RefreshAsyncTask extends AsyncTask<JSONArray, Integer, ResultModel> {
        /** The flag as it stood when this task was started; a later response may change the fragment's. */
        private final boolean isRefrsh = GoodsFragment.this.isRefrsh;
        private List<ViewItem> dataList;

        @Override
        protected ResultModel doInBackground(JSONArray... params) {
            ResultModel result = new ResultModel();
            try {
                JSONArray goodsArray = params[0];
                // A missing goodslist array fails the task, and onPostExecute shows its error
                // message.
                if (goodsArray == null) {
                    result.setSuccess(false);
                    result.setError("没有数据");
                } else {
                    result.setSuccess(true);
                    dataList = new ArrayList<>();
                    JSONObject data;
                    for (int i = 0; i < goodsArray.length(); i++) {
                        // Fields absent from an entry get the opt defaults. Some have explicit
                        // fallbacks, such as fav_type "goods", and the rest get 0 or empty values.
                        data = (JSONObject) goodsArray.get(i);
                        GoodsModel model = new GoodsModel();
                        model.setGooods_id(data.optInt("goods_id"));
                        model.setGoods_name(data.optString("goods_name"));
                        model.setFav_id(data.optInt("fav_id", 0));
                        model.setFav_type(data.optString("fav_type", "goods"));
                        model.setGooods_class_id(data.optInt("goods_class_id"));
                        model.setGc_id_1(data.optInt("gc_id_1"));
                        model.setGc_id_2(data.optInt("gc_id_2"));
                        model.setGoods_description(data.optString("goods_description", "goods_description"));
                        model.setUser_id(data.optInt("member_id"));
                        model.setProvince_id(data.optInt("province_id"));
                        model.setArea_id(data.optInt("area_id"));
                        model.setCity_id(data.optInt("city_id"));
                        model.setFm_image(data.optString("fm_image"));
                        model.setLatitude(data.optDouble("latitude"));
                        model.setLongitude(data.optDouble("longitude"));
                        model.setCondition(data.optInt("condition"));
                        model.setAddress(data.optString("cityareaname"));
                        model.setCreated_time(data.optString("created", "created_time"));
                        model.setImages(data.optJSONArray("images"));
                        model.setRequestnum(data.optInt("requestnum"));
                        // Types are chosen per item. Own goods are always type 0. Other goods are
                        // type 1 with exactly one image and type 2 otherwise, including when there
                        // are no images.
                        if (isMe) {
                            dataList.add(new ViewItem(0, model));
                        } else {
                            if (model.getImages().size() == 1) {
                                dataList.add(new ViewItem(1, model));
                            } else {
                                dataList.add(new ViewItem(2, model));
                            }
                        }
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
            // A failed parse only shows its error and leaves the list as it was.
            if (!result.isSuccess()) {
                showToast(mRecyclerView, result.getError());
            } else {
                if (mAdapter != null) {
                    // isRefrsh is set by onRefresh or loadMore just before this task starts, which
                    // keeps it. A refresh replaces the whole list and reopens paging. A load-more
                    // appends to it.
                    if (isRefrsh) {
                        mAdapter.setCompleted(false);
                        mAdapter.replaceAll(dataList);
                    } else {
                        // Reads the fragment's current curpage and pagecount. For example, after
                        // page 3 of 3 arrives, curpage equals pagecount, paging is marked complete
                        // and the last items are still appended.
                        if (curpage >= pagecount) {
                            mAdapter.setCompleted(true);
                        }
                        mAdapter.addAll(dataList);
                    }
                }
            }
        }
    }
}
