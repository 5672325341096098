/*
 * Shows goods search results in a two-column staggered grid, with a search box in the toolbar and
 * three toggle-button dropdowns for address, category and sort order. Every filter and the search
 * text are written into the shared params map. onRefresh posts that map for page 1 and loadMore
 * posts it for the next page, and both hand the returned goodslist to RefreshAsyncTask, which
 * parses it off the main thread and then replaces or appends adapter rows. The first load waits on
 * location: the location listener fills province, city and area from a fix, or after a failure
 * refreshes without them. A new search restarts the activity through gotoSearch.
 */
package com.syrimex.hlstreet.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.ToggleButton;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.squareup.okhttp.Request;
import com.syrimex.hlstreet.BaseActivity;
import com.syrimex.hlstreet.BaseApplication;
import com.syrimex.hlstreet.R;
import com.syrimex.hlstreet.interfaces.OnAddressCLicklistener;
import com.syrimex.hlstreet.model.AreaModel;
import com.syrimex.hlstreet.model.CityModel;
import com.syrimex.hlstreet.model.GoodsModel;
import com.syrimex.hlstreet.model.LikeModel;
import com.syrimex.hlstreet.model.PrivanceModel;
import com.syrimex.hlstreet.model.ResultModel;
import com.syrimex.hlstreet.utils.DensityUtil;
import com.syrimex.hlstreet.utils.ImageUtil;
import com.syrimex.hlstreet.utils.OkHttpClientManager;
import com.syrimex.hlstreet.widget.SelectView;
import com.syrimex.hlstreet_library.divider.HorizontalDividerItemDecoration;
import com.syrimex.hlstreet_library.divider.VerticalDividerItemDecoration;
import com.syrimex.hlstreet_library.loadview.CustomItemAnimator;
import com.syrimex.hlstreet_library.loadview.ExtendedAdapter;
import com.syrimex.hlstreet_library.loadview.ExtendedRecyclerView;
import com.syrimex.hlstreet_library.loadview.RecyclerHolder;
import com.syrimex.hlstreet_library.loadview.ViewItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索结果
 */
public class ResultActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, ExtendedAdapter.OnLoadMore {

    /**
     * These are filled by ResultActivity$$ViewBinder.bind, which assigns them directly, so they
     * must stay non-private.
     */
    @Bind(R.id.result_bar)
    Toolbar mToolbar;
    @Bind(R.id.result_spinner_address)
    ToggleButton btn_address;
    @Bind(R.id.result_spinner_class)
    ToggleButton btn_class;
    @Bind(R.id.result_spinner_regex)
    ToggleButton btn_regex;
    @Bind(R.id.result_rcv)
    ExtendedRecyclerView mRecyclerView;

    /**
     * curpage and pagecount hold the page number and page count the server last returned.
     * everyCount is both the adapter's page size and the pagesize request parameter.
     */
    private int curpage = 0, pagecount = 0, everyCount = 20;
    private String keyword;
    /**
     * gc_id holds the category id from the launching bundle. nullCode (-1) means no category, and
     * it is also the code of every "all" entry in the dropdown models.
     */
    private int gc_id;
    private int nullCode = -1;
    private EditText search_et;
    private ExtendedAdapter mAdapter;
    /**
     * Key use: 0 and 1 hold the province and city positions last tapped, and 2 holds the area
     * position. Key 3 copies key 0 whenever a city is tapped. Key 4 takes the city position when a
     * city or area is committed. The dismiss listener scrolls to keys 3, 4 and 2, and a missing
     * key reads as 0, the first position.
     */
    SparseIntArray addressSparse = new SparseIntArray(5);
    /**
     * Key use: 0 holds the last tapped category position, 1 the last tapped child position, and 2
     * the category position copied when a child is tapped. The dismiss listener scrolls to keys 2
     * and 1.
     */
    SparseIntArray classSparse = new SparseIntArray(3);
    SelectView selectAddressView;
    /**
     * Code and position of the "latest" sort entry. The "nearest" entry uses zeroCode + 1, and the
     * sort listener compares the tapped position against this value.
     */
    private int zeroCode = 0;

    @Override
    protected void onNewIntent(Intent intent) {
        // Runs when an intent reaches an existing instance. This method itself only reloads
        // keyword and gc_id into the fields; the search box and params are not touched here.
        super.onNewIntent(intent);
        Bundle bundle;
        if ((bundle = intent.getExtras()) != null) {
            toLogI("onNewIntent==" + bundle);
            getBundleExtras(bundle);
        }
    }

    @Override
    protected void getBundleExtras(Bundle bundle) {
        super.getBundleExtras(bundle);
        // Missing extras fall back to an empty keyword and to nullCode, which later becomes an
        // empty gc_id, meaning no category filter.
        keyword = bundle.getString("keyword", "");
        gc_id = bundle.getInt("gc_id", nullCode);
        toLogI("getBundleExtras==" + bundle);
    }

    @Override
    protected boolean getDeLog() {
        return true;
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_result;
    }

