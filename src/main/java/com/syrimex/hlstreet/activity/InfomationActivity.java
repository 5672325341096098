/*
 * Shows and edits the online user's profile: avatar, sex, city and area, phone number and a set of
 * numbered needs. initView loads the stored User and its token, and resumeInfo then fetches the
 * server copy and writes it into that User, the views (through setInfo) and the local store. Sex,
 * address and needs edits each post one field to the same modifyUserInfo endpoint. Only after a
 * response whose code is not 1 do they update the view, the shared User and the store. The avatar
 * and phone rows open other activities instead, and needList, built by setInfo, is shared with the
 * needs dialog.
 */
package com.syrimex.hlstreet.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.facebook.drawee.view.SimpleDraweeView;
import com.squareup.okhttp.Request;
import com.syrimex.hlstreet.BaseActivity;
import com.syrimex.hlstreet.BaseApplication;
import com.syrimex.hlstreet.R;
import com.syrimex.hlstreet.event.InfoEvent;
import com.syrimex.hlstreet.event.LoginSuccessEvent;
import com.syrimex.hlstreet.event.ResetInfoEvent;
import com.syrimex.hlstreet.fragment.NeedsFragment;
import com.syrimex.hlstreet.model.AreaModel;
import com.syrimex.hlstreet.model.CityModel;
import com.syrimex.hlstreet.model.NeedModel;
import com.syrimex.hlstreet.model.PrivanceModel;
import com.syrimex.hlstreet.utils.ImageUtil;
import com.syrimex.hlstreet.utils.OkHttpClientManager;
import com.syrimex.hlstreet_library.pickview.OptionsPopupWindow;

import de.greenrobot.event.EventBus;

import greendao.User;
import greendao.UserDaoHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Discription:InfomationActivity
 *
 * 基本信息页面
 */
