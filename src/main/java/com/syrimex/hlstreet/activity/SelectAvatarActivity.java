/*
 * Lets the user pick one picture from device storage as an avatar, or take a new one with the
 * camera, and hands the chosen file path to CropActivity. initView checks external storage and
 * starts SearchPhotoTask, which queries MediaStore for JPEG and PNG images in the background,
 * builds one ImageFloder per distinct parent folder and remembers the folder with the most
 * pictures. Back on the main thread, that folder is shown in a three-column grid through
 * PhotoAdpter, whose first cell is a camera tile, and a popup list of all folders is prepared.
 * Picking a folder there rebuilds the grid's list and adapter. Camera results return through
 * onActivityResult under request code 1000.
 */
package com.syrimex.hlstreet.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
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
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.syrimex.hlstreet.BaseActivity;
import com.syrimex.hlstreet.R;
import com.syrimex.hlstreet.utils.CommonUtil;
import com.syrimex.hlstreet_library.draweeview.ImageFloder;
import com.syrimex.hlstreet_library.loadview.RVAdapter;
import com.syrimex.hlstreet_library.loadview.RecyclerHolder;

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

public class SelectAvatarActivity extends BaseActivity {
    @Bind(R.id.photo_select_rcv)
    RecyclerView mRecyclerView;
    @Bind(R.id.photo_select_toolbar)
    Toolbar mToolbar;
    @Bind(R.id.photo_select_dir)
    TextView select_dir;
    @Bind(R.id.photo_select_scaning)
    TextView select_scaning;
    /**
     * Filled and checked during the scan so that each parent folder gets only one ImageFloder; it
     * is set to null after the scan, so only doInBackground may use it.
     */
    private HashSet<String> mDirPaths = new HashSet<>();// 扫描拿到所有的图片文件夹
    private List<ImageFloder> mImageFloderList = new ArrayList<>();// 初始化展示文件夹的list
    /**
     * Starts at 0, and the scan compares with >=, so a later folder with an equal count replaces
     * an earlier one.
     */
    private int maxImagsSize; // 图片最多的文件夹中的图片数量
    private File maxImgDir = new File(""); // 保存一个图片最多的文件夹
    /**
     * Holds bare file names, not full paths, of the shown folder, plus an extra first entry for
     * the camera cell; PhotoAdpter prefixes each name with the folder path.
     */
    private List<String> imgList = new ArrayList<>();  // 当前文件夹的图片
    /**
     * Replaced wholesale by the list returned from the photo browser; the camera tile only
     * launches the camera while this list is empty.
     */
    public List<String> mSelectedImage = new LinkedList<>();//已经选中的全部图片
    private PhotoAdpter photoAdapter = null;
    private PopupWindow popupWindow = null;
    /**
     * Absolute path of the file the camera was told to write; it is set just before the camera
     * starts and read back when request code 1000 returns.
     */
    private String photo_path = null;
    @Override
    protected boolean getDeLog() {
        return false;
    }

    public String getPhoto_path() {
        return photo_path;
    }

    public void setPhoto_path(String photo_path) {
        this.photo_path = photo_path;
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_photo_select;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Two independent checks follow: request code 1000 is the camera started by the camera
        // tile, while 1002 is matched against the result code alone and carries the browsed
        // selection.
        super.onActivityResult(requestCode, resultCode, data);
        //拍照返回
        if (requestCode == 1000) {
            // A cancelled camera wrote no photo, so there is nothing to crop.
            if (data == null && resultCode != RESULT_CANCELED) {
                // The camera was given EXTRA_OUTPUT, so the picture sits at the path stored before
                // launch, and that path, not the intent data, goes to CropActivity.
                Bundle bundle = new Bundle();
                bundle.putString("photoPath", getPhoto_path());
                readyGo(CropActivity.class, bundle);
            }
            // The picker closes after any camera return, including a cancelled one.
            finish();
        }
        //图片浏览返回
        if (resultCode == 1002) {
            if (data == null)
                return;
            mSelectedImage = data.getStringArrayListExtra("PHOTO_BROWSING_NAME");
            // After the selection list is replaced, every cell is rebound by position so the grid
            // redraws with the new selection.
            List<String> tempList = photoAdapter.getDataList();
            for (int i = 0; i < tempList.size(); i++) {
                photoAdapter.notifyItemChanged(i);
            }
        }
    }

