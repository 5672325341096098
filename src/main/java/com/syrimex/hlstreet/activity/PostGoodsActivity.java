/*
 * Lets a logged-in user list an item with up to nine pictures, a name, a description, an address,
 * a category and a condition. Each form value is stored in the SparseArray maps under a fixed key:
 * 0 name, 1 gc_id, 2 description, 3 city, 4 area, 5 longitude, 6 latitude, 7 condition. The
 * location listener, the three option pickers and ok() fill these keys. initView starts location
 * and two tasks that build the picker data. ok() validates the form, compresses the pictures and
 * uploads them one at a time to OSS, saving each returned object key at key 8 and above. After the
 * last upload succeeds, the whole map is posted to the publish endpoint and the returned points
 * are added to the user.
 */
package com.syrimex.hlstreet.activity;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.alibaba.sdk.android.oss.storage.TaskHandler;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.squareup.okhttp.Request;
import com.syrimex.hlstreet.BaseActivity;
import com.syrimex.hlstreet.BaseApplication;
import com.syrimex.hlstreet.R;
import com.syrimex.hlstreet.event.InfoEvent;
import com.syrimex.hlstreet.event.PictureEvent;
import com.syrimex.hlstreet.event.PointsEvent;
import com.syrimex.hlstreet.model.AreaModel;
import com.syrimex.hlstreet.model.CityModel;
import com.syrimex.hlstreet.model.LikeModel;
import com.syrimex.hlstreet.model.OssDataModel;
import com.syrimex.hlstreet.model.PictureModel;
import com.syrimex.hlstreet.model.PrivanceModel;
import com.syrimex.hlstreet.utils.ImageUtil;
import com.syrimex.hlstreet.utils.OkHttpClientManager;
import com.syrimex.hlstreet.utils.Param;
import com.syrimex.hlstreet_library.draweeview.PhotoGetEvent;
import com.syrimex.hlstreet_library.loadview.RVAdapter;
import com.syrimex.hlstreet_library.loadview.RecyclerHolder;
import com.syrimex.hlstreet_library.pickview.OptionsPopupWindow;

import de.greenrobot.event.EventBus;

