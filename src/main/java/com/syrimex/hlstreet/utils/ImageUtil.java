package com.syrimex.hlstreet.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.sdk.android.oss.OSSService;
import com.alibaba.sdk.android.oss.OSSServiceProvider;
import com.alibaba.sdk.android.oss.storage.OSSData;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.syrimex.hlstreet.BaseApplication;
import com.syrimex.hlstreet.model.OssDataModel;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 图片工具: showing a URL in a SimpleDraweeView, compressing a local picture for an OSS upload,
 * and bitmap/bytes conversions.
 */
public class ImageUtil {

    /**
     * 上传图片的最长边
     */
    private static final int MAX_SIDE = 1280;
    /**
     * 上传图片的JPEG质量
     */
    private static final int QUALITY = 80;

    /**
     * Last timestamp used in an object key, so that pictures compressed within the same
     * millisecond still get different keys.
     */
    private static long lastStamp;

    /**
     * 显示网络图片; an empty url clears the view.
     */
    public static void setSimpleDraweeView(SimpleDraweeView view, String url) {
        if (TextUtils.isEmpty(url)) {
            view.setController(null);
            return;
        }
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(Uri.parse(url))
                .setOldController(view.getController())
                .setAutoPlayAnimations(true)
                .build();
        view.setController(controller);
    }

    /**
     * 压缩图片并生成上传对象. The picture at localPath is scaled down to at most MAX_SIDE on its
     * longer side and compressed to JPEG; the OSSData (bucket "hlstreet") holds those bytes under
     * the key {folder}{yyyyMMddHHmmssSSS}{userId}_{W}x{H}_{W/H, 4 decimals}.jpg, and the model
     * carries the caller's position. Returns null when the file cannot be decoded.
     */
    public static OssDataModel compressOssImage(String folder, String userId, String localPath, int position) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(localPath, options);
        int inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / inSampleSize > MAX_SIDE) {
            inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(localPath, options);
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        byte[] data = Bitmap2Bytes(bitmap, QUALITY);
        bitmap.recycle();

        // 格式：目录/时间戳用户id_宽x高_宽高比.jpg
        String key = folder + nextStamp() + userId + "_" + width + "x" + height + "_"
                + String.format(Locale.US, "%.4f", width / (double) height) + ".jpg";
        OSSService ossService = OSSServiceProvider.getService();
        OSSData ossData = ossService.getOssData(ossService.getOssBucket(BaseApplication.OSSNAME), key);
        ossData.setData(data, "image/jpeg");

        OssDataModel model = new OssDataModel();
        model.setOssData(ossData);
        model.setPosition(position);
        return model;
    }

    private static synchronized String nextStamp() {
        long now = System.currentTimeMillis();
        lastStamp = now > lastStamp ? now : lastStamp + 1;
        return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.getDefault()).format(new Date(lastStamp));
    }

    /**
     * 加载本地图片; throws when the file is missing.
     */
    public static Bitmap getLoacalBitmap(String path) throws FileNotFoundException {
        FileInputStream fis = new FileInputStream(path);
        try {
            return BitmapFactory.decodeStream(fis);
        } finally {
            try {
                fis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Bitmap转JPEG字节
     */
    public static byte[] Bitmap2Bytes(Bitmap bm) {
        return Bitmap2Bytes(bm, 100);
    }

    private static byte[] Bitmap2Bytes(Bitmap bm, int quality) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        return baos.toByteArray();
    }

    /**
     * Bitmap转PNG字节 (微信分享缩略图), recycling the bitmap when asked.
     */
    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }
        return output.toByteArray();
    }
}
