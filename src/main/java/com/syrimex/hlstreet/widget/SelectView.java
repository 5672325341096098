/*
 * Shows a three-column cascading picker of provinces, their cities and those cities' areas, each
 * column a RecyclerView filled by an inner adapter over the model lists. setAdapter stores the
 * province list and fills the columns from the first province and its first city, while
 * scrollToPositionWhich does the same for given indexes. Selection lives in each model's
 * isSelected flag: a click or jump clears it on every sibling, sets it on the chosen item,
 * rebuilds the next column from that item's children, hides empty columns and reports to the
 * listener. scrollToPositionWhich does nothing before setAdapter.
 */
package com.syrimex.hlstreet.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.syrimex.hlstreet.R;
import com.syrimex.hlstreet.interfaces.OnAddressCLicklistener;
import com.syrimex.hlstreet.model.AreaModel;
import com.syrimex.hlstreet.model.CityModel;
import com.syrimex.hlstreet.model.PrivanceModel;
import com.syrimex.hlstreet_library.loadview.RVAdapter;
import com.syrimex.hlstreet_library.loadview.RecyclerHolder;

import java.util.ArrayList;
import java.util.List;

public class SelectView extends LinearLayout {

    /**
     * Set only by setAdapter and null until then; the adapters mark selection on the models in
     * this list.
     */
    private ArrayList<PrivanceModel> privanceList;
    private static final String TAG = SelectView.class.getSimpleName();

    /**
     * Optional; every callback site checks it for null first.
     */
    private OnAddressCLicklistener licklistener;
    private Context mContext;

    @Bind(R.id.view_leftselect_rcv_province)
    RecyclerView rcv_privance;
    @Bind(R.id.view_leftselect_rcv_city)
    RecyclerView rcv_city;
    @Bind(R.id.view_leftselect_rcv_area)
    RecyclerView rcv_eara;

    /**
     * Background colors for selected and unselected rows, read once in init and shared by all
     * three adapters.
     */
    int color_10;
    int color_100;

    /**
     * All three constructors run init, so the layout is inflated and bound whether the view is
     * built in code or from XML.
     */
    public SelectView(Context context) {
        super(context);
        init(context);
    }


    public SelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SelectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The layout is inflated into this view first, because ButterKnife.bind finds the three
     * RecyclerViews among the inflated children.
     */
    private void init(Context context) {
        mContext = context;
        color_10 = getResources().getColor(R.color.translate_10);
        color_100 = getResources().getColor(R.color.translate_100);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_select, this, true);
        setBackgroundColor(Color.WHITE);