import greendao.User;
import greendao.UserDaoHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PostGoodsActivity extends BaseActivity {
    private MaterialDialog mDialog;
    /**
     * These popups are created in GoodsAddress.onPreExecute, not here. The pickers and the shared
     * click listener depend on that call having run.
     */
    private OptionsPopupWindow newOptions,addressOptions, classOptions;
    @Bind(R.id.post_goods_toolbar)
    Toolbar mToolbar;
    @Bind(R.id.post_goods_rcv)
    RecyclerView mRecyclerView;
    @Bind(R.id.post_goods_textinputlayout_name)
    TextInputLayout tv_name;
    @Bind(R.id.post_goods_textinputlayout_content)
    TextInputLayout tv_content;
    @Bind(R.id.post_goods_address)
    TextView tv_address;
    @Bind(R.id.post_goods_class)
    TextView tv_class;
    @Bind(R.id.post_goods_new)
    TextView tv_new;
    private RBAdapter mAdapter;
    /**
     * Counts pictures only. dataList also holds one trailing add cell, so it can reach maxSize + 1
     * entries.
     */
    private int maxSize = 9;
    /**
     * Backs the adapter. initView seeds it with one model whose hasPic is false (the add cell).
     * Every picture is inserted at size - 1, so the add cell stays last.
     */
    private List<PictureModel> dataList = new ArrayList<>();
    private ArrayList<String> privances = new ArrayList<>();
    private ArrayList<ArrayList<String>> citys = new ArrayList<>();
    private ArrayList<ArrayList<ArrayList<String>>> areas = new ArrayList<>();
    /**
     * For SparseArray, append with a key not above the current largest key acts like put. Choosing
     * a value again therefore replaces the entry under that key instead of adding a second one.
     */
    private SparseArray<Param> maps = new SparseArray<>();
    /**
     * Number of uploads that have succeeded in the current publish. It is also the index in
     * ossFiles of the next file to upload.
     */
    private int lastPositiom = 0;
    /**
     * Holds the handles of uploads that have started. They are all cancelled when any upload fails
     * or when the activity is destroyed.
     */
    private CopyOnWriteArrayList<TaskHandler> taskList = new CopyOnWriteArrayList<>();
    /**
     * Set only when the listener gets a location with province, city and district all present.
     */
    private boolean isLocationOk=false;//定位是否成功的标记
    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_post_goods;
    }

    @Override
    public boolean isBindEventBusHere() {
        return true;
    }

    @Override
    protected boolean getDeLog() {
        return false;
    }

    @Override
    public void initView() {
        setSupportActionBar(mToolbar);
        ActionBar bar = getSupportActionBar();
        // Without an action bar, only a snackbar is shown. Location, the dialog, the picture list
        // and both picker tasks are then never set up.
        if (bar == null) {
            Snackbar.make(mToolbar,
                    getResources().getString(R.string.activity_error),
                    Snackbar.LENGTH_SHORT).show();
        } else {
            bar.setDisplayHomeAsUpEnabled(true);
            bar.setTitle("发布宝贝");
            ImageView post_goods_ok = ButterKnife.findById(mToolbar, R.id.post_goods_ok);
            // The cast assumes the publish button is a direct child of the toolbar, so its params
            // are Toolbar.LayoutParams and can be pinned to the right.
            Toolbar.LayoutParams layoutParams = (Toolbar.LayoutParams) post_goods_ok.getLayoutParams();
            layoutParams.gravity = Gravity.RIGHT;
            post_goods_ok.setLayoutParams(layoutParams);
            post_goods_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ok();
                }
            });
            //初始化定位
            initLocation();
            // Cannot be cancelled by the user. Only the upload and publish callbacks dismiss it.
            mDialog = new MaterialDialog.Builder(this)
                    .content("正在发布...")
                    .progress(true, 0)
                    .theme(Theme.DARK)
                    .contentColorRes(R.color.white)
                    .cancelable(false)
                    .build();
            PictureModel model = new PictureModel();
            model.setHasPic(false);
            dataList.add(model);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            mRecyclerView.setLayoutManager(linearLayoutManager);
            mRecyclerView.setItemAnimator(new DefaultItemAnimator());
            mRecyclerView.setAdapter(mAdapter = new RBAdapter(mContext, dataList, R.layout.upload_photo_item));
            ViewGroup.LayoutParams params = mRecyclerView.getLayoutParams();
            // Sets the row height to one thumbnail plus 28dp. convert makes each thumbnail a
            // quarter of the screen width, so a 1080 px screen gives 270 px thumbnails and a row
            // of 270 px plus 28dp.
            params.height = mScreenWidth / 4 + getResources().getDimensionPixelOffset(R.dimen.common_28dp);
            mRecyclerView.setLayoutParams(params);
            tv_address.setText("正在定位...");
            // Order matters. execute runs GoodsAddress.onPreExecute at once on this thread, and
            // that creates all three popups. classOptions therefore exists before GooodsClassTask
            // reaches onPostExecute.
            new GoodsAddress().execute();
            new GooodsClassTask().execute();
        }
    }

    /**
     * Keeps listening until one complete location arrives. Only the AMapLocation callback does any
     * work; the plain Location callbacks are empty.
     */
    private AMapLocationListener aMapLocationListener =new AMapLocationListener() {
        @Override
        public void onLocationChanged(final AMapLocation aMapLocation) { //当定位发生变化时，会回调该方法
            // Success needs a non-null result and error code 0. Anything else goes to the failure
            // branch.
            if (aMapLocation != null&&aMapLocation.getAMapException().getErrorCode()==0) {
                String msg_province = aMapLocation.getProvince();
                String msg_city = aMapLocation.getCity();
                String msg_area = aMapLocation.getDistrict();
                String msg_latitude = String.valueOf(aMapLocation.getLatitude());
                String msg_longitude = String.valueOf(aMapLocation.getLongitude());
                // A result missing province, city or district is dropped. The flag stays false,
                // the address text is unchanged, and updates keep coming.
                if(TextUtils.isEmpty(msg_province)||TextUtils.isEmpty(msg_city)||TextUtils.isEmpty(msg_area)){
                    return;
                }
                PostGoodsActivity.this.tv_address.setText(msg_province + " " + msg_city + " " + msg_area);
                isLocationOk = true;
                // City and area go to keys 3 and 4, coordinates to keys 5 and 6, all as strings.
                PostGoodsActivity.this.maps.append(3, new Param("city_name", msg_city));
                PostGoodsActivity.this.maps.append(4, new Param("area_name", msg_area));
                PostGoodsActivity.this.maps.append(5, new Param("longitude", msg_longitude));
                PostGoodsActivity.this.maps.append(6, new Param("latitude", msg_latitude));
                // Stops updates after the first complete result. Later movement therefore cannot
                // overwrite an address the user picks by hand.
                if(mLocationManagerProxy!=null){
                    mLocationManagerProxy.removeUpdates(aMapLocationListener);
                }
            }else{
                toLogE("定位失败了でし");
                // Replaces the text only while it still shows the locating message, so an address
                // picked by hand is kept.
                if(PostGoodsActivity.this.tv_address.getText().toString().equals("正在定位...")){
                    PostGoodsActivity.this.tv_address.setText("定位失败");
                }
                //定位失败，清空经纬度信息
                PostGoodsActivity.this.maps.append(5, new Param("longitude", ""));
                PostGoodsActivity.this.maps.append(6, new Param("latitude", ""));
            }

        }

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
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the listener before destroying the proxy. The field is then nulled, so the
        // success callback will not try to reuse the proxy.
        if (mLocationManagerProxy != null) {
            mLocationManagerProxy.removeUpdates(aMapLocationListener);
            mLocationManagerProxy.destroy();
        }
        mLocationManagerProxy = null;
        // Cancels every upload handle still held in taskList for the publish in progress.
        for (TaskHandler taskHandler : taskList) {
            taskHandler.cancel();
        }
    }

    /**
     * Shows each PictureModel as a square thumbnail. A picture cell shows its image and a delete
     * button, and a tap opens the browser. The trailing add cell shows an add icon, and a tap
     * opens the photo picker.
     */
    private class RBAdapter extends RVAdapter<PictureModel> {
        public RBAdapter(Context mContext, List<PictureModel> mDatas, int layoutId) {
            super(mContext, mDatas, layoutId);
        }

        @Override
        public void convert(RecyclerHolder holder, final PictureModel model, final int position) {
            final ImageButton delete = holder.getView(R.id.upload_photo_item_detele);
            SimpleDraweeView iv = holder.getView(R.id.upload_photo_item_iv);
            ViewGroup.LayoutParams params = iv.getLayoutParams();
            params.height = params.width = mScreenWidth / 4;
            iv.setLayoutParams(params);
            if (model.isHasPic()) {
                iv.setController(Fresco.newDraweeControllerBuilder()
                        .setUri(Uri.parse(model.getPicture()))
                        .setControllerListener(new BaseControllerListener<ImageInfo>() {
                            @Override
                            public void onFailure(String id, Throwable throwable) {
                                toLogE("下载失败,url==" + id);
                            }

                            @Override
                            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                                // Stores the decoded pixel size on the model once Fresco has set
                                // the final image.
                                if (imageInfo != null) {
                                    model.setWidth(imageInfo.getWidth());
                                    model.setHeigth(imageInfo.getHeight());
                                }
                            }

                            @Override
                            public void onRelease(String id) {
                                super.onRelease(id);
                            }
                        })
                        .build());
                iv.setBackgroundResource(R.color.translate_80);
                delete.setVisibility(View.VISIBLE);
                delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        removeData(model);
                    }
                });
                holder.getView(R.id.upload_photo_item_iv).setOnClickListener(new View.OnClickListener() {
                    @Override//查看大图
                    public void onClick(View v) {
                        // Collects the pictures of picture cells only. The add cell is last, so
                        // the adapter position equals the index in this list. With [p0, p1, add],
                        // tapping p1 sends two pictures and nowPosition 1.
                        ArrayList<String> list = new ArrayList<String>();
                        PictureModel mo;
                        for (int i = 0; i < getDataList().size(); i++) {
                            mo = getDataList().get(i);
                            if (mo != null && mo.isHasPic()) {
                                list.add(mo.getPicture());
                            }
                        }
                        Bundle bundle = new Bundle();
                        bundle.putStringArrayList("photoList", list);
                        bundle.putInt("nowPosition", position);
                        readyGo(PhotoBrowsingActivity.class, bundle);
                    }
                });
            } else {
                delete.setVisibility(View.GONE);
                iv.setBackgroundResource(R.color.white);
                holder.setImageResource(R.id.upload_photo_item_iv, R.mipmap.ic_add_black);
                holder.getView(R.id.upload_photo_item_iv).setOnClickListener(new View.OnClickListener() {//添加图片
                    @Override
                    public void onClick(View v) {
                        // size includes the add cell. With nine pictures, size is 10, which
                        // exceeds 9, so the picker is refused.
                        if (RBAdapter.this.getDataList().size() > maxSize) {
                            showToast(mToolbar, "最多选" + maxSize + "张");
                        } else {
                            //自定义相册
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("isAvatar", false);
                            // Both totalCount and nowCount count the add cell, so the picker
                            // compares like with like.
                            bundle.putInt("totalCount", maxSize + 1);
                            bundle.putInt("nowCount", mAdapter.getDataList().size());
                            readyGo(SelectPhotoActivity.class, bundle);
                        }
                    }
                });
            }
        }
    }

    public void onEventMainThread(PictureEvent event) {
        int size = 0;
        if (event.isCAMERA()) {//表示相机拍摄的照片通过事件总线传递过来
            if (TextUtils.isEmpty(event.getPicture().getPicture())) {
                Snackbar.make(mToolbar, "获取图片失败了的说Q-Q", Snackbar.LENGTH_SHORT).show();
                Log.e(TAG, "获取图片失败了的说Q-Q");
            } else {
                // Inserts just before the add cell. For [p0, add], size 2 gives index 1, producing
                // [p0, new, add]. The clamp to 0 only matters if the list is empty.
                size = mAdapter.getDataList().size() - 1 < 0 ? 0 : mAdapter.getDataList().size() - 1;
                mAdapter.addData(size, event.getPicture());
                mRecyclerView.scrollToPosition(size);
            }
        } else {
            ArrayList<PictureModel> pictures = event.getPictures();
            if (pictures != null && !pictures.isEmpty()) {
                for (int i = 0; i < pictures.size(); i++) {
                    // Checked once per incoming picture. At eight pictures plus the add cell, size
                    // 9 passes and becomes 10. Any further pictures in the event are skipped.
                    if (mAdapter.getDataList().size() <= maxSize) {
                        size = mAdapter.getDataList().size() - 1 < 0 ? 0 : mAdapter.getDataList().size() - 1;
                        mAdapter.addData(size, pictures.get(i));
                    }
                }
                // Scrolls to the index of the last insertion, or to 0 if nothing was added.
                mRecyclerView.scrollToPosition(size);
            }
        }
    }

    //确认发布
    public void ok() {
        // Checks run in order and stop at the first failure with a toast: login, name,
        // description, pictures, address, location flag, category, condition, then points.
        final User user = UserDaoHelper.getInstance().getOnlineUser();
        if (user == null) {
            showToast(mToolbar, "必须登录才能发布宝贝");
            return;
        }
        if (TextUtils.isEmpty(tv_name.getEditText().getText().toString())) {
            showToast(mToolbar, "宝贝名称为空");
            return;
        }
        if (TextUtils.isEmpty(tv_content.getEditText().getText().toString())) {
            showToast(mToolbar, "宝贝描述为空");
            return;
        }
        // The count includes the add cell, so a size of 1 or less means no picture was chosen.
        if (mAdapter.getDataList().size() <= 1) {
            showToast(mToolbar, "请添加图片");
            return;
        }
        if(tv_address.getText().toString().equals("正在定位...")||tv_address.getText().toString().equals("定位失败")){
            showToast(mToolbar, "请定位成功后再发布");
            return;
        }
        // Picking an address by hand changes the text but not this flag. A successful location is
        // therefore still required for the coordinates.
        if(!isLocationOk){
            showToast(mToolbar, "获取经纬度失败");
            return;
        }
        if (TextUtils.isEmpty(tv_class.getText().toString())) {
            showToast(mToolbar, "宝贝分类为空");
            return;
        }
        if (TextUtils.isEmpty(tv_new.getText().toString())) {
            showToast(mToolbar, "宝贝成新为空");
            return;
        }
        // At least 5 points are needed. Nothing is deducted here; after publishing, the server's
        // reply decides the change.
        int points = user.getPoints().intValue();
        if (points < 5) {
            showToast(mToolbar, "积分不足");
            return;
        }
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (mDialog != null) {
                    mDialog.show();
                }
                // Reads both texts on the UI thread before the background step runs. They take
                // keys 0 and 2.
                maps.append(0, new Param("name", tv_name.getEditText().getText().toString()));
                maps.append(2, new Param("description", tv_content.getEditText().getText().toString()));
            }

            @Override
            protected Void doInBackground(Void... params) {
                ArrayList<OssDataModel> ossFiles = new ArrayList<>();
                // Image URLs kept from an earlier publish that failed go first. Image keys then
                // start after the form fields: with 8 fields and 3 pictures, keys 8, 9 and 10.
                while (maps.keyAt(maps.size() - 1) >= 8) maps.removeAt(maps.size() - 1);
                // Each picture takes the next key in display order. The images[] entries therefore
                // reach the map in the same order as the thumbnails.
                int j = maps.size();
                for (PictureModel model : mAdapter.getDataList()) {
                    if (model.isHasPic()) {
                        OssDataModel ossDataModel = ImageUtil.compressOssImage("goods/", String.valueOf(user.getUser_id()), model.getPath().replace("file://", ""), j);
                        ossFiles.add(ossDataModel);
                        j++;
                    }
                }
                // A new handle list and a zeroed counter mean a repeated publish starts again from
                // the first file.
                taskList = new CopyOnWriteArrayList<>();
                lastPositiom = 0;
                // Starts only the first upload. Each success callback starts the next one, so
                // uploads never run side by side.
                toUpload(user, ossFiles.get(lastPositiom), ossFiles);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
            }
        }.execute();
    }

    /**
     * Receives the photos chosen in the album. Each path becomes a picture model with hasPic set
     * and is inserted before the add cell, under the same nine-picture cap as the gallery branch.
     */
    public void onEvent(PhotoGetEvent event) {
        ArrayList<String> photo_album_picture = event.getPhotoList();
        if (photo_album_picture != null) {
            int size = 0;
            for (int i = 0; i < photo_album_picture.size(); i++) {
                if (mAdapter.getDataList().size() <= maxSize) {//如果图片加载数大于9 就不在继续加载
                    PictureModel pictureModel = new PictureModel();
                    pictureModel.setHasPic(true);
                    pictureModel.setPath(photo_album_picture.get(i));
                    size = mAdapter.getDataList().size() - 1 < 0 ? 0 : mAdapter.getDataList().size() - 1;
                    mAdapter.addData(size, pictureModel);
                }
            }
            mRecyclerView.scrollToPosition(size);
        }
    }

    private LocationManagerProxy mLocationManagerProxy;

    //初始化定位
    private void initLocation() {
        // Asks the AMap proxy for updates from its lbs provider at a 60 * 1000 ms interval and a
        // distance of 15. Turning GPS off leaves only that provider.
        mLocationManagerProxy = LocationManagerProxy.getInstance(mContext);
        mLocationManagerProxy.requestLocationData("lbs", 60 * 1000, 15, aMapLocationListener);
        mLocationManagerProxy.setGpsEnable(false);
    }

    /**
     * Uploads one compressed file in the background and records its handle for cancelling. On
     * success it saves the object key, then either starts the next file or posts the form. A null
     * dataModel starts nothing, and the chain stops there.
     */
    private void toUpload(final User user, final OssDataModel dataModel, final ArrayList<OssDataModel> ossFiles) {
        if (dataModel != null) {
            taskList.add(dataModel.getOssData().uploadInBackground(new SaveCallback() {

                @Override
                public void onSuccess(String objectKey) {
                    // Stores the object key under the picture's own key, such as 8, 9 and 10.
                    // These keys rise above 0 to 7, so append adds at the end.
                    maps.append(dataModel.getPosition(), new Param("images[]", objectKey));
                    lastPositiom++;
                    toLogI("上传onSuccess==  id==" + maps.get(dataModel.getPosition()) + ",img==" + objectKey);
                    // When the count of successes equals the number of files, every picture is
                    // uploaded. The full map is then posted with the user's token.
                    if (lastPositiom == ossFiles.size()) {
                        toLogI("map==" + maps);
                        OkHttpClientManager.postAsyn(user.getToken(), maps, "member_goods/publishGoods", new OkHttpClientManager.ResultCallback<String>() {
                            @Override
                            public void onError(final Request request, Exception e) {
                                toLogE("onError==" + request);
                                // UI work in these callbacks goes through runOnUiThread before
                                // touching the dialog or showing a toast.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mDialog != null) {
                                            mDialog.dismiss();
                                        }
                                        showToast(mToolbar, "发布失败");
                                    }
                                });
                            }

                            @Override
                            public void onResponse(final String response) {
                                toLogI("onResponse==" + response);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mDialog != null)
                                            mDialog.dismiss();
                                        try {
                                            JSONObject obj = new JSONObject(response);
                                            // Code 1 is a failure, shown with the server's msg or
                                            // a default message. Any other code counts as success,
                                            // including a missing one, since optInt returns 0.
                                            if (obj.optInt("code") == 1) {
                                                showToast(mToolbar, obj.optString("msg", "发布失败"));
                                            } else {
                                                // Adds the server's points (default 0) to the local
                                                // total and saves the user. It then posts
                                                // PointsEvent and InfoEvent and closes the screen
                                                // through timeFinish.
                                                final int points = obj.optJSONObject("info").optInt("points", 0);
                                                user.setPoints(user.getPoints().intValue() + points);
                                                showToast(mToolbar, "发布成功！积分" + points);
                                                UserDaoHelper.getInstance().insert(user);
                                                EventBus.getDefault().post(new PointsEvent(user.getPoints().intValue()));
                                                EventBus.getDefault().post(new InfoEvent(true));
                                                timeFinish();
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            showToast(mToolbar, "数据解析错误!");
                                        }
                                    }
                                });
                            }
                        });
                    } else {
                        // lastPositiom has just been incremented, so this is the next file in
                        // ossFiles.
                        toUpload(user, ossFiles.get(lastPositiom), ossFiles);
                    }
                }

                @Override
                public void onProgress(String objectKey, int byteCount, int totalSize) {

                }

                @Override
                public void onFailure(String objectKey, OSSException e) {
                    // One failure cancels every upload of this publish and dismisses the dialog.
                    // Keys already stored at 8 and above stay in maps until ok() trims them on the
                    // next attempt.
                    for (TaskHandler taskHandler : taskList) {
                        taskHandler.cancel();
                    }
                    toLogE("上传onFailure==" + objectKey);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mDialog != null) {
                                mDialog.dismiss();
                            }
                            showToast(mToolbar, "图片上传失败");
                        }
                    });
                }
            }));
        }
    }

    //宝贝地址和宝贝成新
    private class GoodsAddress extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // Builds three lists in step from BaseApplication.privanceList: province names, city
            // names per province, and area names per city. Picker indexes (i, j, k) read straight
            // from privances[i], citys[i][j] and areas[i][j][k].
            for (PrivanceModel privanceModel : BaseApplication.privanceList) {
                privances.add(privanceModel.getPrivanceName());
                ArrayList<String> citylist = new ArrayList<>();//添加市
                ArrayList<ArrayList<String>> midlist = new ArrayList<ArrayList<String>>();
                for (CityModel cityModel : privanceModel.getCityList()) {
                    citylist.add(cityModel.getCityName());
                    ArrayList<String> arealist = new ArrayList<>();//添加区
                    for (AreaModel areaModel : cityModel.getAreaList()) {
                        arealist.add(areaModel.getAreaName());
                    }
                    midlist.add(arealist);
                }
                areas.add(midlist);
                citys.add(citylist);
            }
            // Gives the address picker its data and starts it at the first province, city and
            // area.
            addressOptions.setPicker(privances, citys, areas, true);
            addressOptions.setSelectOptions(0, 0, 0);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // tv_address gets its click listener only here, after the three address lists are
            // filled.
            tv_address.setOnClickListener(listener);
            addressOptions.setOnoptionsSelectListener(new OptionsPopupWindow.OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int option2, int options3) {
                    //返回的分别是三个级别的选中位置
                    maps.append(3, new Param("city_name", citys.get(options1).get(option2)));
                    // A hand-picked address replaces the city and area at keys 3 and 4. The
                    // coordinates at keys 5 and 6 still come from the location listener.
                    maps.append(4, new Param("area_name", areas.get(options1).get(option2).get(options3)));
                    tv_address.setText(privances.get(options1) + " " + citys.get(options1).get(option2) + " " + areas.get(options1).get(option2).get(options3));
                }
            });
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The labels are listed in order, and their index is what is sent.
            final ArrayList<String> newList = new ArrayList<>();
            newList.add("一成新");
            newList.add("二成新");
            newList.add("三成新");
            newList.add("四成新");
            newList.add("五成新");
            newList.add("六成新");
            newList.add("七成新");
            newList.add("八成新");
            newList.add("九成新");
            newList.add("全新");
            // All three popups are created here on the UI thread. This task and GooodsClassTask
            // rely on that.
            newOptions = new OptionsPopupWindow(mContext);
            addressOptions = new OptionsPopupWindow(mContext);
            classOptions = new OptionsPopupWindow(mContext);
            newOptions.setPicker(newList);
            newOptions.setOnoptionsSelectListener(new OptionsPopupWindow.OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int option2, int options3) {
                    tv_new.setText(newList.get(options1));
                    // Stores the condition as position + 1: the first label sends "1" and the last
                    // sends "10".
                    maps.append(7, new Param("condition", String.valueOf(options1 + 1)));
                }
            });
            tv_new.setOnClickListener(listener);
        }
    }

    private class GooodsClassTask extends AsyncTask<Void, Void, Void> {
        /**
         * These three lists are filled in step, so index i in each refers to the same likeMap
         * entry: the category name, the category key, and the names of its subcategories.
         */
        private ArrayList<String> likeList1 = new ArrayList<>();
        private ArrayList<LikeModel> likeList = new ArrayList<>();
        private ArrayList<ArrayList<String>> likeList2 = new ArrayList<ArrayList<String>>();

        @Override
        protected Void doInBackground(Void... params) {
            // Walks likeMap once. Storing each key object lets a later selection find its entry
            // again without depending on a second walk.
            for (Map.Entry<LikeModel, ArrayList<LikeModel>> entity : BaseApplication.likeMap.entrySet()) {
                LikeModel key = entity.getKey();
                ArrayList<LikeModel> value = entity.getValue();
                likeList1.add(key.getName());
                likeList.add(key);
                ArrayList<String> list = new ArrayList<>();
                for (LikeModel likeModel : value) {
                    list.add(likeModel.getName());
                }
                likeList2.add(list);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Any exception during picker setup is only printed; tv_class keeps the click listener
            // set just before.
            try {
                tv_class.setOnClickListener(listener);
                classOptions.setPicker(likeList1, likeList2, true);
                classOptions.setOnoptionsSelectListener(new OptionsPopupWindow.OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int option2, int options3) {
                        tv_class.setText(likeList2.get(options1).get(option2));
                        // Shows the subcategory name and looks up its id through the stored key
                        // object. The id therefore comes from the same entry as the name, and it
                        // is saved as gc_id at key 1.
                        maps.append(1, new Param("gc_id", String.valueOf(BaseApplication.likeMap.get(likeList.get(options1)).get(option2).getId())));
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * One listener serves all three picker fields, choosing the popup by view id. Each field gets
     * it only after its picker has data: condition in onPreExecute, address and category in their
     * tasks' onPostExecute.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.post_goods_address:
                    addressOptions.showAtLocation(tv_address, Gravity.BOTTOM, 0, 0);
                    break;
                case R.id.post_goods_class:
                    classOptions.showAtLocation(tv_class, Gravity.BOTTOM, 0, 0);
                    break;
                case R.id.post_goods_new:
                    newOptions.showAtLocation(tv_new, Gravity.BOTTOM, 0, 0);
                    break;
            }
        }
    };
}
