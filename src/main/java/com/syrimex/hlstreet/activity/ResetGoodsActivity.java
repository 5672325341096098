/*
 * Edits an existing goods listing that arrives as a serialized GoodsModel. On start it downloads
 * the listing's image URLs to external storage one after another. After the last download it fills
 * the form, builds a horizontal picture strip ending in an add tile, and seeds a slot-keyed
 * SparseArray of request parameters. The condition, category and address pickers update both the
 * visible text and their parameter slots. Submitting validates the form, compresses and uploads
 * each picture to OSS in turn, stores each returned object key as a parameter, and after the last
 * upload posts everything to member_goods/editGoods. Pictures from the camera or album arrive as
 * EventBus events and are inserted before the add tile.
 */
package com.syrimex.hlstreet.activity;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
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
import com.syrimex.hlstreet.model.AreaModel;
import com.syrimex.hlstreet.model.CityModel;
import com.syrimex.hlstreet.model.GoodsModel;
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

/**
 * 修改宝贝
 */
public class ResetGoodsActivity extends BaseActivity {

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

    /**
     * Stays null until downloadPicture has fetched every image and built the strip; ok() checks
     * for that before reading the pictures.
     */
    private RBAdapter mAdapter;
    /**
     * The data list holds up to this many pictures plus the trailing add tile. A list size greater
     * than maxSize therefore means the limit has been reached.
     */
    private int maxSize = 9;//最大照片数
    /**
     * Backing list passed to the adapter. It holds the pictures first and the add tile (hasPic
     * false) last.
     */
    private List<PictureModel> dataList = new ArrayList<>(0);


    /**
     * Three parallel levels for the address picker, indexed [province][city][area]. They are
     * filled by GoodsAddress and read again by its selection listener.
     */
    private ArrayList<String> privances = new ArrayList<>();
    private ArrayList<ArrayList<String>> citys = new ArrayList<>();
    private ArrayList<ArrayList<ArrayList<String>>> areas = new ArrayList<>();

    private OptionsPopupWindow addressOptions;
    private OptionsPopupWindow newOptions;
    private OptionsPopupWindow classOptions;

    /**
     * Parameters sent with the edit request, keyed by slot: 0 name, 1 gc_id, 2 description, 3
     * city_name, 4 area_name, 5 longitude, 6 latitude, 7 condition, 8 goods_id. From 9 upward
     * there is one images[] entry per uploaded picture.
     */
    private SparseArray<Param> maps = new SparseArray<>();
    /**
     * Number of pictures uploaded so far in the current submit. It serves both as the index of the
     * next file in ossFiles and as the completion test.
     */
    private int lastPositiom = 0;

    /**
     * Handles of the uploads started by the latest submit, so that onDestroy or an upload failure
     * can cancel them. ok() swaps in a new list on every submit.
     */
    private CopyOnWriteArrayList<TaskHandler> taskList = new CopyOnWriteArrayList<>();
    private MaterialDialog mDialog;

    private GoodsModel goods;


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

    /**
     * Called on the main thread with a camera or album result. A camera event carries one picture
     * and is rejected with a message when its picture string is empty. An album event adds
     * pictures from its list for as long as the limit allows.
     */
    public void onEventMainThread(PictureEvent event) {
        int size = 0;
        if (event.isCAMERA()) {
            if (TextUtils.isEmpty(event.getPicture().getPicture())) {
                Snackbar.make(mToolbar, "获取图片失败了的说Q-Q", Snackbar.LENGTH_SHORT).show();
                Log.e(TAG, "获取图片失败了的说Q-Q");
            } else {
                // The insert index is size - 1, which is the add tile's slot. With 3 pictures plus
                // the tile, size 4 gives index 3, and the tile moves to 4. An empty list clamps
                // the index to 0.
                size = mAdapter.getDataList().size() - 1 < 0 ? 0 : mAdapter.getDataList().size() - 1;
                mAdapter.addData(size, event.getPicture());
                mRecyclerView.scrollToPosition(size);
            }
        } else {
            //剥离需要的数量
            ArrayList<PictureModel> pictures = event.getPictures();
            if (pictures != null && !pictures.isEmpty()) {
                for (int i = 0; i < pictures.size(); i++) {
                    // An add is allowed while size ≤ maxSize. With 8 pictures plus the tile (size
                    // 9), one more fits; size then reaches 10 and the remaining pictures are
                    // skipped, though the loop keeps running.
                    if (mAdapter.getDataList().size() <= maxSize) {
                        size = mAdapter.getDataList().size() - 1 < 0 ? 0 : mAdapter.getDataList().size() - 1;
                        mAdapter.addData(size, pictures.get(i));
                    }
                }
                // size holds the index of the last insert, or 0 if no picture fit.
                mRecyclerView.scrollToPosition(size);
            }
        }

    }

