// Replacement for SimpleCropView's CropImageView (the old API with these CropMode names is not
// served by any registry): an ImageView that shows its bitmap with a crop frame. The frame keeps
// the mode's aspect ratio (free in RATIO_FREE); dragging inside it moves it, dragging a corner
// resizes it; getCroppedBitmap() cuts the framed part out of the bitmap.
package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class CropImageView extends ImageView {

    public enum CropMode {
        RATIO_FREE(0, 0),
        RATIO_1_1(1, 1),
        RATIO_3_4(3, 4),
        RATIO_4_3(4, 3),
        RATIO_9_16(9, 16),
        RATIO_16_9(16, 9);

        final int ratioX;
        final int ratioY;

        CropMode(int ratioX, int ratioY) {
            this.ratioX = ratioX;
            this.ratioY = ratioY;
        }
    }

    /** 框的最小边长（位图像素） */
    private static final float MIN_FRAME = 32;
    /** 角的触摸范围（屏幕像素） */
    private static final float TOUCH_CORNER = 48;

    private Bitmap mBitmap;
    private CropMode mCropMode = CropMode.RATIO_1_1;
    /** 裁剪框，位图坐标 */
    private final RectF mFrame = new RectF();
    private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mOverlayPaint = new Paint();
    /** 0 没有拖动，1 移动框，2..5 拖动左上、右上、左下、右下角 */
    private int mTouchArea;
    private float mLastX, mLastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setScaleType(ScaleType.FIT_CENTER);
        mFramePaint.setStyle(Paint.Style.STROKE);
        mFramePaint.setColor(Color.WHITE);
        mFramePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        mOverlayPaint.setColor(0xBB000000);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        mBitmap = bm;
        initFrame();
    }

    public void setCropMode(CropMode mode) {
        mCropMode = mode;
        initFrame();
    }

    /**
     * @return 框中的部分；没有图片时为 null
     */
    public Bitmap getCroppedBitmap() {
        if (mBitmap == null)
            return null;
        int left = Math.max(0, Math.round(mFrame.left));
        int top = Math.max(0, Math.round(mFrame.top));
        int width = Math.min(mBitmap.getWidth() - left, Math.round(mFrame.width()));
        int height = Math.min(mBitmap.getHeight() - top, Math.round(mFrame.height()));
        return Bitmap.createBitmap(mBitmap, left, top, Math.max(1, width), Math.max(1, height));
    }

    /** 图片中间、按比例尽量大的框 */
    private void initFrame() {
        if (mBitmap == null)
            return;
        float w = mBitmap.getWidth();
        float h = mBitmap.getHeight();
        float fw = w, fh = h;
        if (mCropMode.ratioX > 0) {
            float ratio = (float) mCropMode.ratioX / mCropMode.ratioY;
            if (w / h > ratio)
                fw = h * ratio;
            else
                fh = w / ratio;
        }
        mFrame.set((w - fw) / 2, (h - fh) / 2, (w + fw) / 2, (h + fh) / 2);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBitmap == null)
            return;
        RectF frame = new RectF();
        getDrawMatrix().mapRect(frame, mFrame);
        RectF image = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        getDrawMatrix().mapRect(image);
        Path overlay = new Path();
        overlay.setFillType(Path.FillType.EVEN_ODD);
        overlay.addRect(image, Path.Direction.CW);
        overlay.addRect(frame, Path.Direction.CW);
        canvas.drawPath(overlay, mOverlayPaint);
        // Only the dimmed area outside the frame and the frame's border are drawn;
        // SimpleCropView's own view also draws corner handles and guide lines by default.
        canvas.drawRect(frame, mFramePaint);
    }

    /** 位图坐标到视图坐标 */
    private Matrix getDrawMatrix() {
        Matrix matrix = new Matrix(getImageMatrix());
        matrix.postTranslate(getPaddingLeft(), getPaddingTop());
        return matrix;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mBitmap == null)
            return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mTouchArea = findTouchArea(event.getX(), event.getY());
                mLastX = event.getX();
                mLastY = event.getY();
                if (mTouchArea != 0)
                    getParent().requestDisallowInterceptTouchEvent(true);
                return mTouchArea != 0;
            case MotionEvent.ACTION_MOVE:
                if (mTouchArea == 0)
                    return false;
                float scale = getDrawMatrix().mapRadius(1f);
                float dx = (event.getX() - mLastX) / scale;
                float dy = (event.getY() - mLastY) / scale;
                mLastX = event.getX();
                mLastY = event.getY();
                if (mTouchArea == 1)
                    moveFrame(dx, dy);
                else
                    resizeFrame(dx, dy);
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mTouchArea = 0;
                getParent().requestDisallowInterceptTouchEvent(false);
                return true;
        }
        return false;
    }

    private int findTouchArea(float x, float y) {
        RectF frame = new RectF();
        getDrawMatrix().mapRect(frame, mFrame);
        float[][] corners = {{frame.left, frame.top}, {frame.right, frame.top},
                {frame.left, frame.bottom}, {frame.right, frame.bottom}};
        for (int i = 0; i < corners.length; i++) {
            if (Math.abs(x - corners[i][0]) <= TOUCH_CORNER && Math.abs(y - corners[i][1]) <= TOUCH_CORNER)
                return i + 2;
        }
        return frame.contains(x, y) ? 1 : 0;
    }

    private void moveFrame(float dx, float dy) {
        dx = Math.max(-mFrame.left, Math.min(mBitmap.getWidth() - mFrame.right, dx));
        dy = Math.max(-mFrame.top, Math.min(mBitmap.getHeight() - mFrame.bottom, dy));
        mFrame.offset(dx, dy);
    }

    /** 拖动一个角，对角不动；有比例时宽决定高 */
    private void resizeFrame(float dx, float dy) {
        boolean left = mTouchArea == 2 || mTouchArea == 4;
        boolean top = mTouchArea == 2 || mTouchArea == 3;
        float width = mFrame.width() + (left ? -dx : dx);
        float height = mFrame.height() + (top ? -dy : dy);
        float maxWidth = left ? mFrame.right : mBitmap.getWidth() - mFrame.left;
        float maxHeight = top ? mFrame.bottom : mBitmap.getHeight() - mFrame.top;
        width = Math.max(MIN_FRAME, Math.min(maxWidth, width));
        height = Math.max(MIN_FRAME, Math.min(maxHeight, height));
        if (mCropMode.ratioX > 0) {
            float ratio = (float) mCropMode.ratioX / mCropMode.ratioY;
            height = width / ratio;
            if (height > maxHeight) {
                height = maxHeight;
                width = height * ratio;
            }
        }
        if (left)
            mFrame.left = mFrame.right - width;
        else
            mFrame.right = mFrame.left + width;
        if (top)
            mFrame.top = mFrame.bottom - height;
        else
            mFrame.bottom = mFrame.top + height;
    }
}
