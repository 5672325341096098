/*
 * Lets the signed-in user crop a local photo to a chosen aspect ratio and upload it as their
 * avatar. The photo path comes in through the extras, and initView loads the photo into the crop
 * view and wires the buttons. A tap on the toolbar's upload text runs uploadAvatar, which stores
 * the cropped JPEG in the "hlstreet" bucket of the application's OSS service. When that store
 * succeeds, it sends the object key to the profile-edit endpoint. A non-cancelable progress dialog
 * covers both steps.
 */
package com.syrimex.hlstreet.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.alibaba.sdk.android.oss.storage.OSSData;
import com.isseiaoki.simplecropview.CropImageView;
import com.squareup.okhttp.Request;
import com.syrimex.hlstreet.BaseActivity;
import com.syrimex.hlstreet.BaseApplication;
import com.syrimex.hlstreet.R;
import com.syrimex.hlstreet.utils.ImageUtil;
import com.syrimex.hlstreet.utils.OkHttpClientManager;

import greendao.User;
import greendao.UserDaoHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CropActivity extends BaseActivity implements View.OnClickListener {
    @Bind(R.id.crop_toolbar)
    Toolbar mToolbar;
    @Bind(R.id.crop_iv)
    CropImageView mCropView;
    @Bind(R.id.crop_btn_1_1)
    Button cropBtn11;
    @Bind(R.id.crop_btn_3_4)
    Button cropBtn34;
    @Bind(R.id.crop_btn_4_3)
    Button cropBtn43;
    @Bind(R.id.crop_btn_9_16)
    Button cropBtn916;
    @Bind(R.id.crop_btn_16_9)
    Button cropBtn169;
    @Bind(R.id.crop_btn_free)
    Button cropBtnFree;

    private String photoPath;
    /**
     * Online user read in initView; uploadAvatar uses its id in the object key and its token for
     * the profile request.
     */
    private User user;
    /**
     * Indeterminate progress dialog shown before the upload starts. It is dismissed either in the
     * OSS failure callback or in the profile request's onAfter callback.
     */
    private MaterialDialog mDialog;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_crop;
    }

    @Override
    protected void getBundleExtras(Bundle extras) {
        super.getBundleExtras(extras);
        photoPath = extras.getString("photoPath", "");
        // An absent extra becomes an empty string, and an empty path leaves nothing to crop, so
        // the screen goes back.
        if (TextUtils.isEmpty(photoPath))
            onBackPressed();
    }

    @Override
    protected void initView() {
        setSupportActionBar(mToolbar);
        ActionBar mActionBar = getSupportActionBar();
        user = UserDaoHelper.getInstance().getOnlineUser();
        // uploadAvatar later needs the user, so if either the action bar or the user is missing
        // the screen goes back before anything is wired.
        if (null == mActionBar || null == user) {
            onBackPressed();
            return;
        }
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setTitle("裁剪");
        // The upload control is a TextView inside the toolbar; setting its Toolbar layout gravity
        // to RIGHT places it at the toolbar's end.
        TextView crop_upload = ButterKnife.findById(mToolbar, R.id.crop_upload);
        Toolbar.LayoutParams params = (Toolbar.LayoutParams) crop_upload.getLayoutParams();
        params.gravity = Gravity.RIGHT;
        crop_upload.setLayoutParams(params);

        mDialog = new MaterialDialog.Builder(this)
                .content("正在上传...")
                .progress(true, 0)
                .theme(Theme.LIGHT)
                .contentColorRes(R.color.text_primary)
                .cancelable(false)
                .build();
        // If the bitmap cannot be loaded, the user is told and the method returns before any
        // listener is attached, so the upload and ratio buttons stay inert.
        try {
            mCropView.setImageBitmap(ImageUtil.getLoacalBitmap(this.photoPath));
        } catch (Exception e) {
            e.printStackTrace();
            showToast(mToolbar, "获取图片失败");
            return;
        }

        crop_upload.setOnClickListener(this);
        cropBtn11.setOnClickListener(this);
        cropBtn34.setOnClickListener(this);
        cropBtn43.setOnClickListener(this);
        cropBtn916.setOnClickListener(this);
        cropBtn169.setOnClickListener(this);
        cropBtnFree.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.crop_upload:
                uploadAvatar();
                break;
            case R.id.crop_btn_free:
                mCropView.setCropMode(CropImageView.CropMode.RATIO_FREE);
                break;
            case R.id.crop_btn_1_1:
                mCropView.setCropMode(CropImageView.CropMode.RATIO_1_1);
                break;
            case R.id.crop_btn_3_4:
                mCropView.setCropMode(CropImageView.CropMode.RATIO_3_4);
                break;
            case R.id.crop_btn_4_3:
                mCropView.setCropMode(CropImageView.CropMode.RATIO_4_3);
                break;
            case R.id.crop_btn_9_16:
                mCropView.setCropMode(CropImageView.CropMode.RATIO_9_16);
                break;
            case R.id.crop_btn_16_9:
                mCropView.setCropMode(CropImageView.CropMode.RATIO_16_9);
                break;
        }
    }

    private void uploadAvatar() {
        // 格式：avatar/时间戳用户id_宽x高_宽高比.jpg
        final StringBuilder sb = new StringBuilder();
        // The cropped bitmap, not the original photo, supplies both the uploaded bytes and the
        // size and ratio written into the key.
        Bitmap bitmap = mCropView.getCroppedBitmap();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS",
                Locale.getDefault());
        // Example: a 300x400 crop gives 3000000 / 400 = 7500 in integer division, so the ratio
        // part is 0.75. A 100x300 crop gives 3333, so 0.3333. The ratio keeps at most four
        // decimals and is cut off rather than rounded, because the remainder is already dropped
        // before Math.round sees it.
        sb.append("avatar/").append(sdf.format(new Date())).append(user.getUser_id()).append("_")
                .append(bitmap.getWidth()).append("x").append(bitmap.getHeight()).append("_")
                .append(Math.round((bitmap.getWidth() * 10000) / bitmap.getHeight()) / 10000.0)
                .append(".jpg");

        OSSData ossData =
                BaseApplication.ossService.getOssData(BaseApplication.ossService.getOssBucket("hlstreet"), sb.toString());
        ossData.setData(ImageUtil.Bitmap2Bytes(bitmap), "image/jpeg");

        if (null != mDialog)
            mDialog.show();
        // The upload runs in the background. The new key is posted as the "avatar" field of
        // member_edit/modifyUserInfo with the user's token only after the store succeeds, so a
        // failed store never touches the profile.
        ossData.uploadInBackground(new SaveCallback() {
            @Override
            public void onSuccess(String objectKey) {
                toLogI("upload onSuccess==" + objectKey);
                Map<String, String> params = new HashMap<>();
                params.put("avatar", objectKey);
                OkHttpClientManager.postAsyn(user.getToken(), "member_edit/modifyUserInfo", params, new OkHttpClientManager.ResultCallback<String>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        toLogI("failed==" + request.toString());
                        showToast(mToolbar, "上传失败！");
                    }

                    @Override
                    public void onResponse(String response) {
                        toLogI("success==" + response);
                        try {
                            JSONObject obj = new JSONObject(response);
                            // Only a code of 1 counts as failure. Any other value counts as
                            // success, including the 0 that optInt returns when the field is
                            // missing, and then readyGoThenKill is called for InfomationActivity
                            // with 2000.
                            if (obj.optInt("code") == 1)
                                showToast(mToolbar, "上传失败！");
                            else {
                                showToast(mToolbar, "上传成功！");
                                readyGoThenKill(InfomationActivity.class, 2000);
                            }
                        } catch (JSONException e) {
                            // A reply that is not JSON only prints the stack trace and shows no
                            // toast; the dialog is still dismissed in onAfter.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        if (null != mDialog)
                            mDialog.dismiss();
                    }
                });
            }

            @Override
            public void onFailure(String objectKey, OSSException e) {
                toLogI("upload onFailure==" + objectKey);
                // On this path no profile request is made, so its onAfter never runs and the
                // dialog must be dismissed here.
                if (null != mDialog)
                    mDialog.dismiss();
                showToast(mToolbar, "上传失败！");
            }

            @Override
            public void onProgress(String objectKey, int byteCount, int totalSize) {
                //上传进度回调
            }
        });
    }
}