    @Override
    protected void getBundleExtras(Bundle extras) {
        super.getBundleExtras(extras);
        // The listing being edited; every later step reads it. initView stops with a toast when it
        // is absent.
        goods = (GoodsModel) extras.getSerializable("goods");
    }

    @SuppressWarnings("deprecation")
    @Override
    public void initView() {
        setSupportActionBar(mToolbar);
        ActionBar mActionBar = getSupportActionBar();
        if (mActionBar == null) {
            showToast(mToolbar, getResources().getString(R.string.activity_error));
            return;
        } else {
            mActionBar.setDisplayHomeAsUpEnabled(true);
            mActionBar.setTitle("修改宝贝");
            // Without a listing the method returns before the confirm button gets a listener and
            // before any download, so the form stays empty.
            if(goods==null){
                showToast(mToolbar,"加载失败");
                return;
            }
            //确认
            ImageView post_goods_ok = ButterKnife.findById(mToolbar, R.id.post_goods_ok);
            //自定义ActionBar的位置
            Toolbar.LayoutParams params = (Toolbar.LayoutParams) post_goods_ok.getLayoutParams();
            params.gravity = Gravity.RIGHT;
            post_goods_ok.setLayoutParams(params);
            post_goods_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ok();
                }
            });

            // Images are saved under external storage, so the form is loaded only when that
            // storage is mounted. Otherwise only the toast appears.
            if (!android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
                showToast(mToolbar, "SD卡不存在");
            } else {
                // A non-cancelable, indeterminate progress dialog. It is shown when a submit
                // starts and dismissed by an upload failure or by either outcome of the edit
                // request.
                mDialog = new MaterialDialog.Builder(this)
                        .content("正在上传...")
                        .progress(true, 0)
                        .theme(Theme.DARK)
                        .contentColorRes(R.color.white)
                        .cancelable(false)
                        .build();


                // A listing with an empty image list falls back to its cover image, so one picture
                // is always downloaded.
                if(goods.getImages().isEmpty()){
                    goods.getImages().add(goods.getFm_image());
                }

                // Starts the download chain at index 0. The form is built only once the chain
                // reaches the end of the list.
                downloadPicture(goods.getImages(), 0);

            }

        }

    }

    /**
     * Recursive download chain. Each success replaces imgs[position] with the string the callback
     * returns and calls itself with position + 1. When position equals the list size, every entry
     * has been replaced and the form is built. A download error shows a toast and finishes the
     * activity. Because initView passes goods.getImages() itself, the build step reads the
     * replaced values back from the listing.
     */
    public void downloadPicture(final ArrayList<String> imgs, final int position) {
        toLogI(imgs.toString()+"\n"+position);
        if(imgs.size()==position){

            tv_name.getEditText().setText(goods.getGoods_name());
            tv_content.getEditText().setText(goods.getGoods_description());
            tv_address.setText(goods.getAddress());
            tv_new.setText(goods.getCondition());

            // Each image becomes a picture model whose position is its index, and the model goes
            // into dataList before its size is parsed. Later setters therefore still affect the
            // listed model.
            int size=goods.getImages().size();
            for(int i=0;i<size;i++){
                PictureModel pictureModel=new PictureModel();
                String picture=goods.getImages().get(i);
                pictureModel.setPath(picture);
                pictureModel.setHasPic(true);
                pictureModel.setPosition(i);
                dataList.add(pictureModel);
                //图片地址形如: xxx.jpg_宽x高_比例.jpg
                try{
                    // For example, "a.jpg_640x480_1.33.jpg" splits on "_" into three parts. Part
                    // 2, with ".jpg" removed, gives quotient 1.33, and part 1 split on "x" gives
                    // width 640 and height 480. Fewer than three parts leaves these fields unset.
                    // A bad number stops the parsing, but the picture stays in the list.
                    String[] split = picture.split("_");
                    if(split.length>2){
                        pictureModel.setQuotient(Float.parseFloat(split[2].replace(".jpg","").trim()));
                        String[] xes=split[1].split("x");
                        pictureModel.setHeigth(Long.parseLong(xes[1]));
                        pictureModel.setWidth(Long.parseLong(xes[0]));
                    }

                }catch (NumberFormatException e){
                    e.printStackTrace();
                }

            }

            // The "add" tile is appended even to nine pictures, so one can be added again after a
            // delete; its click refuses a tenth.
            if (size <= maxSize) {
                //添加添加图标
                PictureModel pictureModel = new PictureModel();
                pictureModel.setHasPic(false);
                dataList.add(pictureModel);
            }

            //初始化maps
            maps.append(0, new Param("name",goods.getGoods_name()));
            maps.append(1, new Param("gc_id",String.valueOf(goods.getGooods_class_id())));
            maps.append(2, new Param("description",goods.getGoods_description()));
            String[] split = goods.getAddress().split(" ");
            maps.append(3, new Param("city_name", split[0].trim()));
            maps.append(4, new Param("area_name",  split[1].trim()));
            maps.append(5, new Param("longitude",  String.valueOf(goods.getLongitude())));
            maps.append(6, new Param("latitude",  String.valueOf(goods.getLatitude())));
            maps.append(7, new Param("condition",  String.valueOf(goods.getCondition_num())));
            maps.append(8, new Param("goods_id",  String.valueOf(goods.getGooods_id())));

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            mRecyclerView.setLayoutManager(linearLayoutManager);
            mRecyclerView.setItemAnimator(new DefaultItemAnimator());
            mAdapter = new RBAdapter(mContext, dataList, R.layout.upload_photo_item);
            mRecyclerView.setAdapter(mAdapter);

            ViewGroup.LayoutParams params = mRecyclerView.getLayoutParams();
            // Matches the square tiles, which convert sizes to a quarter of the screen width, plus
            // a fixed dimension. On a 1080 px wide screen the tiles are 270 px.
            params.height = mScreenWidth / 4 + getResources().getDimensionPixelOffset(R.dimen.common_28dp);
            mRecyclerView.setLayoutParams(params);
            // GoodsAddress must start first. Its onPreExecute runs inside execute() on this thread
            // and creates the three popups, including the classOptions that GooodsClassTask fills
            // in its own onPostExecute.
            new GoodsAddress().execute();
            new GooodsClassTask().execute();
        }else {
            try {
                OkHttpClientManager.getDownloadDelegate().downloadAsyn(imgs.get(position),
                        Environment.getExternalStorageDirectory().toString() + "/hlstreet/"
                        , new OkHttpClientManager.ResultCallback<String>() {
                            @Override
                            public void onError(Request request, Exception e) {
                                toLogE("download imag onError==" + request.toString());
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showToast(mToolbar,"加载失败");
                                        timeFinish();
                                    }
                                });
                            }

                            @Override
                            public void onResponse(String response) {
                                toLogI("download imag onResponse==" + response);
                                // Overwrites the URL in place before moving on, so when the chain
                                // ends the list holds only downloaded results.
                                imgs.set(position, response);
                                downloadPicture(imgs,position+1);
                            }
                        }
                );
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Binds each tile of the strip. A picture tile loads its image with Fresco, offers delete, and
     * opens the photo browser. The add tile opens the photo picker while the limit allows.
     */
    private class RBAdapter extends RVAdapter<PictureModel> {

        public RBAdapter(Context mContext, List<PictureModel> datas, int layoutId) {
            super(mContext, datas, layoutId);
        }

        @Override
        public void convert(RecyclerHolder holder, final PictureModel model, final int position) {
            ImageButton delete = holder.getView(R.id.upload_photo_item_detele);
            final SimpleDraweeView iv = holder.getView(R.id.upload_photo_item_iv);
            ViewGroup.LayoutParams params = iv.getLayoutParams();
            // Tiles are square, with each side a quarter of the screen width.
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
                                // Records the decoded size on the model, replacing any size parsed
                                // from the file name.
                                if (imageInfo == null) {
                                    return;
                                }
                                model.setWidth(imageInfo.getWidth());
                                model.setHeigth(imageInfo.getHeight());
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
                    @Override
                    public void onClick(View v) {

                        // Passes only real pictures to the browser. Since the add tile is always
                        // last, a picture's adapter position equals its index in this list.
                        ArrayList<String> list = new ArrayList<>();
                        for (int i = 0; i < getDataList().size(); i++) {
                            PictureModel mo = getDataList().get(i);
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
                holder.getView(R.id.upload_photo_item_iv).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The size includes the add tile, so a size above maxSize means maxSize
                        // pictures are already present.
                        if (getDataList().size() > maxSize) {
                            showToast(mToolbar, "最多选" + maxSize + "张");
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("isAvatar", false);
                            // Both counts include the add tile, so their difference is the number
                            // of pictures still allowed. For example, 3 pictures give nowCount 4
                            // and totalCount 10, a difference of 6.
                            bundle.putInt("totalCount", maxSize + 1);
                            bundle.putInt("nowCount", mAdapter.getDataList().size());
                            readyGo(SelectPhotoActivity.class, bundle);
                        }
                    }
                });
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the uploads recorded for the latest submit, so their callbacks do not go on to
        // post the edit.
        for (TaskHandler taskHandler : taskList) {
            taskHandler.cancel();
        }
    }

    /**
     * Checks login, name, description, pictures, address, category and condition in that order,
     * and the first failure shows a toast. Only a fully valid form starts the background submit.
     */
    public void ok() {
        final User user = UserDaoHelper.getInstance().getOnlineUser();
        if (user == null) {
            showToast(mToolbar, "必须登录才能发布宝贝");
        } else if (TextUtils.isEmpty(tv_name.getEditText().getText().toString())) {
            showToast(mToolbar, "宝贝名称为空");
        } else if (TextUtils.isEmpty(tv_content.getEditText().getText().toString())) {
            showToast(mToolbar, "宝贝描述为空");
        } else if (mAdapter == null || mAdapter.getDataList().size() <=1) {
            showToast(mToolbar, "请添加图片");
        } else if (tv_address.getText().toString().equals("正在定位...") || tv_address.getText().toString().equals("定位失败,请手动定位")) {
            showToast(mToolbar, "定位失败,请重新定位");
        } else if (TextUtils.isEmpty(tv_class.getText().toString())) {
            showToast(mToolbar, "宝贝分类为空");
        } else if (TextUtils.isEmpty(tv_new.getText().toString())) {
            showToast(mToolbar, "宝贝成新为空");
        } else {


            //提交信息

            new AsyncTask<Void, Void, Void>() {

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    if (mDialog != null) mDialog.show();

                    // Reads the edited name and description on the main thread before the
                    // background step, overwriting the values seeded from the listing.
                    maps.append(0, new Param("name",tv_name.getEditText().getText().toString()));
                    maps.append(2, new Param("description",tv_content.getEditText().getText().toString()));
                }

                @Override
                protected Void doInBackground(Void... params) {
                    // Runs off the main thread, because every picture is compressed here before
                    // any upload starts.
                    ArrayList<OssDataModel> ossFiles=new ArrayList<>();
                    // Picture keys kept from an earlier submit that failed go first. Picture keys
                    // then start after the field slots, 9 when slots 0..8 are filled, and each
                    // picture takes the next key.
                    while (maps.keyAt(maps.size() - 1) >= 9) maps.removeAt(maps.size() - 1);
                    // Each compressed file carries its parameter key in its OssDataModel. toUpload
                    // reads that key back to store the object key under it.
                    int i = maps.size();
                    for (PictureModel model : mAdapter.getDataList()) {
                        if (model.isHasPic()) {
                            ossFiles.add(ImageUtil.compressOssImage("goods/", String.valueOf(user.getUser_id()),
                                    model.getPath().replace("file://", ""), i++));
                        }
                    }
                    // The handle list and counter are reset so that a repeated submit starts again
                    // from the first file.
                    taskList = new CopyOnWriteArrayList<>();
                    lastPositiom = 0;
                    // Starts only the first upload. Each success in toUpload starts the next one,
                    // so the files go up strictly one after another.
                    toUpload(user,ossFiles.get(lastPositiom),ossFiles);
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                }
            }.execute();
        }
    }


    /**
     * Adds album paths as new picture models before the add tile. It uses the same size ≤ maxSize
     * rule and the same insert index as onEventMainThread.
     */
    public void onEvent(PhotoGetEvent event) {
        ArrayList<String> photo_album_picture = event.getPhotoList();
        if (photo_album_picture != null) {
            int size = 0;
            for (int i = 0; i < photo_album_picture.size(); i++) {
                if (mAdapter.getDataList().size() <= maxSize) {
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

    /**
     * Shared click handler for the three picker rows. It is attached only after the matching popup
     * has been created and given its data.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.post_goods_address://所在地区
                    addressOptions.showAtLocation(tv_address, Gravity.BOTTOM, 0, 0);
                    break;
                case R.id.post_goods_class://宝贝分类
                    classOptions.showAtLocation(tv_class, Gravity.BOTTOM, 0, 0);
                    break;
                case R.id.post_goods_new://宝贝成新
                    newOptions.showAtLocation(tv_new, Gravity.BOTTOM, 0, 0);
                    break;
            }
        }
    };

    /**
     * 上传图片
     */
    private void toUpload(final User user, final OssDataModel dataModel, final ArrayList<OssDataModel> ossFiles){
        // Uploads one file in the background and records its task handle. On success the returned
        // object key is stored, and then either the next file is uploaded or, after the last one,
        // the full parameter set is posted. A null model starts nothing.
        if(dataModel!=null){
            taskList.add(dataModel.getOssData().uploadInBackground(new SaveCallback() {
                @Override
                public void onSuccess(String objectKey) {
                    // The object key is stored under the file's own slot, so the repeated images[]
                    // entries stay distinct and keep picture order. SparseArray.append replaces
                    // the value when the key already exists.
                    maps.append(dataModel.getPosition(), new Param("images[]",objectKey));
                    lastPositiom++;
                    toLogI("上传onSuccess==  id=="+maps.get(dataModel.getPosition())+",img=="+objectKey);
                    // With three files, the third success makes lastPositiom 3, which equals the
                    // size, so the edit request is sent instead of another upload.
                    if(lastPositiom ==ossFiles.size()){
                        toLogI("map=="+maps);
                        OkHttpClientManager.postAsyn(user.getToken(), maps, "member_goods/editGoods",
                                new OkHttpClientManager.ResultCallback<String>() {
                                    @Override
                                    public void onError(Request request, Exception e) {
                                        toLogE("onError=="+request);
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (mDialog != null) mDialog.dismiss();
                                                showToast(mToolbar, "修改失败");
                                            }
                                        });
                                    }

                                    @Override
                                    public void onResponse(final String response) {
                                        toLogI("onResponse==" + response);
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (mDialog != null) mDialog.dismiss();
                                                try {
                                                    JSONObject obj = new JSONObject(response);
                                                    // A response code of 1 means failure and shows the
                                                    // server's msg. Any other code counts as success: it
                                                    // broadcasts InfoEvent(true) and finishes the
                                                    // activity. Unparsable JSON leaves the screen open
                                                    // with an error toast.
                                                    if (obj.optInt("code") == 1) {
                                                        showToast(mToolbar, obj.optString("msg",
                                                                "修改失败"));
                                                    } else {
                                                        showToast(mToolbar, "修改成功");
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
                    }else {
                        toUpload(user,ossFiles.get(lastPositiom),ossFiles);
                    }
                }

                @Override
                public void onProgress(String objectKey, int byteCount, int totalSize) {

                }

                @Override
                public void onFailure(String objectKey, OSSException ossException) {
                    // Cancels every upload of this submit. Image keys already stored in maps are
                    // removed by the trimming in the next submit.
                    for (TaskHandler taskHandler : taskList) {
                        taskHandler.cancel();
                    }
                    toLogE("上传onFailure==" + objectKey);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mDialog != null) mDialog.dismiss();
                            showToast(mToolbar, "图片上传失败");
                        }
                    });
                }
            }));
        }
    }

    //加载分类数据
    private class GooodsClassTask extends AsyncTask<Void, Void, Void> {
        /**
         * likeList1 and likeList2 are the parent and child name levels for the picker. likeList
         * keeps the parent models, so a choice can be mapped back to likeMap.
         */
        private ArrayList<String> likeList1 = new ArrayList<>();
        private ArrayList<LikeModel> likeList = new ArrayList<>();
        private ArrayList<ArrayList<String>> likeList2 = new ArrayList<>();

        /**
         * Stays empty when no category matches the listing, and the category row then shows no
         * text.
         */
        String class_name="";

        @Override
        protected Void doInBackground(Void... params) {
            for (Map.Entry<LikeModel, ArrayList<LikeModel>> entity : BaseApplication.likeMap.entrySet()) {
                LikeModel key = entity.getKey();

                ArrayList<LikeModel> value = entity.getValue();

                likeList1.add(key.getName());
                likeList.add(key);

                ArrayList<String> list = new ArrayList<>();
                for (LikeModel model : value) {
                    // The listing's current category is found only when both the parent id matches
                    // gc_id_1 and the child id matches gc_id_2.
                    if(goods.getGc_id_1()==key.getId()&&goods.getGc_id_2()==model.getId()){
                        class_name=model.getName();
                    }
                    list.add(model.getName());
                }
                likeList2.add(list);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                tv_class.setText(class_name);
                tv_class.setOnClickListener(listener);


                classOptions.setPicker(likeList1, likeList2, true);
                classOptions.setOnoptionsSelectListener(new OptionsPopupWindow.OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int option2, int options3) {
                        tv_class.setText(likeList2.get(options1).get(option2));
                        // Looks up the chosen child again in likeMap through the parent at
                        // options1. This relies on likeMap iterating in the same order as when the
                        // lists were built.
                        maps.append(1, new Param("gc_id",String.valueOf(BaseApplication.likeMap.get(likeList.get(options1)).get(option2).getId())));
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Creates all three popups and sets up the condition picker on the main thread. It builds the
     * province, city and area lists in the background and wires the address selection afterwards.
     */
    private class GoodsAddress extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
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
            newOptions = new OptionsPopupWindow(mContext);
            addressOptions = new OptionsPopupWindow(mContext);
            classOptions = new OptionsPopupWindow(mContext);

            newOptions.setPicker(newList);
            newOptions.setOnoptionsSelectListener(new OptionsPopupWindow.OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int option2, int options3) {
                    tv_new.setText(newList.get(options1));
                    // Condition is sent 1-based: "一成新" at index 0 becomes "1", and "全新" at index 9
                    // becomes "10".
                    maps.append(7, new Param("condition",String.valueOf(options1+1)));

                }
            });
            tv_new.setOnClickListener(listener);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Fills the shared privances, citys and areas lists in parallel, one entry per
            // province. Each province has its own city list and per-city area lists.
            for (PrivanceModel privanceModel : BaseApplication.privanceList) {
                privances.add(privanceModel.getPrivanceName());
                ArrayList<String> citylist = new ArrayList<>();
                ArrayList<ArrayList<String>> midlist = new ArrayList<>();
                for (CityModel cityModel : privanceModel.getCityList()) {
                    citylist.add(cityModel.getCityName());
                    ArrayList<String> arealist = new ArrayList<>();
                    for (AreaModel areaModel : cityModel.getAreaList()) {
                        arealist.add(areaModel.getAreaName());
                    }
                    midlist.add(arealist);
                }
                areas.add(midlist);
                citys.add(citylist);
            }
            // Starts the address picker on the first province, city and area.
            addressOptions.setPicker(privances, citys, areas, true);
            addressOptions.setSelectOptions(0, 0, 0);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            tv_address.setOnClickListener(listener);
            addressOptions.setOnoptionsSelectListener(new OptionsPopupWindow.OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int option2, int options3) {
                    // Only city and area are sent to the server. The province appears only in the
                    // displayed text, which is joined with single spaces.
                    maps.append(3, new Param("city_name",citys.get(options1).get(option2)));
                    maps.append(4, new Param("area_name",areas.get(options1).get(option2).get(options3)));
                    tv_address.setText(privances.get(options1) + " " + citys.get(options1).get(option2) + " " + areas.get(options1).get(option2).get(options3));
                }
            });
        }
    }

}