    @Override
    protected void getBundleExtras(Bundle extras) {
        super.getBundleExtras(extras);
    }

    /**
     * Grid adapter over one folder's file names. It holds the activity only through a
     * WeakReference, and every handler dereferences that with get(). Its folder prefixes are read
     * from maxImgDir once, in the constructor, so maxImgDir must already point at the folder
     * before an adapter is built for it.
     */
    public static class PhotoAdpter extends RVAdapter<String> {
        private String path = null;
        private String dirPath = null;
        private WeakReference<SelectAvatarActivity> weak = null;
        private File singleFile = null;

        public PhotoAdpter(SelectAvatarActivity mContext, List<String> mDatas, Map<Integer, Integer> map) {
            super(mContext, mDatas, map);
            weak = new WeakReference<>(mContext);
            path = "file://" + mContext.maxImgDir.getAbsolutePath() + "/";
            dirPath = mContext.maxImgDir.getAbsolutePath() + "/";
            //保存拍照的图片的文件夹
            singleFile = new File(Environment.getExternalStorageDirectory() + "/hlstreet/cache/");
            if (!singleFile.exists())
                singleFile.mkdirs();
        }

        @Override
        public int moreType(int position) {
            // Type 0 is the camera tile at position 0 and type 1 is every photo; these match the
            // keys of the layout map built in onPostExecute.
            return position == 0 ? 0 : 1;
        }

