/*
 * FrameLayout that clips one chosen child to a circle while drawing it. setRevealTarget picks the
 * child and the center, and setRevealRadius updates the radius. Each setter invalidates, so
 * drawChild redraws with the new circle.
 */
package com.syrimex.hlstreet_library.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 圆形揭示动画的容器：动画进行时，把目标子 View 裁成以 (cx, cy) 为圆心、radius 为半径的圆。
 * 动画由 ViewAnimationUtils.createCircularReveal 创建，目标 View 须是它的直接子 View。
 */
public class RevealFrameLayout extends FrameLayout {

    private final Path mPath = new Path();
    private View mTarget;
    private float mCenterX;
    private float mCenterY;
    /**
     * Starts at 0, so a target set before any radius is drawn fully clipped.
     */
    private float mRadius;

    public RevealFrameLayout(Context context) {
        this(context, null);
    }

    public RevealFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RevealFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 开始裁剪 target，圆心为 target 内的坐标；target 为 null 时不再裁剪
     */
    public void setRevealTarget(View target, float centerX, float centerY) {
        mTarget = target;
        mCenterX = centerX;
        mCenterY = centerY;
        invalidate();
    }

    public void setRevealRadius(float radius) {
        mRadius = radius;
        invalidate();
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        if (child != mTarget) {
            return super.drawChild(canvas, child, drawingTime);
        }
        int state = canvas.save();
        mPath.reset();
        // The center is in the child's coordinates, so the child's left and top shift it into this
        // layout's space; for example, a child at left 20 with centerX 50 gets a circle at x 70.
        mPath.addCircle(child.getLeft() + mCenterX, child.getTop() + mCenterY, mRadius, Path.Direction.CW);
        canvas.clipPath(mPath);
        boolean invalidate = super.drawChild(canvas, child, drawingTime);
        // Restoring the saved state drops the clip, so the children drawn after this one are not
        // clipped.
        canvas.restoreToCount(state);
        return invalidate;
    }
}