public class InfomationActivity extends BaseActivity {
    @Bind(R.id.toolbar)
    Toolbar mToolbar;
    @Bind(R.id.infomation_header_parent)
    FrameLayout parent_header;
    @Bind(R.id.infomation_sex_parent)
    FrameLayout parent_sex;
    @Bind(R.id.infomation_address_parent)
    FrameLayout parent_address;
    @Bind(R.id.infomation_phone_parent)
    FrameLayout parent_phone;
    @Bind(R.id.infomation_needs_parent)
    LinearLayout parent_needs;
    @Bind(R.id.infomation_header)
    SimpleDraweeView iv_header;
    @Bind(R.id.infomation_sex)
    TextView tv_sex;
    @Bind(R.id.infomation_address)
    TextView tv_address;
    @Bind(R.id.infomation_phone)
    TextView tv_phone;
    @Bind(R.id.infomation_needs)
    TextView tv_needs;
    /**
     * Both pickers are created only when an online user exists. The address picker receives its
     * data from a background task, so it has nothing to show until that task ends.
     */
    private OptionsPopupWindow sexOptions, addressOptions;
    /**
     * Index 0 is sent as sex "1" and any other index as "2", so the order of this list fixes that
     * mapping.
     */
    private ArrayList<String> sexList;
    /**
     * This is the one User that every callback reads and changes, and UserDaoHelper.insert is
     * called with it after each successful change. It is null when no user is online, and in that
     * case no listeners are set.
     */
    private User user;
    /**
     * privances, citys and areas are parallel lists for the address picker. privances[i] is a
     * province, citys[i][j] is its j-th city, and areas[i][j][k] is that city's k-th area. They
     * are filled in one loop, so their indices line up.
     */
    private ArrayList<String> privances = new ArrayList<>();
    private ArrayList<ArrayList<String>> citys = new ArrayList<>();
    private ArrayList<ArrayList<ArrayList<String>>> areas = new ArrayList<>();
    /**
     * Rebuilt by setInfo with ids 1 to titles.length. Id n sits at index n - 1, and that is how a
     * needs string is mapped back to models.
     */
    private ArrayList<NeedModel> needList = new ArrayList<>();
    /**
     * Sent with every request on this page and taken from the online user in initView.
     */
    private String token;
    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_infomation;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent returning the newest intent. Reloading with isRefresh true
        // also makes resumeInfo post three events after a successful fetch.
        setIntent(intent);
        resumeInfo(true);
    }

    @Override
    protected void initView() {
        setSupportActionBar(mToolbar);
        ActionBar bar = getSupportActionBar();
        // Without an action bar only a toast is shown, and nothing else on the page is set up.
        if (bar == null) {
            showToast(mToolbar, getResources().getString(R.string.activity_error));
        } else {
            bar.setDisplayHomeAsUpEnabled(true);
            bar.setTitle("基本信息");
            // Everything below, including the first load and every listener, needs an online user.
            // Without one, the views stay empty and taps do nothing.
            user = UserDaoHelper.getInstance().getOnlineUser();
            if (user != null) {
                token=user.getToken();
                toLogI("info-token=="+ token);
                // The first load passes false, so no events are posted for it.
                resumeInfo(false);

                sexOptions =new OptionsPopupWindow(mContext);
                addressOptions =new OptionsPopupWindow(mContext);
                //性别
                sexList=new ArrayList<>(Arrays.asList("男","女"));
                // The sex picker has a single column built from sexList.
                sexOptions.setPicker(sexList);
                sexOptions.setOnoptionsSelectListener(new OptionsPopupWindow.OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(final int options1, int option2, int options3) {
                        Map<String ,String > map=new HashMap<>();
                        // Example: picking index 1 sends sex "2", and picking index 0 sends "1".
                        map.put("sex",sexList.get(options1).equals("男")?"1":"2");
                        OkHttpClientManager.postAsyn(token, "member_edit/modifyUserInfo", map, new OkHttpClientManager.ResultCallback<String>() {
                            @Override
                            public void onError(Request request, Exception e) {
                                toLogI("failed==" + request.toString());
                            }

                            @Override
                            public void onResponse(String response) {
                                toLogI("success==" + response);
                                try {
                                    JSONObject obj=new JSONObject(response);
                                    // A code of 1 counts as failure: the server's msg, or "error"
                                    // when msg is absent, is toasted and nothing changes locally.
                                    // Any other code counts as success, including a missing one,
                                    // which optInt reads as 0.
                                    if(obj.optInt("code")==1){
                                        showToast(mToolbar,obj.optString("msg","error"));
                                    }else{
                                        tv_sex.setText(sexList.get(options1));
                                        // isMan is set true only when the first label was picked,
                                        // so it matches the value that was sent.
                                        user.setIsMan(sexList.get(options1).equals("男"));
                                        UserDaoHelper.getInstance().insert(user);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                        });
                    }
                });
                //地区
                new AsyncTask<Void,Void,Void>(){

                    @Override
                    protected Void doInBackground(Void... params) {
                        // Each province adds one name, one list of its city names and one list
                        // holding an area list per city. Example: a province with two cities adds
                        // two entries to both its citylist and its midlist, keeping citys[i][j]
                        // and areas[i][j] paired.
                        for (PrivanceModel privanceModel:BaseApplication.privanceList){
                            privances.add(privanceModel.getPrivanceName());
                            ArrayList<String> citylist=new ArrayList<>();
                            ArrayList<ArrayList<String>> midlist=new ArrayList<>();
                            for(CityModel cityModel:privanceModel.getCityList()){
                                citylist.add(cityModel.getCityName());
                                ArrayList<String> arealist=new ArrayList<>();
                                for(AreaModel areaModel:cityModel.getAreaList()){
                                    arealist.add(areaModel.getAreaName());
                                }
                                midlist.add(arealist);
                            }
                            areas.add(midlist);
                            citys.add(citylist);
                        }
                        // The picker gets the lists only after all of them are filled, and it
                        // starts on the first province, city and area.
                        addressOptions.setPicker(privances,citys,areas,true);
                        addressOptions.setSelectOptions(0,0,0);
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);
                        // The address and sex rows become clickable only here, after the lists
                        // exist, so a tap on either before this point does nothing.
                        parent_address.setOnClickListener(listener);
                        parent_sex.setOnClickListener(listener);

                        addressOptions.setOnoptionsSelectListener(new OptionsPopupWindow.OnOptionsSelectListener() {
                            @Override
                            public void onOptionsSelect(final int options1, final int option2, final int options3) {
                                Map<String,String> map=new HashMap<>();
                                // Example: the selection (1, 2, 0) sends city citys[1][2] and area
                                // areas[1][2][0]. The province name is never sent.
                                map.put("city",citys.get(options1).get(option2));
                                map.put("area",areas.get(options1).get(option2).get(options3));
                                OkHttpClientManager.postAsyn(token, "member_edit/modifyUserInfo", map, new OkHttpClientManager.ResultCallback<String>() {
                                    @Override
                                    public void onError(Request request, Exception e) {
                                        toLogI("failed==" + request.toString());
                                    }

                                    @Override
                                    public void onResponse(String response) {
                                        toLogI("success==" + response);
                                        try {
                                            JSONObject obj=new JSONObject(response);
                                            if(obj.optInt("code")==1){
                                                showToast(mToolbar,obj.optString("msg","error"));
                                            }else{
                                                // The text is the city, a space and then the area,
                                                // which is the same format setInfo uses.
                                                tv_address.setText(citys.get(options1).get(option2) + " " + areas.get(options1).get(option2).get(options3));
                                                user.setCity(citys.get(options1).get(option2));
                                                user.setArea(areas.get(options1).get(option2).get(options3));
                                                UserDaoHelper.getInstance().insert(user);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                });

                            }
                        });

                    }
                }.execute();

                // These four rows work as soon as a user exists, unlike the sex and address rows.
                parent_needs.setOnClickListener(listener);
                parent_phone.setOnClickListener(listener);
                iv_header.setOnClickListener(listener);
                parent_header.setOnClickListener(listener);
            }
        }
    }

    /**
     * 恢复数据
     */
    private void resumeInfo(final boolean isRefresh){
        // Fetches the member info with the token. A failure is only logged, and the views and User
        // keep their current values.
        OkHttpClientManager.getAsyn(token, "member_edit/getMemberInfo", new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                toLogE("failed==" + request.toString());
            }

            @Override
            public void onResponse(String response) {
                toLogI("success==" + response);
                try {
                    JSONObject obj=new JSONObject(response);
                    if(obj.optInt("code")==1){
                        showToast(mToolbar,obj.optString("msg","error"));
                    }else{
                        // Each field falls back to the User's current value when its key is
                        // missing, so absent keys keep the local data. Sex is read with optInt, so
                        // only a value of 1 makes isMan true.
                        user.setArea(obj.optJSONObject("info").optString("area", user.getArea()));
                        user.setAvatar(obj.optJSONObject("info").optString("avatar", user.getAvatar()));
                        user.setCity(obj.optJSONObject("info").optString("city", user.getCity()));
                        user.setNeeds(obj.optJSONObject("info").optString("like_gc", user.getNeeds()));
                        user.setPoints(obj.optJSONObject("info").optInt("member_points", user.getPoints()));
                        user.setIsMan(obj.optJSONObject("info").optInt("sex")==1);
                        // The views are filled before the updated User is stored.
                        setInfo(user);
                        UserDaoHelper.getInstance().insert(user);

                        // Only onNewIntent passes true. In that case the updated User, an empty
                        // ResetInfoEvent and InfoEvent(true) are posted on the default bus.
                        if (isRefresh) {
                            EventBus.getDefault().post(new LoginSuccessEvent(user));
                            EventBus.getDefault().post(new ResetInfoEvent(""));
                            EventBus.getDefault().post(new InfoEvent(true));
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        });

    }

    /**
     * Fills the views from a User and rebuilds needList from BaseApplication.titles, then marks
     * the needs named in the User's needs string as selected.
     */
    private void setInfo(User user) {
        try {
            ImageUtil.setSimpleDraweeView(iv_header, user.getAvatar());
            tv_sex.setText(user.getIsMan() ? "男" : "女");
            tv_address.setText(user.getCity() + " " + user.getArea());
            tv_phone.setText(String.valueOf(user.getPhone_number()));

            // Cleared first, so the repeated call that follows onNewIntent does not append a
            // second set of models.
            needList.clear();
            for (int i = 0; i < BaseApplication.titles.length; i++) {
                NeedModel model = new NeedModel();
                model.setId(i + 1);
                model.setTitle(BaseApplication.titles[i]);
                // Each model carries two drawable ids, found by adding i to the first unselected
                // id and to the first selected id.
                model.setResIds(new ArrayList<>(Arrays.asList(R.mipmap.need_unselected_1 + i, R.mipmap.need_selected_1 + i)));
                model.setSelected(false);
                needList.add(model);
            }
            // Null or empty needs show nothing and leave every model unselected.
            if (TextUtils.isEmpty(user.getNeeds())) {
                tv_needs.setText("");
            } else {
                // Need ids are 1-based: "3" shows titles[2] and selects the model at needList
                // index 2.
                if (!user.getNeeds().contains("|")) {//单个需求
                    tv_needs.setText(BaseApplication.titles[Integer.parseInt(user.getNeeds()) - 1]);
                    needList.get(Integer.parseInt(user.getNeeds()) - 1).setSelected(true);
                } else {//多个需求
                    // Example: with needs "1|3", builder becomes title 1, "、", title 3, "、".
                    // Cutting the last character removes the trailing "、", and the models at
                    // indices 0 and 2 are selected.
                    String[] split = user.getNeeds().split("\\|");
                    StringBuilder builder = new StringBuilder();
                    for (String needs : split) {
                        builder.append(BaseApplication.titles[Integer.parseInt(needs) - 1]).append("、");
                        needList.get(Integer.parseInt(needs) - 1).setSelected(true);
                    }
                    tv_needs.setText(builder.subSequence(0, builder.length() - 1).toString());
                }
            }
        }catch (NumberFormatException e){
            // A non-numeric id stops the work here. Views already set keep their values, and
            // tv_needs keeps its earlier text.
            e.printStackTrace();
        }
    }

    /**
     * One listener serves all six clickable rows and views, and it chooses the action by view id.
     */
    private View.OnClickListener listener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.infomation_header_parent://个人头像更换
                    // The header row opens avatar selection, while a tap on the image itself opens
                    // the photo viewer.
                    readyGo(SelectAvatarActivity.class);
                    break;
                case R.id.infomation_header://查看个人头像
                    Bundle bundle=new Bundle();
                    // The photo viewer gets a one-item photoList holding the current avatar.
                    ArrayList<String> photoList=new ArrayList<>(1);
                    photoList.add(user.getAvatar());
                    bundle.putStringArrayList("photoList",photoList);
                    readyGo(PhotoBrowsingActivity.class,bundle);
                    break;
                case R.id.infomation_sex_parent://性别选择
                    sexOptions.showAtLocation(tv_sex, Gravity.BOTTOM, 0,0);
                    break;
                case R.id.infomation_address_parent://居住地选择
                    addressOptions.showAtLocation(tv_address, Gravity.BOTTOM, 0, 0);
                    break;
                case R.id.infomation_phone_parent://手机号码修改
                    Bundle bundle2=new Bundle();
                    bundle2.putInt("vaType", 2);
                    readyGo(ValidationActivity.class,bundle2);
                    break;
                case R.id.infomation_needs_parent://我的需求
                    // The dialog receives needList itself, and okMethod reads each model's
                    // selected flag from it. That shared list is how choices made in the dialog
                    // reach the request.
                    NeedsFragment.getInstance(needList,false,new NeedsFragment.OnDismissClickListener(){
                        @Override
                        public void okMethod() {
                            // needTitles collects titles joined by "、", and needIds collects ids
                            // joined by "|". They are fields because the response callback reads
                            // them after this method returns, and a second confirmation replaces
                            // them.
                            needTitles = new StringBuilder();
                            needIds = new StringBuilder();
                            for (NeedModel needModel:needList){
                                if(needModel.isSelected()){
                                    needTitles.append(needModel.getTitle()).append("、");
                                    needIds.append(needModel.getId()).append("|");
                                }
                            }
                            // needTitles is non-empty exactly when at least one need is selected.
                            // needIds' trailing "|" is removed in place, so picking ids 1 and 3
                            // sends "1|3". With nothing selected, an empty string is sent.
                            String like_gc=needTitles.length()>0? needIds.deleteCharAt(needIds.length()-1).toString():"";
                            Map<String,String> map=new HashMap<>();
                            map.put("like_gc",like_gc);
                            toLogI("like_gc=="+like_gc);
                            OkHttpClientManager.postAsyn(token, "member_edit/modifyUserInfo", map, new OkHttpClientManager.ResultCallback<String>() {
                                @Override
                                public void onError(Request request, Exception e) {
                                    toLogI("failed==" + request.toString());
                                }

                                @Override
                                public void onResponse(String response) {
                                    toLogI("success==" + response);
                                    try {
                                        JSONObject obj=new JSONObject(response);
                                        if(obj.optInt("code")==1){
                                            showToast(mToolbar,obj.optString("msg","error"));
                                        }else{
                                            // Same test as when like_gc was built. This path trims
                                            // needTitles' trailing "、" before showing it.
                                            if (needTitles.length() > 0) {
                                                tv_needs.setText(needTitles.deleteCharAt(needTitles.length() - 1).toString());
                                                // trailing separator was already removed when like_gc was built
                                                user.setNeeds(needIds.toString());
                                                // Other ResetInfoEvent subscribers get the titles as
                                                // displayed, and clearing the needs sends them an
                                                // empty string.
                                                EventBus.getDefault().post(new ResetInfoEvent(tv_needs.getText().toString()));
                                            } else {
                                                tv_needs.setText("");
                                                user.setNeeds("");
                                                EventBus.getDefault().post(new ResetInfoEvent(""));
                                            }
                                            // The User is stored in both branches, only after the
                                            // server has accepted the change.
                                            UserDaoHelper.getInstance().insert(user);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                            });
                        }
                    }).show(getSupportFragmentManager(), "fragment_need");
                    break;
                default:break;
            }
        }
    };
    /**
     * Null until the first needs confirmation, and written only by okMethod.
     */
    StringBuilder needTitles,needIds;
}