    @Override
    protected void initView() {
        // The toolbar becomes the action bar, so a custom search view can replace its title.
        setSupportActionBar(mToolbar);

        final ActionBar actionBar = getSupportActionBar();

        // Without an action bar none of the setup below runs: no popups, no adapter and no
        // location request. Only the Snackbar in the else branch is shown.
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            final View barView = LayoutInflater.from(mContext).inflate(R.layout.result_search_parent, null);
            actionBar.setCustomView(barView);
            actionBar.setDisplayShowCustomEnabled(true);

            // The cast expects the ActionBar.LayoutParams that setCustomView gives the view. Width
            // is the screen width minus 16dp; for example, 1080 px at density 3 gives 1080 - 48 =
            // 1032 px.
            final ActionBar.LayoutParams lp = (ActionBar.LayoutParams) barView.getLayoutParams();
            lp.width = mScreenWidth - DensityUtil.dip2px(mContext, 16);
            lp.height = getResources().getDimensionPixelSize(R.dimen.common_48dp);
            lp.gravity = Gravity.CENTER;
            barView.setLayoutParams(lp);

            // Both buttons share the listener field: cancel goes back, and ok runs gotoSearch.
            ButterKnife.findById(barView, R.id.result_search_cancel).setOnClickListener(listener);
            ButterKnife.findById(barView, R.id.result_search_ok).setOnClickListener(listener);
            search_et = ButterKnife.findById(barView, R.id.result_search_et);
            search_et.setText(keyword);
            // The cursor is moved to the end of the prefilled keyword, and only when there is
            // text.
            if (!TextUtils.isEmpty(keyword))
                search_et.setSelection(keyword.length());

            // A ToggleButton shows textOn or textOff depending on its state. All three texts are
            // set so each label stays the same whether the button is checked or not.
            btn_address.setText("全国");
            btn_address.setTextOn("全国");
            btn_address.setTextOff("全国");
            btn_class.setText("全部分类");
            btn_class.setTextOn("全部分类");
            btn_class.setTextOff("全部分类");
            btn_regex.setText("最新");
            btn_regex.setTextOn("最新");
            btn_regex.setTextOff("最新");

            // Runs after the default labels are set, so a category matching gc_id can overwrite
            // btn_class's label inside initPopupWindow.
            initPopupWindow();

            // Two vertical columns. The two decorations add transparent 8dp gaps between rows and
            // between columns.
            mRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
            mRecyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(mContext).color(Color.TRANSPARENT).sizeResId(R.dimen.common_8dp).build());
            mRecyclerView.addItemDecoration(new VerticalDividerItemDecoration.Builder(mContext).color(Color.TRANSPARENT).sizeResId(R.dimen.common_8dp).build());
            // Pull-to-refresh calls onRefresh, which reloads page 1 with the current params.
            mRecyclerView.setRefreshListener(this);
            mRecyclerView.setItemAnimator(new CustomItemAnimator());
            mRecyclerView.setRefreshingColorResources(android.R.color.holo_orange_light, android.R.color.holo_blue_light, android.R.color.holo_green_light, android.R.color.holo_red_light);