        @Override
        public void convert(RecyclerHolder holder, final String model, int position) {
            int type = moreType(position);
            switch (type) {
                case 0:
                    final RelativeLayout cameraLayout = holder.getView(R.id.photo_item_camera_rl);
                    ViewGroup.LayoutParams cameraParams = cameraLayout.getLayoutParams();
                    // Each cell is made square at a third of the screen width minus 10 px; for
                    // example, a 1080 px wide screen gives 350 px cells.
                    cameraParams.width = cameraParams.height = weak.get().mScreenWidth / 3 - 10;
                    cameraLayout.setLayoutParams(cameraParams);
                    holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The camera only starts when nothing has been selected yet.
                            if (weak.get().mSelectedImage.size() < 1) {
                                // The file name is CommonUtil.getTimeName applied to the current
                                // time, plus .jpg, and the file is placed in the cache folder.
                                String imagename = CommonUtil.getTimeName(System.currentTimeMillis()) + ".jpg";
                                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                                    //执行拍照
                                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                    File imageFile = new File(singleFile, imagename);
                                    Uri imageUri = Uri.fromFile(imageFile);
                                    intent.putExtra("orientation", 0);
                                    // EXTRA_OUTPUT asks the camera to write the full picture to
                                    // this file, whose path is stored on the activity for
                                    // onActivityResult to use.
                                    intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                                    weak.get().setPhoto_path(imageFile.toString());
                                    weak.get().startActivityForResult(intent, 1000);
                                } else {
                                    Snackbar.make(weak.get().mToolbar, "请插入SD卡", Snackbar.LENGTH_LONG).show();
                                }
                            }
                        }
                    });
                    break;
                default:
                    final RelativeLayout itemLayout = holder.getView(R.id.photo_item_rl);
                    ViewGroup.LayoutParams itemParams = itemLayout.getLayoutParams();
                    itemParams.width = itemParams.height = weak.get().mScreenWidth / 3 - 10;
                    itemLayout.setLayoutParams(itemParams);
                    holder.setImageFresco(R.id.photo_item_iv, path + model);
                    holder.getView(R.id.photo_item_iv).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle bundle = new Bundle();
                            // Tapping a photo sends its absolute path, the folder prefix plus file
                            // name, straight to cropping.
                            bundle.putString("photoPath", dirPath + model);
                            weak.get().readyGo(CropActivity.class, bundle);
                        }
                    });
                    break;
            }
        }
    }

    @Override
    public void initView() {
        setSupportActionBar(mToolbar);

        // Without mounted external storage there is nothing to scan, so a message shows and
        // timeFinish is called.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Snackbar.make(mToolbar, "暂无外部存储", Snackbar.LENGTH_SHORT).show();
            timeFinish();
        } else {
            ActionBar actionBar = getSupportActionBar();
            // The scan only starts inside this check, so with no action bar the grid stays empty.
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setTitle("选择头像");
                select_scaning.setVisibility(View.GONE);
                // The scanning label and the toolbar's OK button are both hidden on this screen.
                ButterKnife.findById(mToolbar, R.id.photo_select_ok).setVisibility(View.GONE);
                new SearchPhotoTask().execute();
            }
        }
    }

    /**
     * 扫描手机中的图片，利用AsyncTask处理
     */
    private class SearchPhotoTask extends AsyncTask<Void, Void, Void> {
        /**
         * Maps view type to item layout for PhotoAdpter; it is kept as a field so that folder
         * switches reuse the same map.
         */
        private Map<Integer, Integer> map;
        /**
         * The ImageFloder of the folder with the most pictures, which onPostExecute marks as
         * selected.
         */
        private ImageFloder selectImageFloder = null;

        @Override
        protected Void doInBackground(Void... params) {
            String firstImage = null;
            Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            ContentResolver mContentResolver = SelectAvatarActivity.this.getContentResolver();
            // 只查询jpeg和png的图片 MediaStore.Images.Media.EXTERNAL_CONTENT_URI为要扫描的Uri
            Cursor mCursor = mContentResolver.query(mImageUri, null,
                    MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?",
                    new String[]{"image/jpeg", "image/png"}, MediaStore.Images.Media.DATE_MODIFIED);
            // Rows come sorted by DATE_MODIFIED, and each row yields one image path whose parent
            // folder is examined at most once.
            while (mCursor.moveToNext()) {
                //获取图片的路径
                String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));
                if (firstImage == null)
                    firstImage = path;
                //获取该图片的父路径名
                File parentFile = new File(path).getParentFile();
                if (parentFile == null)
                    continue;
                // A folder path is recorded before its listing is checked, so a folder whose
                // list() returns null is skipped for good rather than retried on its next image.
                String dirPath = parentFile.getAbsolutePath();
                //利用一个HashSet防止多次扫描同一文件夹
                if (mDirPaths.contains(dirPath))
                    continue;
                else
                    mDirPaths.add(dirPath);
                // 初始化imageFloder
                ImageFloder imageFloder = new ImageFloder();
                imageFloder.setDirPath(dirPath);
                // The folder's cover is the first scanned image that lives in it.
                imageFloder.setFirstImagePath(path);
                if (parentFile.list() == null)
                    continue;
                // The count covers files in the folder ending in .jpg, .png or .jpeg, matched
                // case-sensitively, so it can differ from how many MediaStore rows point there.
                int picSize = parentFile.list(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String filename) {
                        if (filename.endsWith(".jpg") || filename.endsWith(".png")
                                || filename.endsWith(".jpeg"))
                            return true;
                        return false;
                    }
                }).length;
                imageFloder.setCount(picSize);
                mImageFloderList.add(imageFloder);

                // Because of >=, ties go to the later folder: counts of 5, 8 and 8 leave the third
                // folder chosen.
                if (picSize >= maxImagsSize) {
                    maxImagsSize = picSize;
                    maxImgDir = parentFile;
                    selectImageFloder = imageFloder;
                }
            }
            mCursor.close();
            mDirPaths = null;
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Three columns, which matches the width/3 cell size that PhotoAdpter sets.
            mRecyclerView.setLayoutManager(new GridLayoutManager(mContext, 3));
            if (maxImgDir == null || !maxImgDir.exists()) {
                Snackbar.make(mToolbar, "未找到一张图片", Snackbar.LENGTH_SHORT).show();
            } else {
                // selectImageFloder is assigned in the same step as maxImgDir, so it refers to the
                // folder being shown.
                selectImageFloder.setSelected(true);
                select_dir.setText(selectImageFloder.getDirName());
                select_dir.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The popup is only built further down in this method, after this listener
                        // has been set.
                        if (popupWindow != null)
                            popupWindow.showAtLocation(mRecyclerView, Gravity.CENTER, 0, 0);
                    }
                });
                // The listing is copied into the ArrayList because a list from Arrays.asList
                // cannot remove entries; the iterator then drops names that lack an image suffix.
                imgList.addAll(Arrays.asList(maxImgDir.list()));
                Iterator<String> it = imgList.iterator();
                while (it.hasNext()) {
                    String str = it.next();
                    if (!str.endsWith(".jpg") && !str.endsWith(".png")
                            && !str.endsWith(".jpeg"))
                        it.remove();
                }
                // This entry takes index 0 so that photos start at position 1, where moreType
                // picks the photo layout; its text is never loaded as an image.
                imgList.add(0, "takecare");
                map = new HashMap<>();
                map.put(0, R.layout.photo_item_camera);
                map.put(1, R.layout.photo_item);
                mRecyclerView.setAdapter(photoAdapter = new PhotoAdpter(SelectAvatarActivity.this, imgList, map));

                RecyclerView dirRcv = new RecyclerView(mContext);
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                dirRcv.setLayoutParams(params);
                dirRcv.setBackgroundResource(R.color.white);
                // The popup spans the full width and three fifths of the screen height, for
                // example 1152 px on a 1920 px screen, and is focusable and outside-touchable so
                // that a tap elsewhere closes it.
                popupWindow = new PopupWindow(dirRcv, ViewGroup.LayoutParams.MATCH_PARENT, mScreenHeight * 3 / 5);
                popupWindow.setFocusable(true);
                popupWindow.setOutsideTouchable(true);
                popupWindow.setBackgroundDrawable(new ColorDrawable(0));
                dirRcv.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
                dirRcv.setAdapter(new RVAdapter<ImageFloder>(mContext, mImageFloderList, R.layout.list_dir_item) {
                    @Override
                    public void convert(RecyclerHolder holder, ImageFloder model, final int position) {
                        holder.setImageFresco(R.id.list_dir_item_image, "file://" + model.getFirstImagePath());
                        holder.setText(R.id.list_dir_item_name, model.getDirName());
                        holder.setText(R.id.list_dir_item_count, String.valueOf(model.getCount()) + "张");
                        ImageView dir_choose = holder.getView(R.id.list_dir_choose);
                        dir_choose.setVisibility(model.isSelected() ? View.VISIBLE : View.INVISIBLE);
                        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // position is the bind position captured when this row was bound.
                                select_dir.setText(mImageFloderList.get(position).getDirName());
                                // maxImgDir is switched before the new PhotoAdpter is built, since
                                // the adapter reads its path prefixes from it.
                                maxImgDir = new File(mImageFloderList.get(position).getDirPath());
                                imgList = new ArrayList<String>();
                                imgList.addAll(Arrays.asList(maxImgDir.list(new FilenameFilter() {
                                    @Override
                                    public boolean accept(File dir, String filename) {
                                        if (filename.endsWith(".jpg") || filename.endsWith(".png")
                                                || filename.endsWith(".jpeg"))
                                            return true;
                                        return false;
                                    }
                                })));
                                // Clears every selected flag while remembering the last index that
                                // had one, so only the old and new rows need rebinding; the index
                                // stays 0 if no flag was set.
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
                                Iterator<String> it = imgList.iterator();
                                while (it.hasNext()) {
                                    String str = it.next();
                                    if (!str.endsWith(".jpg") && !str.endsWith(".png")
                                            && !str.endsWith(".jpeg"))
                                        it.remove();
                                }
                                // The camera entry is re-added at index 0 so that positions line
                                // up with moreType again.
                                imgList.add(0, "takecare");
                                // A new adapter is needed because path and dirPath are fixed in
                                // the PhotoAdpter constructor, and it also replaces photoAdapter
                                // for onActivityResult.
                                mRecyclerView.setAdapter(photoAdapter = new PhotoAdpter(SelectAvatarActivity.this, imgList, map));
                                if (popupWindow != null)
                                    popupWindow.dismiss();
                            }
                        });
                    }
                });
            }
        }
    }
}