        ButterKnife.bind(this, this);
    }

    /**
     * 定位SelectView到指定的位置
     *
     * @param privancePosition 省
     * @param cityPosition     市
     * @param areaPosition     区（县）
     */
    public void scrollToPositionWhich(int privancePosition, int cityPosition, int areaPosition) {
        // Any exception during the jump, such as a null entry in a list, is logged and swallowed,
        // leaving the columns only partly updated.
        try {
            // An out-of-range province index skips everything: with 5 provinces, index 5 changes
            // nothing.
            if (privanceList != null && privanceList.size() > privancePosition) {
                rcv_privance.scrollToPosition(privancePosition);
                for (PrivanceModel tempprivanceModel : privanceList) {
                    if (tempprivanceModel.isSelected()) {
                        tempprivanceModel.setIsSelected(false);
                    }
                }
                PrivanceModel curprivance = privanceList.get(privancePosition);
                curprivance.setIsSelected(true);
                rcv_privance.getAdapter().notifyDataSetChanged();
                ArrayList<CityModel> cityList = curprivance.getCityList();

                if (licklistener != null) {
                    // The listener hears about the province before the city index is checked, with
                    // a flag telling whether it has any cities.
                    licklistener.getPrivance(privanceList.get(privancePosition), cityList != null && !cityList.isEmpty(), privancePosition);
                }
                if (cityList != null && !cityList.isEmpty()) {
                    // An out-of-range city index leaves the city and area columns as they were.
                    if (cityList.size() > cityPosition) {
                        for (CityModel tempcityModel : cityList) {
                            if (tempcityModel.isSelected()) {
                                tempcityModel.setIsSelected(false);
                            }
                        }
                        CityModel curcityModel = cityList.get(cityPosition);
                        curcityModel.setIsSelected(true);
                        if (rcv_city.getVisibility() == GONE) {
                            rcv_city.setVisibility(VISIBLE);
                        }
                        // A new adapter is built for the chosen province's cities rather than
                        // updating the old one.
                        CityAdapter cityAdapter = new CityAdapter(mContext, cityList, R.layout.view_select_item);
                        rcv_city.setAdapter(cityAdapter);
                        rcv_city.scrollToPosition(cityPosition);
                        ArrayList<AreaModel> areaList = curcityModel.getAreaList();
                        // A city without areas hides the area column.
                        if (null == areaList || areaList.isEmpty()) {
                            rcv_eara.setVisibility(GONE);
                        } else {
                            // An out-of-range area index keeps the area column's previous adapter:
                            // with 3 areas, index 5 leaves it unchanged.
                            if (areaList.size() > areaPosition) {
                                for (AreaModel tempareaModel : areaList) {
                                    if (tempareaModel.isSelected()) {
                                        tempareaModel.setIsSelected(false);
                                    }
                                }
                                AreaModel curareaModel = areaList.get(areaPosition);
                                curareaModel.setIsSelected(true);
                                if (rcv_eara.getVisibility() == GONE) {
                                    rcv_eara.setVisibility(VISIBLE);
                                }
                                AreaAdapter areaAdapter = new AreaAdapter(mContext, areaList, R.layout.view_select_item);
                                rcv_eara.setAdapter(areaAdapter);
                            }
                        }
                    }
                } else {
                    rcv_city.setVisibility(GONE);
                    rcv_eara.setVisibility(GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * A null list is ignored. Layout managers for all three columns are attached here, so the
     * columns show nothing until this runs.
     */
    public void setAdapter(ArrayList<PrivanceModel> privanceList) {
        if (null != privanceList) {
            this.privanceList = privanceList;
            rcv_privance.setLayoutManager(new LinearLayoutManager(mContext));
            rcv_city.setLayoutManager(new LinearLayoutManager(mContext));
            rcv_eara.setLayoutManager(new LinearLayoutManager(mContext));
            rcv_privance.setAdapter(new PrivanceAdapter(mContext, privanceList, R.layout.view_select_item));
            // The city column is only filled when the first province exists and has at least one
            // city; otherwise both lower columns are hidden.
            if (!privanceList.isEmpty() && privanceList.get(0) != null && privanceList.get(0).getCityList() != null && !privanceList.get(0).getCityList().isEmpty()) {
                rcv_city.setAdapter(new CityAdapter(mContext, privanceList.get(0).getCityList(), R.layout.view_select_item));
                // An empty but non-null area list still gets an adapter instead of being hidden.
                if (privanceList.get(0).getCityList().get(0) != null && privanceList.get(0).getCityList().get(0).getAreaList() != null) {
                    rcv_eara.setAdapter(new AreaAdapter(mContext, privanceList.get(0).getCityList().get(0).getAreaList(), R.layout.view_select_item));
                } else {
                    rcv_eara.setVisibility(GONE);
                }
            } else {
                rcv_city.setVisibility(GONE);
                rcv_eara.setVisibility(GONE);
            }
        }


    }

    /**
     * 获取省列表
     */
    public ArrayList<PrivanceModel> getPrivanceList() {
        // The same list the adapters mark, so callers see the current isSelected flags.
        return privanceList;
    }

    /**
     * 省RecyclerView集合
     */
    private class PrivanceAdapter extends RVAdapter<PrivanceModel> {

        public PrivanceAdapter(Context mContext, List<PrivanceModel> mDatas, int layoutId) {
            super(mContext, mDatas, layoutId);
        }

        /**
         * Each row is colored from its model's flag, so after notifyDataSetChanged only the
         * selected province is highlighted.
         */
        @Override
        public void convert(RecyclerHolder holder, final PrivanceModel model, final int position) {
            holder.setText(R.id.view_select_item_tv, model.getPrivanceName());
            holder.getConvertView().setBackgroundColor(model.isSelected() ? color_10 : color_100);

            holder.getView(R.id.view_select_item_ll).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.i(TAG, "licklistener.getPrivance()==" + String.valueOf(model));
                    // Clicks on a model that is no longer in this adapter's data list are ignored.
                    if (mDatas.indexOf(model) == -1) {
                        return;
                    }
                    for (PrivanceModel privance : mDatas) {
                        if (privance.isSelected()) {
                            privance.setIsSelected(false);
                        }
                    }
                    model.setIsSelected(true);
                    PrivanceAdapter.this.notifyDataSetChanged();

                    // Choosing a province marks its first city and rebuilds the city column, but
                    // hides the area column until a city is clicked; with no cities both lower
                    // columns are hidden.
                    ArrayList<CityModel> cityList = model.getCityList();
                    if (cityList != null && !cityList.isEmpty()) {
                        rcv_city.setVisibility(VISIBLE);
                        rcv_eara.setVisibility(GONE);
                        if (licklistener != null) {
                            // The position passed on is the row's position from when it was bound.
                            licklistener.getPrivance(model, true, position);
                        }

                        for (CityModel city : cityList) {
                            if (city.isSelected()) {
                                city.setIsSelected(false);
                            }
                        }
                        cityList.get(0).setIsSelected(true);
                        rcv_city.setAdapter(new CityAdapter(mContext, cityList, R.layout.view_select_item));
                    } else {
                        rcv_city.setVisibility(GONE);
                        rcv_eara.setVisibility(GONE);
                        if (licklistener != null) {
                            licklistener.getPrivance(model, false, position);
                        }
                    }
                }
            });
        }
    }

    /**
     * 城市RecyclerView集合
     */
    private class CityAdapter extends RVAdapter<CityModel> {

        public CityAdapter(Context mContext, List<CityModel> mDatas, int layoutId) {
            super(mContext, mDatas, layoutId);
        }

        /**
         * City rows follow the province pattern one level down, driving the area column.
         */
        @Override
        public void convert(RecyclerHolder holder, final CityModel model, final int position) {
            holder.setText(R.id.view_select_item_tv, model.getCityName());
            holder.getConvertView().setBackgroundColor(model.isSelected() ? color_10 : color_100);

            holder.getView(R.id.view_select_item_ll).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.i(TAG, "licklistener.getCity()==" + String.valueOf(model));
                    if (mDatas.indexOf(model) == -1) {
                        return;
                    }
                    for (CityModel city : mDatas) {
                        if (city.isSelected()) {
                            city.setIsSelected(false);
                        }
                    }
                    model.setIsSelected(true);
                    CityAdapter.this.notifyDataSetChanged();
                    // A city with areas shows the area column with its first area marked, and the
                    // listener is told whether areas exist.
                    ArrayList<AreaModel> areaList = model.getAreaList();
                    if (null == areaList || areaList.isEmpty()) {
                        rcv_eara.setVisibility(GONE);
                        if (licklistener != null) {
                            licklistener.getCity(model, false, position);
                        }
                    } else {
                        rcv_eara.setVisibility(VISIBLE);
                        if (licklistener != null) {
                            licklistener.getCity(model, true, position);
                        }

                        for (AreaModel tempArea : areaList) {
                            if (tempArea.isSelected()) {
                                tempArea.setIsSelected(false);
                            }
                        }
                        areaList.get(0).setIsSelected(true);
                        rcv_eara.setAdapter(new AreaAdapter(mContext, areaList, R.layout.view_select_item));
                    }
                }
            });
        }
    }

    /**
     * 区/县RecyclerView集合
     */
    private class AreaAdapter extends RVAdapter<AreaModel> {

        public AreaAdapter(Context mContext, List<AreaModel> mDatas, int layoutId) {
            super(mContext, mDatas, layoutId);
        }

        @Override
        public void convert(RecyclerHolder holder, final AreaModel model, final int position) {
            holder.setText(R.id.view_select_item_tv, model.getAreaName());
            holder.getConvertView().setBackgroundColor(model.isSelected() ? color_10 : color_100);

            // Area is the last level, so a click only moves the flag and reports the area with its
            // position; no further column is rebuilt.
            holder.getView(R.id.view_select_item_ll).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.i(TAG, "licklistener.getArea()==" + String.valueOf(model));
                    if (mDatas.indexOf(model) == -1) {
                        return;
                    }
                    for (AreaModel area : mDatas) {
                        if (area.isSelected()) {
                            area.setIsSelected(false);
                        }
                    }
                    model.setIsSelected(true);
                    if (licklistener != null) {
                        licklistener.getArea(model, position);
                    }
                }
            });
        }
    }


    /**
     * The listener receives getPrivance, getCity and getArea from clicks, and getPrivance also
     * from scrollToPositionWhich.
     */
    public void setLicklistener(OnAddressCLicklistener licklistener) {
        this.licklistener = licklistener;
    }
}
