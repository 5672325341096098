/*
 * All zoom and pan live in one Matrix that onDraw applies to the canvas before Fresco draws its
 * FIT_CENTER image. Touches go to a pinch detector and a drag/double-tap detector; each gesture
 * edits the matrix, then checkBounds maps the fitted image rectangle through it and shifts the
 * matrix so the image fills or is centred in the view. Without the source size from update,
 * checkBounds treats the whole view as the image.
 */
package com.syrimex.hlstreet_library.draweeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * 可缩放的 Fresco 图片：双指缩放(1-3 倍)、放大后拖动、双击放大/还原。
 * 图片按 FIT_CENTER 显示；图片加载完后调用 update(宽, 高) 告知原图尺寸。
 */
public class PhotoDraweeView extends SimpleDraweeView {

    private static final float MIN_SCALE = 1.0f;
    private static final float MID_SCALE = 2.0f;
    private static final float MAX_SCALE = 3.0f;

    private final Matrix mMatrix = new Matrix();
    private final RectF mDisplayRect = new RectF();
    /**
     * Scratch buffer reused by getScale, so reading the zoom allocates nothing.
     */
    private final float[] mValues = new float[9];
    private int mImageWidth;
    private int mImageHeight;
    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;

    public PhotoDraweeView(Context context) {
        super(context);
        init();
    }

    public PhotoDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PhotoDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        mScaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = getScale();
                // Clamps the step so the resulting scale stays within 1 to 3: at scale 2.5 with a
                // detector factor of 1.5, the upper limit 3/2.5 = 1.2 wins, giving scale 3.0.
                float factor = Math.max(MIN_SCALE / scale, Math.min(detector.getScaleFactor(), MAX_SCALE / scale));
                mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                checkBounds();
                return true;
            }
        });
        mGestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // The distances run from the new finger position back to the old one, so they are
                // negated to move the image with the finger.
                mMatrix.postTranslate(-distanceX, -distanceY);
                checkBounds();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Toggles: any zoom above 1 returns to identity, otherwise it doubles around the
                // tapped point.
                if (getScale() > MIN_SCALE) {
                    mMatrix.reset();
                } else {
                    mMatrix.postScale(MID_SCALE, MID_SCALE, e.getX(), e.getY());
                }
                checkBounds();
                return true;
            }
        });
    }

    /**
     * 图片加载完成后设置原图尺寸，缩放还原
     */
    public void update(int imageWidth, int imageHeight) {
        mImageWidth = imageWidth;
        mImageHeight = imageHeight;
        // Drops the previous image's zoom and pan.
        mMatrix.reset();
        invalidate();
    }

    private float getScale() {
        mMatrix.getValues(mValues);
        // Only uniform scales and translations are applied, so the X scale entry is the zoom
        // level.
        return mValues[Matrix.MSCALE_X];
    }

    /**
     * 图片比控件大时不留空白，比控件小时居中
     */
    private void checkBounds() {
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        if (mImageWidth > 0 && mImageHeight > 0) {
            // Rebuilds where FIT_CENTER places the image: for a 1080x1920 view and a 2000x1000
            // image, fit = min(0.54, 1.92) = 0.54, giving the rectangle (0, 690, 1080, 1230).
            float fit = Math.min((float) viewWidth / mImageWidth, (float) viewHeight / mImageHeight);
            float w = mImageWidth * fit;
            float h = mImageHeight * fit;
            mDisplayRect.set((viewWidth - w) / 2, (viewHeight - h) / 2, (viewWidth + w) / 2, (viewHeight + h) / 2);
        } else {
            mDisplayRect.set(0, 0, viewWidth, viewHeight);
        }
        // The rectangle now holds the image's on-screen bounds under the current zoom and pan.
        mMatrix.mapRect(mDisplayRect);
        mMatrix.postTranslate(offset(mDisplayRect.left, mDisplayRect.right, viewWidth),
                offset(mDisplayRect.top, mDisplayRect.bottom, viewHeight));
        invalidate();
    }

    private static float offset(float start, float end, int size) {
        if (end - start <= size) {
            // Moves the span's midpoint to size/2: for start 100, end 500 and size 1080 the shift
            // is 240, giving 340 to 740.
            return (size - end - start) / 2;
        }
        // Larger than the view: closes a gap at the leading edge first, else at the trailing edge.
        if (start > 0) {
            return -start;
        }
        if (end < size) {
            return size - end;
        }
        return 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 放大时由自己处理拖动，不让外层 ViewPager 翻页
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(getScale() > MIN_SCALE);
        }
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        // Always consumes the event so the view keeps receiving the rest of the gesture.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int saveCount = canvas.save();
        canvas.concat(mMatrix);
        super.onDraw(canvas);
        // Restores the canvas so the matrix does not affect anything drawn after this view.
        canvas.restoreToCount(saveCount);
    }
}
