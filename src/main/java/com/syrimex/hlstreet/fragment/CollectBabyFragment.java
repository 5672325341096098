/*
 * Lists goods in a paged pull-to-refresh list from either a favorites endpoint or a browsing-step
 * endpoint, chosen by the url given to newInstance. initView builds the adapter, then after a
 * one-second delay attaches it and calls onRefresh. onRefresh and loadMore post the same paging
 * parameters with the online user's token; a successful reply updates curpage and pagecount and
 * hands the JSON array to RefreshAsyncTask, which parses it off the UI thread and then replaces or
 * appends rows. For the favorites url, long-pressing a row offers deletion through a dialog.
 */
package com.syrimex.hlstreet.fragment;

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
import com.syrimex.hlstreet.model.GoodsModel;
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
 * 我的收藏 我的足迹
 */
public class CollectBabyFragment extends BaseFragment implements
        ExtendedAdapter.OnLoadMore, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Filled by the generated ViewBinder and set to null on unbind, which is why the delayed start
     * checks it for null.
     */
    @Bind(R.id.fragment_goods_rcv)
    ExtendedRecyclerView mRecyclerView;
    /**
     * Created once in initView; every network callback and RefreshAsyncTask writes into it.
     */
    private ExtendedAdapter mAdapter;
    /**
     * Sent as the request path on every call and compared against two fixed paths to choose the
     * delete action and the JSON array key.
     */
    private String url;
    /**
     * True after a successful onRefresh reply, false after a loadMore reply; RefreshAsyncTask
     * snapshots it when constructed.
     */
    private boolean isRefrsh = true;
    /**
     * Last page number the server reported; requests always ask for curpage + 1.
     */
    private int curpage = 0;
    /**
     * Total pages the server reported; once a load-more brings curpage up to it, the adapter is
     * marked complete.
     */
    private int pagecount = 0;
    /**
     * Page size, given both to the adapter and as the pagesize parameter, so both work with 20
     * rows per page.
     */
    private int everyCount = 20;
    /**
     * Stores the endpoint path under the url argument key, which getMessage reads back.
     */
    public static CollectBabyFragment newInstance(String url) {
        CollectBabyFragment fragment = new CollectBabyFragment();
        Bundle b = new Bundle();
        b.putString("url", url);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    protected void getMessage(Bundle bundle) {
        // A missing argument yields an empty string rather than null, so the url.equals calls
        // below cannot throw.
        url = bundle.getString("url", "");
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.fragment_goods;
    }

    @Override
    public void initView() {
        // Spacing, layout, animation and refresh colors are set before any adapter exists; the
        // adapter is attached later in the delayed runnable.
        mRecyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(mContext)
                .colorResId(R.color.translate_100)
                .sizeResId(R.dimen.common_6dp).build());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setRefreshingColorResources(android.R.color.holo_orange_light,
                android.R.color.holo_blue_light,
                android.R.color.holo_green_light,
                android.R.color.holo_red_light);
        mRecyclerView.setRefreshListener(this);
        // Built with the page size and an empty list; rows are inflated from fragment_goods_item
        // and bound in convert.
        mAdapter = new ExtendedAdapter(everyCount, new ArrayList(), R.layout.fragment_goods_item) {
            @Override
            public void convert(RecyclerHolder holder, final ViewItem viewItem, int type, int position) {
                // RefreshAsyncTask wraps a GoodsModel in every item; a null model leaves the row
                // without text, image or listeners.
                final GoodsModel model = (GoodsModel) viewItem.getModel();
                if (model != null) {
                    // A fixed suffix is appended to the image address, which RefreshAsyncTask has
                    // already given a host prefix when needed.
                    holder.setImageFresco(R.id.fragment_goods_item_header, model.getFm_image() + "@640w_640h_100Q.jpg");
                    holder.setText(R.id.fragment_goods_item_name, model.getGoods_name());
                    holder.setText(R.id.fragment_goods_item_time, model.getCreated_time());
                    holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens the goods detail screen keyed by this row's goods id.
                            Bundle bundle = new Bundle();
                            bundle.putInt("goods_id", model.getGooods_id());
                            readyGo(GoodsInformationActivity.class, bundle);
                        }
                    });
                    // Long-press deletion exists only for the favorites endpoint; the
                    // browsing-step list gets click handling alone.
                    if (url.equals("member_favorites/getFavoritesList")) {
                        holder.getConvertView().setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                // The user is checked at press time, not bind time; returning
                                // false leaves the long press unconsumed.
                                final User user = UserDaoHelper.getInstance().getOnlineUser();
                                if (user == null) {
                                    showToast(mRecyclerView, "请登录");
                                    return false;
                                }
                                new MaterialDialog.Builder(mContext)
                                        .theme(Theme.LIGHT)
                                        .items(R.array.delete_array)
                                        .itemColorRes(R.color.translate_40)
                                        .itemsCallback(new MaterialDialog.ListCallback() {
                                            @Override
                                            public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                                // Only the first entry of delete_array sends a
                                                // request; any other choice sends nothing.
                                                if (which == 0) {
                                                    //删除个人收藏
                                                    HashMap<String, String> params = new HashMap<>();
                                                    params.put("goods_id", String.valueOf(model.getGooods_id()));
                                                    // Delete goes through member_favorites/addFavorite
                                                    // with just goods_id. A network error leaves the row
                                                    // in place and says the delete failed.
                                                    OkHttpClientManager.postAsyn(user.getToken(), "member_favorites/addFavorite", params, new OkHttpClientManager.ResultCallback<String>() {
                                                        @Override
                                                        public void onError(Request request, Exception e) {
                                                            showToast(mRecyclerView, "删除失败");
                                                        }

                                                        @Override
                                                        public void onResponse(String response) {
                                                            JSONObject obj = null;
                                                            try {
                                                                obj = new JSONObject(response);
                                                                // A code of 1 keeps the row and shows the server
                                                                // message; any other code, including a missing one
                                                                // read as 0, removes it.
                                                                if (obj.optInt("code") == 1) {
                                                                    //失败
                                                                    showToast(mRecyclerView, obj.optString("msg", "删除失败"));
                                                                } else {
                                                                    // Removes the ViewItem captured when this row was
                                                                    // bound, not whatever row now sits at the same
                                                                    // position.
                                                                    mAdapter.remove(viewItem);
                                                                    showToast(mRecyclerView, "删除成功!");
                                                                }
                                                            } catch (JSONException e) {
                                                                // An unparseable reply is only logged; no toast
                                                                // appears and the row stays.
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
                        });
                    }
                }
            }
        };
        // Lets scrolling to the end of the list call this fragment's loadMore.
        mAdapter.setLoadMoreCallback(this);

        // Waits one second before attaching the adapter and loading page one; the null check
        // covers a view unbound during the delay, while onRefresh runs either way.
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
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        // Refresh needs the online user's token; without one nothing is requested and the existing
        // rows stay.
        User user = UserDaoHelper.getInstance().getOnlineUser();
        if (user == null) {
            showToast(mRecyclerView, "请登录");
            return;
        }
        // Resetting curpage makes this request ask for page 1 (0 + 1), whatever page was loaded
        // before.
        curpage = 0;
        HashMap<String, String> params = new HashMap<>();
        params.put("curpage", String.valueOf(curpage + 1));
        params.put("pagesize", String.valueOf(everyCount));
        // Both endpoints receive fav_type=goods alongside the paging fields.
        params.put("fav_type", "goods");
        OkHttpClientManager.postAsyn(user.getToken(), url, params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                toLogI("onFailure==" + request);
                // A failed refresh unmarks completion; a list holding at most one item is emptied,
                // while a fuller list keeps its rows.
                if (mAdapter != null) {
                    mAdapter.setCompleted(false);
                    if (mAdapter.getDataList().size() <= 1)
                        mAdapter.replaceAll(new ArrayList());
                }
            }

            @Override
            public void onResponse(String responseString) {
                toLogI("onSuccess==" + responseString);

                JSONObject obj = null;
                try {
                    obj = new JSONObject(responseString);
                    // A code of 1 is a server-side failure whose msg is shown; the current rows
                    // are not touched.
                    if (obj.optInt("code") == 1) {
                        //失败
                        showToast(mRecyclerView, obj.optString("msg"));
                    } else {
                        JSONObject info = obj.optJSONObject("info");
                        // The server's page numbers replace the local ones, e.g. curpage 1 and
                        // pagecount 3 after the first of three pages.
                        curpage = info.optInt("curpage");
                        pagecount = info.optInt("pagecount");
                        // Set before the task starts, which keeps it for onPostExecute, so each
                        // response decides replace versus append for its own page.
                        isRefrsh = true;
                        // The step-list endpoint returns rows under gslist, every other url under
                        // favlist; a missing array reaches the task as null and becomes the
                        // no-data error.
                        new RefreshAsyncTask().execute(info.optJSONArray(url.equals("member_step/getGoodsStepList") ? "gslist" : "favlist"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // A body that is not valid JSON empties a list of at most one item, as the
                    // onError path does.
                    if (mAdapter != null && mAdapter.getDataList().size() <= 1)
                        mAdapter.replaceAll(new ArrayList());
                }
            }
        });

    }

    /**
     * 上拉加载更多
     */

    @Override
    public void loadMore(int position) {
        // Load-more also needs the online user; returning early sends nothing and leaves curpage
        // as it was.
        User user = UserDaoHelper.getInstance().getOnlineUser();
        if (user == null) {
            showToast(mRecyclerView, "请登录");
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        // Asks for the page after the last one the server reported: with curpage 2 this requests
        // page 3.
        params.put("curpage", String.valueOf(curpage + 1));
        params.put("pagesize", String.valueOf(everyCount));
        params.put("fav_type", "goods");
        OkHttpClientManager.postAsyn(user.getToken(), url, params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                toLogI("onFailure==" + request);
                // A failed page leaves curpage unchanged, so the next loadMore asks for the same
                // page again.
                if (mAdapter != null)
                    mAdapter.setCompleted(false);
            }

            @Override
            public void onResponse(String responseString) {
                JSONObject obj = null;
                try {
                    obj = new JSONObject(responseString);
                    if (obj.optInt("code") == 1) {
                        //失败
                        showToast(mRecyclerView, obj.optString("msg"));
                    } else {
                        JSONObject info = obj.optJSONObject("info");
                        // Cleared before the task is created, so the task snapshots false and
                        // appends instead of replacing.
                        isRefrsh = false;
                        curpage = info.optInt("curpage");
                        pagecount = info.optInt("pagecount");
                        new RefreshAsyncTask().execute(info.optJSONArray(url.equals("member_step/getGoodsStepList") ? "gslist" : "favlist"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Converts one page of JSON rows into ViewItems on a background thread, then updates the
     * adapter on the UI thread.
     */
    private class RefreshAsyncTask extends AsyncTask<JSONArray, Integer, ResultModel> {
        /** The flag as it stood when this task was started; a later response may change the fragment's. */
        private final boolean isRefrsh = CollectBabyFragment.this.isRefrsh;
        /**
         * Written in doInBackground and read in onPostExecute; AsyncTask makes the background
         * writes visible to the UI thread, so no extra synchronization is used.
         */
        private List<ViewItem> dataList;

        @Override
        protected ResultModel doInBackground(JSONArray... params) {
            ResultModel result = new ResultModel();
            JSONArray goodsArray = null;
            try {
                goodsArray = params[0];
                // A null array, from a missing or non-array key, fails the whole page with the
                // no-data message.
                if (goodsArray == null) {
                    result.setSuccess(false);
                    result.setError("没有数据");
                    return result;
                }
                result.setSuccess(true);
                dataList = new ArrayList<ViewItem>();
                JSONObject data;
                // Each element becomes a GoodsModel in a type-0 ViewItem; absent keys take the opt
                // defaults: 0 for ints, NaN for doubles, an empty string or the given fallback for
                // strings.
                for (int i = 0; i < goodsArray.length(); i++) {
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
                    // The server's member_id is stored as the model's user id; cityareaname
                    // becomes the address and created the creation time.
                    model.setUser_id(data.optInt("member_id"));
                    model.setProvince_id(data.optInt("province_id"));
                    model.setArea_id(data.optInt("area_id"));
                    model.setCity_id(data.optInt("city_id"));
                    String fm_image = data.optString("fm_image");
                    // Relative image paths get a fixed host prefix; values already starting with
                    // the plain HTTP scheme are kept as sent.
                    if (!fm_image.startsWith("http://")) {
                        fm_image = "http://imgs.shop.example/" + fm_image;
                    }
                    model.setFm_image(fm_image);
                    model.setLatitude(data.optDouble("latitude"));
                    model.setLongitude(data.optDouble("longitude"));
                    model.setCondition(data.optInt("condition"));
                    model.setAddress(data.optString("cityareaname"));
                    model.setCreated_time(data.optString("created", "created_time"));
                    model.setImages(data.optJSONArray("images"));
                    model.setRequestnum(data.optInt("requestnum"));
                    ViewItem item = new ViewItem(0, model);
                    dataList.add(item);
                }
            } catch (JSONException e) {
                // A JSONException discards every row parsed so far and reports a parse failure
                // instead of showing a partial page.
                e.printStackTrace();
                result.setSuccess(false);
                result.setError("数据解析失败");
                return result;
            }
            return result;
        }

        @Override
        protected void onPostExecute(ResultModel result) {
            super.onPostExecute(result);
            // On failure only the error toast appears; the adapter and its rows stay as they were.
            if (!result.isSuccess()) {
                showToast(mRecyclerView, result.getError());
            } else {
                if (mAdapter != null) {
                    // A refresh replaces all rows and unmarks completion, even when the server
                    // reports a single page.
                    if (isRefrsh) {
                        mAdapter.setCompleted(false);
                        mAdapter.replaceAll(dataList);
                    } else {
                        // Reads the fragment's current page numbers: with curpage 3 and pagecount
                        // 3 the adapter is marked complete before the last rows are appended.
                        if (curpage >= pagecount)
                            mAdapter.setCompleted(true);
                        mAdapter.addAll(dataList);
                    }
                }
            }
        }
    }
}
