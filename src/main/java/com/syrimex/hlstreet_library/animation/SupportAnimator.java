package com.syrimex.hlstreet_library.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.Interpolator;

import com.syrimex.hlstreet_library.widget.RevealFrameLayout;

/**
 * 圆形揭示动画：半径从 startRadius 变到 endRadius，由 RevealFrameLayout 裁剪目标 View。
 * 结束或取消后不再裁剪。
 */
public class SupportAnimator {

    private final RevealFrameLayout mParent;
    private final View mTarget;
    private final int mCenterX;
    private final int mCenterY;
    private final float mStartRadius;
    private final float mEndRadius;
    private final ValueAnimator mAnimator;

    SupportAnimator(final RevealFrameLayout parent, View target, int centerX, int centerY, float startRadius, float endRadius) {
        mParent = parent;
        mTarget = target;
        mCenterX = centerX;
        mCenterY = centerY;
        mStartRadius = startRadius;
        mEndRadius = endRadius;
        mAnimator = ValueAnimator.ofFloat(startRadius, endRadius);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                parent.setRevealRadius((Float) animation.getAnimatedValue());
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                parent.setRevealTarget(mTarget, mCenterX, mCenterY);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                parent.setRevealTarget(null, 0, 0);
            }
        });
    }

    public boolean isRunning() {
        return mAnimator.isRunning();
    }

    /**
     * 反向的动画(半径从 endRadius 回到 startRadius)
     */
    public SupportAnimator reverse() {
        return new SupportAnimator(mParent, mTarget, mCenterX, mCenterY, mEndRadius, mStartRadius);
    }

    public void addListener(final AnimatorListener listener) {
        mAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                listener.onAnimationStart();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                listener.onAnimationEnd();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                listener.onAnimationCancel();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                listener.onAnimationRepeat();
            }
        });
    }

    public void setInterpolator(Interpolator interpolator) {
        mAnimator.setInterpolator(interpolator);
    }

    public void setDuration(int duration) {
        mAnimator.setDuration(duration);
    }

    public void start() {
        mAnimator.start();
    }

    public void cancel() {
        mAnimator.cancel();
    }

    public interface AnimatorListener {
        void onAnimationStart();

        void onAnimationEnd();

        void onAnimationCancel();

        void onAnimationRepeat();
    }
}
