package com.syrimex.hlstreet.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.syrimex.hlstreet.BaseActivity;
import com.syrimex.hlstreet.R;
import com.syrimex.hlstreet.event.PictureEvent;
import com.syrimex.hlstreet.model.PictureModel;
import com.syrimex.hlstreet.utils.CommonUtil;
import com.syrimex.hlstreet_library.draweeview.ImageFloder;
import com.syrimex.hlstreet_library.draweeview.PhotoGetEvent;
import com.syrimex.hlstreet_library.loadview.RVAdapter;
import com.syrimex.hlstreet_library.loadview.RecyclerHolder;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FilenameFilter;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class SelectPhotoActivity extends BaseActivity {
    @Bind(R.id.photo_select_rcv)
    RecyclerView mRecyclerView;
    @Bind(R.id.photo_select_toolbar)
    Toolbar mToolbar;
    @Bind(R.id.photo_select_dir)
    TextView select_dir;
    @Bind(R.id.photo_select_scaning)
    TextView select_scaning;
    /**
     * Directory paths that already have an ImageFloder, so each folder is added once even though
     * the cursor yields one row per image. The scan sets this to null when it finishes.
     */
    private HashSet<String> mDirPaths;

    /**
     * Folders shown in the popup. Only folders whose directory listing succeeded are added, and
     * the selected flag marks the folder now shown in the grid.
     */
    private List<ImageFloder> mImageFloderList;
    /**
     * Largest image count seen so far during the scan. It starts at 0, so the first folder with a
     * readable listing always takes the lead.
     */
    private int maxImagsSize;
    /**
     * Folder whose images the grid shows: the largest folder after the scan, then whichever folder
     * is tapped in the popup. PhotoAdpter reads it when constructed, so it must be set before the
     * adapter is built.
     */
    private File maxImgDir = new File("");
    /**
     * File names of the shown folder, filtered to .jpg, .png and .jpeg, with an extra entry
     * inserted at index 0 for the camera tile.
     */
    private List<String> imgList = new ArrayList<>();
    public List<String> mSelectedImage = new LinkedList<>();
    private PhotoAdpter photoAdapter = null;
    private ActionBar bar;

    /**
     * Read from the launching extras; when true, posted PhotoGetEvents are marked as a change and
     * carry change_position.
     */
    boolean isChangeItem;
    /**
     * When false, a camera capture is posted on its own as a PictureEvent instead of joining the
     * selection.
     */
    boolean isTopic;
    int change_position;
    /**
     * selectorCount is totalCount minus nowCount; for example, totalCount 9 and nowCount 3 allow 6
     * more images.
     */
    int totalCount;
    int nowCount;
    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_photo_select;
    }

    /**
     * The collections are created here; SearchPhotoTask fills them during the scan.
     */
    public SelectPhotoActivity(){
        mDirPaths=new HashSet<>();
        mImageFloderList=new ArrayList<>();
    }

    /**
     * Defaults apply when a key is missing: change_position 1, totalCount 1 and nowCount 0, so a
     * launch with no extras allows a single image.
     */
    @Override
    protected void getBundleExtras(Bundle extras) {
        super.getBundleExtras(extras);
        isChangeItem = extras.getBoolean("isChangeItem",false);
        isTopic= extras.getBoolean("isTopic",false);
        change_position=extras.getInt("change_position",1);
        totalCount=extras.getInt("totalCount",1);
        nowCount=extras.getInt("nowCount",0);
    }

    /**
     * Folder picker. It stays null until the scan finishes, which is why the folder label's click
     * handler checks it.
     */
    private PopupWindow popupWindow = null;

    /**
     * Without mounted external storage, this shows a notice and leaves at once. The title, the
     * confirm button and the scan are only set up when an action bar exists.
     */
    @Override
    public void initView() {
        setSupportActionBar(mToolbar);
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            Snackbar.make(mToolbar,"暂无外部存储",Snackbar.LENGTH_SHORT).show();
            onBackPressed();
            return;
        }
        bar=getSupportActionBar();
        if (bar != null) {
            bar.setDisplayHomeAsUpEnabled(true);
            // Computed here, after getBundleExtras has run, and replaces the default of 10; with
            // totalCount 9 and nowCount 3 the title reads 0/6.
            selectorCount = totalCount - nowCount;
            bar.setTitle("相册 0/" + selectorCount);
            ImageView photo_select_ok= ButterKnife.findById(mToolbar,R.id.photo_select_ok);
            // Pushes the confirm icon to the right end of the toolbar.
            Toolbar.LayoutParams layoutParams= (Toolbar.LayoutParams) photo_select_ok.getLayoutParams();
            layoutParams.gravity= Gravity.RIGHT;
            photo_select_ok.setLayoutParams(layoutParams);
            photo_select_ok.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Posts a copy of the selection, so later changes to mSelectedImage do not
                    // reach the receiver; an empty selection is still posted.
                    PhotoGetEvent photoGetEvent = new PhotoGetEvent(new ArrayList<>(mSelectedImage));
                    if (isChangeItem) {
                        photoGetEvent.setIsChangeItem(true);
                        photoGetEvent.setPosition(change_position);
                    }
                    EventBus.getDefault().post(photoGetEvent);
                    finish();
                }
            });
            new SearchPhotoTask().execute();
        }
    }

    /**
     * Scans the media store off the main thread, then builds the grid and the folder popup on the
     * main thread in onPostExecute.
     */
    private class SearchPhotoTask extends AsyncTask<Void, Void, Void> {

        /**
         * Maps view type to layout: type 0 is the camera tile and type 1 a photo, matching what
         * PhotoAdpter.moreType returns.
         */
        private Map<Integer, Integer> map;
        /**
         * Folder chosen as the default; it is marked selected once the scan ends.
         */
        private ImageFloder selectImageFloder = null;

        @Override
        protected Void doInBackground(Void... params) {
            String firstImage = null;
            Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            ContentResolver mContentResolver = getContentResolver();
            // Only JPEG and PNG rows are returned, ordered by modification date ascending, so each
            // folder's cover is the oldest image the cursor meets there.
            Cursor mCursor = mContentResolver.query(mImageUri, null, MediaStore.Images.Media
                    .MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?", new String[]{"image/jpeg", "image/png"}, MediaStore
                    .Images.Media.DATE_MODIFIED);
            while (mCursor.moveToNext()) {
                String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images
                        .Media.DATA));
                if (firstImage == null) firstImage = path;
                File parentFile = new File(path).getParentFile();

                // A path with no parent directory cannot belong to a folder, so it is skipped.
                if (parentFile == null) continue;

                String dirPath = parentFile.getAbsolutePath();

                // The cursor returns one row per image, so each folder is reached many times; only
                // its first row creates the entry, and that row's image becomes the cover.
                if (mDirPaths.contains(dirPath)) continue;
                else mDirPaths.add(dirPath);

                ImageFloder imageFloder = new ImageFloder();
                imageFloder.setDirPath(dirPath);
                imageFloder.setFirstImagePath(path);
                // 统计该目录下 jpg/png/jpeg 图片的数量，图片最多的目录作为默认显示目录

                if (parentFile.list() != null) {
                    // Counts files on disk by extension, not media store rows. The match is case
                    // sensitive, so names ending in .JPG are not counted.
                    int picSize = parentFile.list(new FilenameFilter() {
                        @Override
                        public boolean accept(File dir, String filename) {
                            return filename.endsWith(".jpg") || filename.endsWith(".png") || filename.endsWith(".jpeg");
                        }
                    }).length;
                    imageFloder.setCount(picSize);
                    mImageFloderList.add(imageFloder);
                    // Because the test is >=, a later folder that ties the current maximum takes
                    // over; for example, counts 5, 8, 8 select the third folder.
                    if (picSize >= maxImagsSize) {
                        maxImagsSize = picSize;
                        maxImgDir = parentFile;
                        selectImageFloder = imageFloder;
                    }
                }
            }
            mCursor.close();
            // The path set is only needed while the scan runs.
            mDirPaths = null;

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // Three columns, matching PhotoAdpter's tile width of a third of the screen.
            mRecyclerView.setLayoutManager(new GridLayoutManager(mContext, 3));

            // maxImgDir starts as a File with an empty path, which does not exist. If no readable
            // folder was found, the task stops here with a notice and the grid stays empty.
            if (maxImgDir == null || !maxImgDir.exists()) {
                Snackbar.make(mToolbar, "未找到一张图片", Snackbar.LENGTH_SHORT).show();
                return;
            }

            selectImageFloder.setSelected(true);
            select_dir.setText(selectImageFloder.getDirName());
            select_dir.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (popupWindow != null) {
                        popupWindow.showAtLocation(mRecyclerView, Gravity.CENTER, 0, 0);
                    }
                }
            });
            select_scaning.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mSelectedImage.size() > 0) {
                        Bundle bundle = new Bundle();
                        bundle.putStringArrayList("photoList", new ArrayList<String>(mSelectedImage));
                        readyGo(PhotoBrowsingActivity.class, bundle);
                    }
                }
            });
            // Lists every file in the folder and then drops non-image names, so after the camera
            // entry is added at index 0, list indices match adapter positions.
            imgList.addAll(Arrays.asList(maxImgDir.list()));
            for (Iterator<String> iterator = imgList.iterator(); iterator.hasNext(); ) {
                String next = iterator.next();
                if (!(next.endsWith(".jpg") || next.endsWith(".png") || next.endsWith(".jpeg"))) {
                    iterator.remove();
                }
            }
            // 第0项为拍照入口
            imgList.add(0, "takecare");
            map = new HashMap<>();
            map.put(0, R.layout.photo_item_camera);
            map.put(1, R.layout.photo_item);
            // The adapter takes its path prefix from maxImgDir at this point, so maxImgDir must
            // already be the shown folder.
            photoAdapter = new PhotoAdpter(SelectPhotoActivity.this, imgList, map);
            mRecyclerView.setAdapter(photoAdapter);

            RecyclerView dirRcv = new RecyclerView(mContext);
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            dirRcv.setLayoutParams(params);
            dirRcv.setBackgroundResource(R.color.white);
            // Full width and three fifths of the screen height, for example 1152 px on a 1920 px
            // screen. Focus, outside touch and a background drawable are set together so a tap
            // outside dismisses the popup.
            popupWindow = new PopupWindow(dirRcv, LayoutParams.MATCH_PARENT, mScreenHeight * 3 / 5);
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setBackgroundDrawable(new ColorDrawable(0x00));
            dirRcv.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
            dirRcv.setAdapter(new RVAdapter<ImageFloder>(mContext, mImageFloderList, R.layout.list_dir_item) {
                @Override
                public void convert(RecyclerHolder holder, ImageFloder model, final int position) {
                    holder.setImageFresco(R.id.list_dir_item_image, "file://" + model.getFirstImagePath());
                    holder.setText(R.id.list_dir_item_name, model.getDirName());
                    holder.setText(R.id.list_dir_item_count, model.getCount() + "张");
                    ImageView dir_choose = holder.getView(R.id.list_dir_choose);
                    dir_choose.setVisibility(model.isSelected() ? View.VISIBLE : View.INVISIBLE);
                    holder.getConvertView().setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            select_dir.setText(mImageFloderList.get(position).getDirName());
                            // maxImgDir changes before a new PhotoAdpter is built, because the
                            // adapter reads its prefix only in its constructor.
                            maxImgDir = new File(mImageFloderList.get(position).getDirPath());
                            // A fresh list is created, so the previous folder's adapter keeps its
                            // own data.
                            imgList = new ArrayList<>();
                            imgList.addAll(Arrays.asList(maxImgDir.list(new FilenameFilter() {
                                @Override
                                public boolean accept(File dir, String filename) {
                                    return filename.endsWith(".jpg") || filename.endsWith(".png") || filename.endsWith(".jpeg");
                                }
                            })));
                            // Clears the previously selected folder and remembers its row; that
                            // row and the tapped row are then redrawn to move the check mark. If
                            // no folder was selected, row 0 is refreshed.
                            int selectPosition = 0;
                            for (int i = 0; i < mImageFloderList.size(); i++) {
                                ImageFloder floder = mImageFloderList.get(i);
                                if (floder.isSelected()) {
                                    floder.setSelected(false);
                                    selectPosition = i;
                                }
                            }
                            mImageFloderList.get(position).setSelected(true);
                            notifyItemChanged(selectPosition);
                            notifyItemChanged(position);
                            for (Iterator<String> iterator = imgList.iterator(); iterator.hasNext(); ) {
                                String next = iterator.next();
                                if (!(next.endsWith(".jpg") || next.endsWith(".png") || next.endsWith(".jpeg"))) {
                                    iterator.remove();
                                }
                            }
                            // Entry for the camera tile, as in the first load.
                            imgList.add(0, "takecare");
                            // mSelectedImage is left unchanged, so images picked in other folders
                            // stay selected after the switch.
                            mRecyclerView.setAdapter(photoAdapter = new PhotoAdpter(SelectPhotoActivity.this, imgList, map));

                            if (popupWindow != null) {
                                popupWindow.dismiss();
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Grid adapter for one folder. Position 0 is the camera tile, and every other position is an
     * image file name resolved against the folder prefix. It holds the activity weakly and reads
     * and changes the activity's selection, limit and title.
     */
    public static class PhotoAdpter extends RVAdapter<String> {

        private String path = null;
        private WeakReference<SelectPhotoActivity> weak = null;
        private File singleFile = null;

        public PhotoAdpter(SelectPhotoActivity mContext, List<String> mDatas, Map<Integer, Integer> map) {
            super(mContext, mDatas, map);
            weak = new WeakReference<>(mContext);
            path = "file://" + mContext.maxImgDir.getAbsolutePath() + "/";
            // Directory where camera captures are written; it is created the first time it is
            // missing.
            singleFile = new File(Environment.getExternalStorageDirectory() + "/hlstreet/cache/");
            if (!singleFile.exists()) {
                singleFile.mkdirs();
            }
        }

        @Override
        public int moreType(int position) {
            // Only position 0 maps to type 0; every other position is type 1, matching the keys of
            // the layout map.
            return position == 0 ? 0 : 1;
        }

        @Override
        public void convert(RecyclerHolder holder, final String model, final int position) {
            int type = moreType(position);
            switch (type) {
                case 0:
                    RelativeLayout cameraLayout = holder.getView(R.id.photo_item_camera_rl);
                    LayoutParams cameraParams = cameraLayout.getLayoutParams();
                    // Square tiles a third of the screen width less 10 px; for example, 1080 / 3 -
                    // 10 = 350.
                    cameraParams.height = cameraParams.width = weak.get().mScreenWidth / 3 - 10;
                    cameraLayout.setLayoutParams(cameraParams);
                    holder.getConvertView().setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The camera is refused once the selection is full, because in topic
                            // mode the capture is added to the selection.
                            if (weak.get().mSelectedImage.size() >= weak.get().selectorCount) {
                                Snackbar.make(weak.get().mToolbar, "最多选择" + weak.get().selectorCount + "张", Snackbar.LENGTH_SHORT).show();
                                return;
                            }

                            // The file name is built from the current time, so each capture gets
                            // its own file.
                            String imagename = CommonUtil.getTimeName(System.currentTimeMillis()) + ".jpg";
                            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                File imageFile = new File(singleFile, imagename);
                                Uri imageUri = Uri.fromFile(imageFile);
                                intent.putExtra(MediaStore.Images.ImageColumns.ORIENTATION, 0);
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                                // The path is stored on the activity before launch, because
                                // onActivityResult reads it from there rather than from the
                                // returned intent.
                                weak.get().setPhoto_path(imageFile.toString());
                                // Request code 1000 is the one onActivityResult handles.
                                weak.get().startActivityForResult(intent, 1000);
                            } else {
                                Snackbar.make(weak.get().mToolbar, "请插入SD卡", Snackbar.LENGTH_LONG).show();
                            }
                        }
                    });
                    break;
                default:
                    RelativeLayout itemLayout = holder.getView(R.id.photo_item_rl);
                    LayoutParams itemParams = itemLayout.getLayoutParams();
                    itemParams.height = itemParams.width = weak.get().mScreenWidth / 3 - 10;
                    itemLayout.setLayoutParams(itemParams);

                    holder.setImageFresco(R.id.photo_item_iv, path + model);
                    final SimpleDraweeView item_iv = holder.getView(R.id.photo_item_iv);
                    final ImageButton item_select = holder.getView(R.id.photo_item_select);

                    // Selection is matched by the full URI, so the same file name in another
                    // folder counts as a different entry.
                    if (weak.get().mSelectedImage.contains(path + model)) {
                        // A dimming filter marks a selected tile. The unselected branch sets a
                        // transparent filter, because recycled views keep the last filter applied.
                        item_iv.setColorFilter(Color.parseColor("#77000000"));
                        item_select.setBackgroundResource(R.mipmap.pictures_selected);
                    } else {
                        item_iv.setColorFilter(Color.parseColor("#00000000"));
                        item_select.setBackgroundResource(R.mipmap.picture_unselected);
                    }
                    item_iv.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Toggles membership. Removal is always allowed, but adding is refused
                            // once the count has reached selectorCount.
                            if (weak.get().mSelectedImage.contains(PhotoAdpter.this.path + model)) {
                                weak.get().mSelectedImage.remove(PhotoAdpter.this.path + model);
                                item_iv.setColorFilter(Color.parseColor("#00000000"));
                                item_select.setBackgroundResource(R.mipmap.picture_unselected);
                            } else {
                                if (weak.get().mSelectedImage.size() >= weak.get().selectorCount) {
                                    Snackbar.make(weak.get().mToolbar, "最多选择" + weak.get().selectorCount + "张", Snackbar.LENGTH_SHORT).show();
                                    return;
                                }
                                weak.get().mSelectedImage.add(PhotoAdpter.this.path + model);
                                item_iv.setColorFilter(Color.parseColor("#77000000"));
                                item_select.setBackgroundResource(R.mipmap.pictures_selected);
                            }
                            // The title shows chosen/limit, for example 3/6.
                            weak.get().bar.setTitle("相册 " + weak.get().mSelectedImage.size() + "/" + weak.get().selectorCount);
                        }
                    });
                    break;
            }
        }
    }

    /**
     * Target file of the last camera launch, set by PhotoAdpter.
     */
    private String photo_path = null;

    public void setPhoto_path(String photo_path) {
        this.photo_path = photo_path;
    }

    /**
     * initView overwrites this with totalCount minus nowCount; the value 10 applies only before
     * then.
     */
    private int selectorCount = 10;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // Only the camera request 1000 is handled.
        switch (requestCode) {
            case 1000:
                // Without a stored path the captured file cannot be located, so a failure message
                // is shown and nothing is posted.
                if (TextUtils.isEmpty(photo_path)) {
                    Snackbar.make(mToolbar, "拍摄ok", Snackbar.LENGTH_LONG).show();
                    showToast(mToolbar, "获取图片失败");
                    break;
                }
                // Any result other than RESULT_CANCELED counts as a capture.
                if (resultCode != RESULT_CANCELED) {
                    // Outside topic mode, the photo is posted alone as a PictureEvent and the
                    // earlier selection is not included.
                    if (!isTopic){
                        PictureModel pictureModel=new PictureModel();
                        pictureModel.setPath(photo_path);
                        pictureModel.setHasPic(true);
                        EventBus.getDefault().post(new PictureEvent(true,pictureModel));
                        finish();
                        break;
                    }

                    mSelectedImage.add("file://"+photo_path);
                    PhotoGetEvent photoGetEvent = new PhotoGetEvent(new ArrayList<>(mSelectedImage));
                    if (isChangeItem) {
                        photoGetEvent.setIsChangeItem(true);
                        photoGetEvent.setPosition(change_position);
                    }
                    EventBus.getDefault().post(photoGetEvent);
                    finish();
                }

                break;
        }
    }
}