            ArrayList<ViewItem> dataList = new ArrayList<>();
            // The adapter starts empty and is not attached to the recycler view here. The location
            // callbacks attach it with setProgressAdapter before the first refresh. convert binds
            // one result_item row from the GoodsModel held in each ViewItem.
            mAdapter = new ExtendedAdapter(everyCount, dataList, R.layout.result_item) {
                @Override
                public void convert(RecyclerHolder holder, ViewItem viewItem, int type, int position) {
                    // mDatas is the adapter's own row list. A row without a model is left unbound.
                    final GoodsModel model = (GoodsModel) mDatas.get(position).getModel();
                    if (model == null)
                        return;
                    final SimpleDraweeView item_iv = holder.getView(R.id.result_item_picture);
                    //给iv设置长宽等高
                    ViewGroup.LayoutParams params = item_iv.getLayoutParams();
                    // Cell side is the screen width minus 24dp of gaps, halved. For example, 1080
                    // px at density 3 gives (1080 - 72) / 2 = 504 px, so the image starts square.
                    params.height = params.width = (ResultActivity.this.mScreenWidth - DensityUtil.dip2px(ResultActivity.this.mContext, 24)) / 2;
                    String fm_image = model.getFm_image();
                    // The picture name is split on "_". The first six characters of the third part
                    // are read as a width/height ratio, and height = width / ratio. For example, a
                    // ratio of 1.5000 with a width of 504 gives a height of 336. If the number
                    // does not parse, or the part is shorter than six characters, the image
                    // stays square.
                    if (!TextUtils.isEmpty(fm_image) && fm_image.contains("_")) {
                        String[] split = fm_image.split("_");
                        if (split.length >= 3) {
                            try {
                                double bi = Double.parseDouble(split[2].substring(0, 6));
                                params.height = (int) (params.width / bi);
                            } catch (NumberFormatException | StringIndexOutOfBoundsException ex) {
                            }
                        }
                    }
                    // Setting the params again makes the view lay out with the height computed
                    // above.
                    item_iv.setLayoutParams(params);

                    ImageUtil.setSimpleDraweeView(item_iv, fm_image + "@640w_640h_100Q.jpg");
                    holder.setText(R.id.result_item_new, model.getCondition());
                    holder.setText(R.id.result_item_name, model.getGoods_name());
                    holder.setText(R.id.result_item_address, model.getAddress());
                    holder.setText(R.id.result_item_time, model.getCreated_time());
                    holder.setText(R.id.result_item_like, model.getRequestnum());
                    // model is captured per bind, so a recycled view gets a new listener for its
                    // current item. A tap opens GoodsInformationActivity with that item's
                    // goods_id.
                    holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("goods_id", model.getGooods_id());
                            readyGo(GoodsInformationActivity.class, bundle);
                        }
                    });
                }
            };
            mAdapter.setLoadMoreCallback(this);

            setViewFocusable(mToolbar);
            hideSoftKeyboard();
            search_et.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Every edit copies the box's text into params. A pull-to-refresh or load-more
                    // after typing therefore searches the edited text, even before search is
                    // pressed.
                    params.put("keywords", s.toString());
                }
            });
            search_et.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Only the key-up of Enter starts a search, and returning true consumes it.
                    // Other keys, and the Enter key-down, return false and reach the EditText as
                    // usual.
                    if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER) {
                        gotoSearch();
                        return true;
                    }
                    return false;
                }
            });

            // Location is requested before params are filled. The first results request is made
            // only from the location listener or its delayed fallback.
            initLocation();
            params.put("keywords", keyword);
            // nullCode becomes an empty gc_id. lng and lat stay empty until the "nearest" sort is
            // chosen. Province, city and area stay empty until a fix or a dropdown choice fills
            // them.
            params.put("gc_id", gc_id == nullCode ? "" : String.valueOf(gc_id));
            params.put("city_name", "");
            params.put("area_name", "");
            params.put("province_name", "");
            params.put("lng", "");
            params.put("lat", "");
            // The page size sent to the server equals the adapter's everyCount.
            params.put("pagesize", String.valueOf(everyCount));

        } else {
            // Without an action bar the screen shows only this error; no search is ever made.
            Snackbar.make(mToolbar, getResources().getString(R.string.activity_error), Snackbar.LENGTH_SHORT).show();
        }
    }

    /**
     * This is created in initLocation, then removed, destroyed and set to null in onPause, and made
     * again in onResume until the first complete address. The null checks guard calls made after
     * that.
     */
    private LocationManagerProxy mLocationManagerProxy;

    /**
     * Builds the address, category and sort dropdowns as PopupWindows over SelectView, each opened
     * by its toggle button. The lists are built here: for addresses and categories, an "all" entry
     * sits at position 0 of every level.
     */
    private void initPopupWindow() {
        /******************************地址******************************/
        final int privanceCount = BaseApplication.privanceList.size();
        // Position 0 is a selected nationwide entry with one nationwide city and no areas. The
        // province at index i of BaseApplication.privanceList therefore sits at position i + 1.
        ArrayList<PrivanceModel> localPrivanceList = new ArrayList<>();

        PrivanceModel localprivanceModel = new PrivanceModel();
        localprivanceModel.setIsSelected(true);
        localprivanceModel.setPrivanceCode(nullCode);
        localprivanceModel.setPrivanceName("全国");

        ArrayList<CityModel> localCitys = new ArrayList<>();
        CityModel localCityModel = new CityModel();
        ArrayList<AreaModel> localarea = new ArrayList<>();
        localCityModel.setIsSelected(true);
        localCityModel.setCityCode(nullCode);
        localCityModel.setCityName("全国");
        localCityModel.setAreaList(localarea);
        localCitys.add(localCityModel);
        localprivanceModel.setCityList(localCitys);
        localPrivanceList.add(localprivanceModel);

        for (int i = 0; i < privanceCount; i++) {
            final PrivanceModel privanceModel = BaseApplication.privanceList.get(i);
            final PrivanceModel newPrivanceModel = new PrivanceModel();
            newPrivanceModel.setIsSelected(false);
            // Codes are list indexes, not ids: province i gets code i, city j gets code j, and
            // area k gets code k. The location listener adds 1 to a code to skip the leading "all"
            // entry and get the position.
            newPrivanceModel.setPrivanceCode(i);
            newPrivanceModel.setPrivanceName(privanceModel.getPrivanceName());

            final ArrayList<CityModel> cityList = new ArrayList<>();

            // Position 0 of each province's cities is an "all of province" entry with code
            // nullCode and no areas. Committing it sends an empty city_name.
            CityModel model = new CityModel();
            ArrayList<AreaModel> area = new ArrayList<>();
            model.setIsSelected(false);
            model.setCityCode(nullCode);
            model.setCityName("全" + privanceModel.getPrivanceName());
            model.setAreaList(area);
            cityList.add(model);

            final ArrayList<CityModel> privanceModelList = privanceModel.getCityList();
            if (privanceModelList != null && !privanceModelList.isEmpty()) {
                final int cityCount = privanceModelList.size();
                for (int j = 0; j < cityCount; j++) {
                    final CityModel cityModel = privanceModelList.get(j);
                    final CityModel newCityModel = new CityModel();

                    final ArrayList<AreaModel> areas = new ArrayList<>();
                    // Position 0 of each city's areas is an "all of city" entry with code
                    // nullCode. Picking it sends an empty area_name.
                    AreaModel areaModel = new AreaModel();
                    areaModel.setIsSelected(false);
                    areaModel.setAreaCode(nullCode);
                    areaModel.setAreaName("全" + cityModel.getCityName());
                    areas.add(areaModel);
                    final ArrayList<AreaModel> areaList = cityModel.getAreaList();
                    if (areaList != null && !areaList.isEmpty()) {
                        final int areaCount = areaList.size();
                        for (int k = 0; k < areaCount; k++) {
                            AreaModel kareaModel = new AreaModel();
                            kareaModel.setIsSelected(false);
                            kareaModel.setAreaCode(k);
                            kareaModel.setAreaName(areaList.get(k).getAreaName());
                            areas.add(kareaModel);
                        }
                        // Both branches build the same city. A city without areas still gets the
                        // list holding only its "all" entry.
                        newCityModel.setIsSelected(false);
                        newCityModel.setCityCode(j);
                        newCityModel.setCityName(cityModel.getCityName());
                        newCityModel.setAreaList(areas);
                        cityList.add(newCityModel);
                    } else {
                        newCityModel.setIsSelected(false);
                        newCityModel.setCityCode(j);
                        newCityModel.setCityName(cityModel.getCityName());
                        newCityModel.setAreaList(areas);
                        cityList.add(newCityModel);
                    }

                }
                newPrivanceModel.setCityList(cityList);
                localPrivanceList.add(newPrivanceModel);
            } else {
                // A province without cities keeps only its "all of province" entry.
                newPrivanceModel.setCityList(cityList);
                localPrivanceList.add(newPrivanceModel);
            }
        }

        selectAddressView = new SelectView(mContext);
        // The popup is 2/5 of the screen tall; for example, 1920 px gives 768 px. It is not
        // focusable, and with a background and outside touch enabled, a tap outside closes it and
        // runs the dismiss listener.
        final PopupWindow addressWindow = new PopupWindow(selectAddressView, ActionBar.LayoutParams.MATCH_PARENT, mScreenHeight * 2 / 5);
        addressWindow.setFocusable(false);
        addressWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#7f000000")));//设置背景
        addressWindow.setOutsideTouchable(true);//设置非popupWindow区域可触摸
        selectAddressView.setAdapter(localPrivanceList);
        selectAddressView.setLicklistener(new OnAddressCLicklistener() {
            // These keep the last tapped province and city names across callbacks, empty for an
            // "all" entry. getCity and getArea receive only their own level's model.
            String msg_privance;
            String msg_city;

            @Override
            public void getPrivance(PrivanceModel privanceModel, boolean isNext, int postion) {
                // SparseIntArray.append replaces an existing key, so here it acts like put.
                addressSparse.append(0, postion);
                msg_privance = privanceModel.getPrivanceCode() == nullCode ? "" : privanceModel.getPrivanceName();
            }

            @Override
            public void getCity(CityModel cityModel, boolean isNext, int postion) {
                addressSparse.append(1, postion);
                addressSparse.append(3, addressSparse.get(0));
                msg_city = cityModel.getCityCode() == nullCode ? "" : cityModel.getCityName();
                // When isNext is false, the city tap commits the choice. The area position is
                // reset to 0, the city position is saved as key 4, the province and city filters
                // are set with an empty area, and page 1 reloads.
                if (!isNext) {
                    addressSparse.append(2, 0);
                    addressSparse.append(4, postion);
                    params.put("province_name", msg_privance);
                    params.put("city_name", cityModel.getCityCode() == nullCode ? "" : cityModel.getCityName());
                    params.put("area_name", "");
                    onRefresh();
                    if (addressWindow.isShowing())
                        addressWindow.dismiss();
                    // The label takes the committed city's name, which for an "all" entry is the
                    // "all of province" text.
                    btn_address.setChecked(false);
                    btn_address.setTextOff(cityModel.getCityName());
                    btn_address.setTextOn(cityModel.getCityName());
                    btn_address.setText(cityModel.getCityName());
                }
            }

            @Override
            public void getArea(AreaModel areaModel, int postion) {
                // An area tap always commits. The city position is copied to key 4, and the
                // province and city names from the earlier taps go into params with the area.
                addressSparse.append(2, postion);
                addressSparse.append(4, addressSparse.get(1));
                params.put("province_name", msg_privance);
                params.put("city_name", msg_city);
                params.put("area_name", areaModel.getAreaCode() == nullCode ? "" : areaModel.getAreaName());
                onRefresh();
                if (addressWindow.isShowing())
                    addressWindow.dismiss();
                btn_address.setChecked(false);
                btn_address.setTextOff(areaModel.getAreaName());
                btn_address.setTextOn(areaModel.getAreaName());
                btn_address.setText(areaModel.getAreaName());
            }
        });
        addressWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Every close scrolls the selector back to the committed province, city and area.
                // Taps that were not committed are not shown the next time the popup opens.
                selectAddressView.scrollToPositionWhich(addressSparse.get(3), addressSparse.get(4), addressSparse.get(2));
                btn_address.setChecked(false);
            }
        });

        /******************************分类******************************/
        final ArrayList<PrivanceModel> localPrivanceList_Class = new ArrayList<>();
        // Each top-level category in likeMap's iteration order becomes a first-level entry coded
        // by its id. Its children become second-level entries coded by their own ids, with an "all
        // of category" entry coded nullCode inserted first.
        for (Map.Entry<LikeModel, ArrayList<LikeModel>> map : BaseApplication.likeMap.entrySet()) {
            final PrivanceModel localprivanceModel_class = new PrivanceModel();
            // The category whose id equals gc_id starts selected and labels btn_class. Its "all"
            // child copies that selected state.
            if (gc_id != nullCode && map.getKey().getId() == gc_id) {
                localprivanceModel_class.setIsSelected(true);
                btn_class.setText(map.getKey().getName());
                btn_class.setTextOn(map.getKey().getName());
                btn_class.setTextOff(map.getKey().getName());
            } else
                localprivanceModel_class.setIsSelected(false);
            localprivanceModel_class.setPrivanceName(map.getKey().getName());
            localprivanceModel_class.setPrivanceCode(map.getKey().getId());

            final ArrayList<CityModel> localCitys_Calss = new ArrayList<>();
            for (LikeModel likeModel : map.getValue()) {
                final CityModel localCityModel_Calss = new CityModel();
                localCityModel_Calss.setIsSelected(false);
                localCityModel_Calss.setCityCode(likeModel.getId());
                localCityModel_Calss.setCityName(likeModel.getName());
                localCitys_Calss.add(localCityModel_Calss);
            }
            CityModel localCityModel_Calss_All = new CityModel();
            localCityModel_Calss_All.setIsSelected(localprivanceModel_class.isSelected());
            localCityModel_Calss_All.setCityCode(nullCode);
            localCityModel_Calss_All.setCityName("全部" + localprivanceModel_class.getPrivanceName());
            localCitys_Calss.add(0, localCityModel_Calss_All);
            localprivanceModel_class.setCityList(localCitys_Calss);
            localPrivanceList_Class.add(localprivanceModel_class);
        }
        PrivanceModel localprivanceModel_class_totle = new PrivanceModel();
        // A leading "all categories" entry is inserted at position 0, selected only when no gc_id
        // was given. This shifts every category one place down.
        localprivanceModel_class_totle.setIsSelected(gc_id == nullCode);
        localprivanceModel_class_totle.setPrivanceName("全部分类");
        localprivanceModel_class_totle.setPrivanceCode(nullCode);
        ArrayList<CityModel> localcitys_class_totle = new ArrayList<>();
        CityModel localCityModel_class_totle = new CityModel();
        localCityModel_class_totle.setIsSelected(gc_id == nullCode);
        localCityModel_class_totle.setCityCode(nullCode);
        localCityModel_class_totle.setCityName("全部分类");
        localcitys_class_totle.add(localCityModel_class_totle);
        localprivanceModel_class_totle.setCityList(localcitys_class_totle);
        localPrivanceList_Class.add(0, localprivanceModel_class_totle);

        final SelectView selectClassView = new SelectView(mContext);
        final PopupWindow window = new PopupWindow(selectClassView, ActionBar.LayoutParams.MATCH_PARENT, mScreenHeight * 2 / 5);
        window.setFocusable(false);
        window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#7f000000")));//设置背景
        window.setOutsideTouchable(true);//设置非popupWindow区域可触摸
        selectClassView.setAdapter(localPrivanceList_Class);
        selectClassView.setLicklistener(new OnAddressCLicklistener() {
            // Keeps the last tapped category id, or empty for "all categories", so that a child
            // "all" entry can send its parent's id.
            String code = "";

            @Override
            public void getPrivance(PrivanceModel privanceModel, boolean isNext, int postion) {
                classSparse.put(0, postion);
                code = privanceModel.getPrivanceCode() == nullCode ? "" : String.valueOf(privanceModel.getPrivanceCode());
            }

            @Override
            public void getCity(CityModel cityModel, boolean isNext, int postion) {
                classSparse.put(1, postion);
                classSparse.put(2, classSparse.get(0));
                if (!isNext) {
                    // An "all" child sends the parent id kept in code; any other child sends its
                    // own id. For example, tapping category 3 and then its "all" entry sends gc_id
                    // "3", and page 1 reloads.
                    params.put("gc_id", cityModel.getCityCode() == nullCode ? code : String.valueOf(cityModel.getCityCode()));
                    onRefresh();
                    if (window.isShowing())
                        window.dismiss();
                    btn_class.setChecked(false);
                    btn_class.setTextOff(cityModel.getCityName());
                    btn_class.setTextOn(cityModel.getCityName());
                    btn_class.setText(cityModel.getCityName());
                }
            }

            @Override
            public void getArea(AreaModel areaModel, int postion) {
            }
        });
        if (gc_id != nullCode) {
            // likeMap keeps the categories in id order 1, 2, ... after the leading "all
            // categories" entry, so the id is also the position. The category with its "all" child
            // is the committed choice.
            selectClassView.scrollToPositionWhich(gc_id, 0, 0);
            classSparse.put(0, gc_id);
            classSparse.put(1, 0);
            classSparse.put(2, gc_id);
        } else {
            // Without a category, position 0 ("all categories") is both the tapped and the
            // committed choice.
            classSparse.put(0, 0);
            classSparse.put(1, 0);
            classSparse.put(2, 0);
        }
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Closing scrolls back to the committed category and child, so uncommitted taps
                // are dropped.
                selectClassView.scrollToPositionWhich(classSparse.get(2), classSparse.get(1), 0);
                btn_class.setChecked(false);
            }
        });

        /******************************排序******************************/
        final ArrayList<PrivanceModel> localPrivanceList_Regex = new ArrayList<>();
        // The sort list has two first-level entries and no lower levels. Their codes equal their
        // positions: 0 is "latest" and 1 is "nearest".
        PrivanceModel privanceModel_regex = new PrivanceModel();
        privanceModel_regex.setIsSelected(true);
        privanceModel_regex.setPrivanceName("最近更新");
        privanceModel_regex.setPrivanceCode(zeroCode);
        localPrivanceList_Regex.add(privanceModel_regex);
        PrivanceModel privanceModel_regex_near = new PrivanceModel();
        privanceModel_regex_near.setIsSelected(false);
        privanceModel_regex_near.setPrivanceName("离我最近");
        privanceModel_regex_near.setPrivanceCode(zeroCode + 1);
        localPrivanceList_Regex.add(privanceModel_regex_near);

        final SelectView selectRegexView = new SelectView(mContext);
        // The sort popup is 1/6 of the screen tall, since it holds only two entries.
        final PopupWindow regexWindow = new PopupWindow(selectRegexView, ActionBar.LayoutParams.MATCH_PARENT, mScreenHeight / 6);
        regexWindow.setFocusable(false);
        regexWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#7f000000")));//设置背景
        regexWindow.setOutsideTouchable(true);//设置非popupWindow区域可触摸
        selectRegexView.setAdapter(localPrivanceList_Regex);
        selectRegexView.setLicklistener(new OnAddressCLicklistener() {
            @Override
            public void getPrivance(PrivanceModel privanceModel, boolean isNext, int postion) {
                // The choice is made by position. zeroCode clears lng and lat; any other position
                // sends the coordinates from the last fix, which are still empty if no fix has
                // arrived.
                if (postion == zeroCode) {
                    params.put("lng", "");
                    params.put("lat", "");
                } else {
                    params.put("lng", msg_longitude);
                    params.put("lat", msg_latitude);
                }
                // Page 1 reloads on every sort tap, before the isNext check. Closing and
                // relabeling happen only when isNext is false.
                onRefresh();
                if (!isNext) {
                    if (regexWindow.isShowing())
                        regexWindow.dismiss();
                    btn_regex.setChecked(false);
                    btn_regex.setTextOff(privanceModel.getPrivanceName());
                    btn_regex.setTextOn(privanceModel.getPrivanceName());
                    btn_regex.setText(privanceModel.getPrivanceName());
                }
            }

            @Override
            public void getCity(CityModel cityModel, boolean isNext, int postion) {
                // The sort entries have no city or area lists. These two callbacks change no
                // params and never reload; they only close the popup and relabel the button.
                if (!isNext) {
                    if (regexWindow.isShowing())
                        regexWindow.dismiss();
                    btn_regex.setChecked(false);
                    btn_regex.setTextOff(cityModel.getCityName());
                    btn_regex.setTextOn(cityModel.getCityName());
                    btn_regex.setText(cityModel.getCityName());
                }
            }

            @Override
            public void getArea(AreaModel areaModel, int postion) {
                if (regexWindow.isShowing())
                    regexWindow.dismiss();
                btn_regex.setChecked(false);
                btn_regex.setTextOff(areaModel.getAreaName());
                btn_regex.setTextOn(areaModel.getAreaName());
                btn_regex.setText(areaModel.getAreaName());
            }
        });
        regexWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // This only unchecks the button. The sort selector keeps no committed position to
                // scroll back to.
                btn_regex.setChecked(false);
            }
        });

        // Checking one button unchecks the other two, whose listeners close their own popups. This
        // popup then opens below the button. Unchecking, including by a popup's dismiss listener,
        // closes it.
        btn_address.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    btn_class.setChecked(false);
                    btn_regex.setChecked(false);
                    addressWindow.showAsDropDown(btn_address);
                } else
                    addressWindow.dismiss();
            }
        });
        btn_class.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    btn_address.setChecked(false);
                    btn_regex.setChecked(false);
                    window.showAsDropDown(btn_class);
                } else
                    window.dismiss();
            }
        });
        btn_regex.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    btn_address.setChecked(false);
                    btn_class.setChecked(false);
                    regexWindow.showAsDropDown(btn_regex);
                } else
                    regexWindow.dismiss();
            }
        });
    }

    /**
     * Shared by the cancel and ok views of the custom action bar and dispatched by view id. Other
     * ids do nothing.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.result_search_cancel:
                    onBackPressed();
                    break;
                case R.id.result_search_ok:
                    gotoSearch();
                    break;
            }
        }
    };
    /**
     * Request body shared by onRefresh and loadMore. It is created with the instance, so it exists
     * before initView fills it. Each filter callback writes its keys here before reloading.
     */
    HashMap<String, String> params = new HashMap<>();

    @Override
    public void onRefresh() {
        // The local page is reset and page 1 is requested (curpage + 1 = 1). The server's curpage
        // replaces the local value when the response arrives.
        curpage = 0;
        params.put("curpage", String.valueOf(curpage + 1));
        toLogI(params.toString());
        OkHttpClientManager.postAsyn("goods/getGoodsList", params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onAfter() {
                super.onAfter();
                // The refresh spinner stops after either outcome. The null check covers a callback
                // that arrives after the view field was cleared.
                if (mRecyclerView != null)
                    mRecyclerView.getSwipeToRefresh().setRefreshing(false);
            }

            @Override
            public void onError(Request request, Exception e) {
                toLogI("onFailure==" + request);
                showToast(mRecyclerView, "加载失败");
                if (mAdapter != null) {
                    mAdapter.setCompleted(false);
                    // On a failed refresh, a list of at most one row is replaced by an empty list;
                    // longer lists are kept.
                    if (mAdapter.getDataList().size() <= 1) {
                        mAdapter.replaceAll(new ArrayList<ViewItem>());
                    }
                }
            }

            @Override
            public void onResponse(String response) {
                toLogI("onSuccess==" + response);
                try {
                    final JSONObject obj = new JSONObject(response);
                    // A code of 1 is shown as a server message. Any other code is read as success,
                    // and info supplies the page counters and goodslist.
                    if (obj.optInt("code") == 1) {
                        showToast(mRecyclerView, "" + obj.optString("msg"));
                    } else {
                        JSONObject info = obj.optJSONObject("info");
                        curpage = info.optInt("curpage");
                        pagecount = info.optInt("pagecount");
                        // true makes RefreshAsyncTask replace the rows instead of appending them.
                        isRefrsh = true;
                        new RefreshAsyncTask().execute(info.optJSONArray("goodslist"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void loadMore(int startpostion) {
        // Requests the page after the last one the server reported; for example, curpage 2 asks
        // for page 3.
        params.put("curpage", String.valueOf(curpage + 1));
        OkHttpClientManager.postAsyn("goods/getGoodsList", params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                toLogI("onFailure==" + request);
                showToast(mRecyclerView, "加载失败");
                if (mAdapter != null)
                    mAdapter.setCompleted(false);
            }

            @Override
            public void onResponse(String response) {
                try {
                    final JSONObject obj = new JSONObject(response);
                    if (obj.optInt("code") == 1) {
                        showToast(mRecyclerView, "" + obj.optString("msg"));
                    } else {
                        JSONObject info = obj.optJSONObject("info");
                        // false makes RefreshAsyncTask append. curpage and pagecount are updated
                        // before the task runs, so onPostExecute compares the new values.
                        isRefrsh = false;
                        curpage = info.optInt("curpage");
                        pagecount = info.optInt("pagecount");
                        new RefreshAsyncTask().execute(info.optJSONArray("goodslist"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Read in RefreshAsyncTask.onPostExecute to choose between replace (true) and append (false).
     * Each successful response sets it just before starting its task.
     */
    private boolean isRefrsh = true;

    /**
     * Parses a goodslist array into ViewItem rows (type 0, each holding a GoodsModel) on a
     * background thread. onPostExecute then updates the adapter on the main thread.
     */
    private class RefreshAsyncTask extends AsyncTask<JSONArray, Integer, ResultModel> {
        /**
         * Written in doInBackground and read in onPostExecute. AsyncTask runs those two calls in
         * that order.
         */
        private List<ViewItem> dataList;

        @Override
        protected ResultModel doInBackground(JSONArray... params) {
            ResultModel model = new ResultModel();
            dataList = new ArrayList<>();
            try {
                // No argument is a failure. A null array (goodslist absent) counts as success with
                // no rows, because dataList is still empty at that point.
                if (params.length == 0) {
                    model.setSuccess(false);
                } else {
                    JSONArray listArray = params[0];
                    if (listArray == null) {
                        model.setSuccess(dataList.isEmpty());
                    } else {
                        model.setSuccess(true);
                        for (int i = 0; i < listArray.length(); i++) {
                            JSONObject obj = (JSONObject) listArray.get(i);

                            GoodsModel goodsModel = new GoodsModel();
                            // Missing fields take the opt defaults: 0 for ints, an empty string
                            // for strings, and NaN for the coordinates.
                            goodsModel.setGooods_id(obj.optInt("goods_id"));
                            goodsModel.setGoods_name(obj.optString("goods_name"));
                            goodsModel.setGooods_class_id(obj.optInt("goods_class_id"));
                            goodsModel.setGc_id_1(obj.optInt("gc_id_1"));
                            goodsModel.setGc_id_2(obj.optInt("gc_id_2"));
                            goodsModel.setGoods_description(obj.optString("goods_description"));
                            goodsModel.setUser_id(obj.optInt("member_id"));
                            goodsModel.setProvince_id(obj.optInt("province_id"));
                            goodsModel.setArea_id(obj.optInt("area_id"));
                            goodsModel.setCity_id(obj.optInt("city_id"));
                            goodsModel.setFm_image(obj.optString("fm_image"));
                            goodsModel.setLatitude(obj.optDouble("latitude"));
                            goodsModel.setLongitude(obj.optDouble("longitude"));
                            goodsModel.setCondition(obj.optInt("condition"));
                            goodsModel.setAddress(obj.optString("cityareaname"));
                            // If created is absent, the literal "time" is used as the date text.
                            goodsModel.setCreated_time(obj.optString("created", "time"));
                            goodsModel.setOwner(obj.optJSONObject("owner"));
                            goodsModel.setImages(obj.optJSONArray("images"));
                            goodsModel.setRequestnum(obj.optInt("requestnum"));
                            dataList.add(new ViewItem(0, goodsModel));
                        }
                    }
                }
            } catch (JSONException e) {
                // A parse error marks the result as failed with an error message. Rows parsed
                // before the error stay in dataList.
                e.printStackTrace();
                model.setSuccess(false);
                model.setError("数据解析失败");
            }
            return model;
        }

        @Override
        protected void onPostExecute(ResultModel resultModel) {
            super.onPostExecute(resultModel);
            // On failure, a refresh stops the spinner and shows whatever rows were parsed. A
            // failed load-more leaves the list unchanged.
            if (!resultModel.isSuccess()) {
                if (isRefrsh) {
                    mRecyclerView.getSwipeToRefresh().setRefreshing(false);
                    mAdapter.replaceAll(dataList);
                }
            } else if (mAdapter != null) {
                if (isRefrsh) {
                    mAdapter.setCompleted(false);
                    mAdapter.replaceAll(dataList);
                } else {
                    // For load-more, once curpage reaches pagecount the adapter is marked
                    // completed (for example, page 5 of 5). An empty page before the last shows a
                    // failure toast. Rows are appended in both cases.
                    if (curpage >= pagecount)
                        mAdapter.setCompleted(true);
                    else if (dataList.isEmpty())
                        showToast(mRecyclerView, "加载失败");
                    mAdapter.addAll(dataList);
                }
            }
        }
    }

    /**
     * Restarts this activity with its own intent, now carrying the typed keyword and no category.
     * It finishes first and turns animations off, so the new instance replaces this one without a
     * transition.
     */
    private void gotoSearch() {
        hideSoftKeyboard();
        Intent intent = getIntent();
        Bundle bundle = new Bundle();
        bundle.putString("keyword", search_et.getText().toString());
        bundle.putInt("gc_id", nullCode);
        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        finish();
        overridePendingTransition(0, 0);
        startActivity(intent);
    }


    /**
     * The last fix as strings, empty until the first successful fix. The "nearest" sort sends them
     * as lng and lat.
     */
    private String msg_latitude = "";
    private String msg_longitude = "";

    /**
     * Asks the AMap proxy for "lbs" updates every 60 000 ms or every 15 m of movement, delivered
     * to aMapLocationListener, then turns GPS off.
     */
    private void initLocation() {
        mLocationManagerProxy = LocationManagerProxy.getInstance(mContext);
        mLocationManagerProxy.requestLocationData("lbs", 60 * 1000, 15, aMapLocationListener);
        mLocationManagerProxy.setGpsEnable(false);
    }

    /**
     * The fallback refresh, which loads results without a location filter, is scheduled only for
     * the first failed fix.
     */
    private boolean isFirstFailed = true;
    /** Set by the first complete address; until then onResume asks again for what onPause stopped. */
    private boolean isLocated = false;
    private AMapLocationListener aMapLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation location) {
            // A fix counts only when its error code is 0. The coordinates are stored even when the
            // address turns out to be incomplete.
            if (location != null && location.getAMapException().getErrorCode() == 0) {
                String msg_province = location.getProvince();
                String msg_city = location.getCity();
                String msg_area = location.getDistrict();
                msg_latitude = String.valueOf(location.getLatitude());
                msg_longitude = String.valueOf(location.getLongitude());
                // If the province, city or district is missing, every such fix shows a toast, but
                // only the first schedules a refresh 1 s later with the location filters left
                // empty.
                if (TextUtils.isEmpty(msg_province) || TextUtils.isEmpty(msg_city) || TextUtils.isEmpty(msg_area)) {
                    showToast(mToolbar, "定位失败");
                    if (isFirstFailed) {
                        isFirstFailed = false;
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The delayed refresh attaches the adapter first, because initView
                                // did not put it on the recycler view.
                                if (mRecyclerView != null)
                                    mRecyclerView.setProgressAdapter(mAdapter);
                                onRefresh();
                            }
                        }, 1000);
                    }
                } else {
                    // A complete address becomes the filter, and updates stop. This branch
                    // therefore runs once per proxy.
                    params.put("province_name", msg_province);
                    params.put("city_name", msg_city);
                    params.put("area_name", msg_area);
                    if (mLocationManagerProxy != null) {
                        mLocationManagerProxy.removeUpdates(aMapLocationListener);
                    }
                    isLocated = true;

                    // The fix is matched by prefix against the dropdown names, so a full province
                    // or city name matches a shorter listed name it starts with. On a match, the
                    // button shows that city, the selector scrolls to it, and page 1 loads.
                    ArrayList<PrivanceModel> privanceList = selectAddressView.getPrivanceList();
                    boolean isOk = false;
                    PrivanceModel privanceModel;
                    CityModel cityModel;
                    for (Iterator<PrivanceModel> iter1 = privanceList.iterator(); iter1.hasNext(); ) {
                        privanceModel = iter1.next();
                        if (msg_province.startsWith(privanceModel.getPrivanceName())) {
                            ArrayList<CityModel> cityList = privanceModel.getCityList();
                            for (Iterator<CityModel> iter2 = cityList.iterator(); iter2.hasNext(); ) {
                                cityModel = iter2.next();
                                if (msg_city.startsWith(cityModel.getCityName())) {
                                    if (mRecyclerView != null)
                                        mRecyclerView.setProgressAdapter(mAdapter);
                                    btn_address.setChecked(false);
                                    btn_address.setTextOff(cityModel.getCityName());
                                    btn_address.setTextOn(cityModel.getCityName());
                                    btn_address.setText(cityModel.getCityName());
                                    // Codes are list indexes and each level has its "all" entry at
                                    // position 0, so code + 1 is the position. For example, the
                                    // third listed province (code 2) is at position 3.
                                    selectAddressView.scrollToPositionWhich(privanceModel.getPrivanceCode() + 1, cityModel.getCityCode() + 1, 0);
                                    // Committed as a picked city is, so closing the dropdown keeps it.
                                    addressSparse.append(3, privanceModel.getPrivanceCode() + 1);
                                    addressSparse.append(4, cityModel.getCityCode() + 1);
                                    onRefresh();
                                    isOk = true;
                                }
                            }
                        }
                    }
                    // If no province and city pair matched, results load 1 s later with the full
                    // address already placed in params above.
                    if (!isOk) {
                        showToast(mToolbar, "定位失败");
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


            } else {
                // A null fix or a non-zero error code gives one toast and one fallback refresh for
                // the first failure only. Later failures only log.
                toLogE("定位失败了でし");
                if (isFirstFailed) {
                    showToast(mToolbar, "定位失败");
                    isFirstFailed = false;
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
        }

        // Only the AMapLocation overload above handles fixes. This overload and the provider
        // callbacks below do nothing.
        @Override
        public void onLocationChanged(Location location) {
        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {
        }

        @Override
        public void onProviderEnabled(String s) {
        }

        @Override
        public void onProviderDisabled(String s) {
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // A pause before the first complete address stopped the updates that the first load waits
        // for; they start again here.
        if (mLocationManagerProxy == null && !isLocated)
            initLocation();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops updates and releases the proxy. It is set to null so the listener and later pauses
        // skip it, and so onResume knows to ask again.
        if (mLocationManagerProxy != null) {
            mLocationManagerProxy.removeUpdates(aMapLocationListener);
            mLocationManagerProxy.destroy();
        }
        mLocationManagerProxy = null;
    }
}
