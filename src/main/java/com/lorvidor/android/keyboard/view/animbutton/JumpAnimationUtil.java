/*
 * Plays a one-shot pulse on a view: after a start delay it scales X and Y together from normal
 * down to the lower scale, up to the higher scale, down, up again, then back to normal, in five
 * equal-length steps. The fluent setters only store values, and start() reads them when it builds
 * a fresh AnimatorSet, so they must be called before start(). The optional listener is told when
 * the full sequence ends, and clearAnimation() cancels it without that report.
 */
package com.lorvidor.android.keyboard.view.animbutton;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

/**
 * 细微晃动动画
 * 抖动的小幅度大小：  mHigherScale - mLowerScale
 * 每帧时间：   mDuration
 * 每次抖动间间隔： mDelay
 */

public class JumpAnimationUtil {

    //每帧的时间
    private int mDuration = 200;
    /**
     * Start delay for the whole sequence, not a gap between steps. With defaults the pulse ends
     * 1500 + 5 × 200 = 2500 ms after start().
     */
    private long mDelay = 1500;

    //放大倍数、正常倍数、缩小倍数
    private float mNormalScale = 1.0f;
    //此处改变小按钮大小
    private float mHigherScale = 1.04f;
    /**
     * With the defaults the view swings between 0.96 and 1.04, a range of 8% of its size.
     */
    private float mLowerScale = 0.96f;

    private long mFirstDelay = 100;

    private ObjectAnimator normalToLowerAnimator;
    private ObjectAnimator lowerToHigherAnimator1;
    private ObjectAnimator higherToLowerAnimator;
    private ObjectAnimator lowerToHigherAnimator2;
    private ObjectAnimator higherToNormalAnimator;
    private AnimatorSet heartBeatAnimatorSet;

    private int animNum = 0;

    private View mTarget;

    private OnJumpAnimationCompleteListener onJumpAnimationCompleteListener;

    public void setOnJumpAnimationCompleteListener(OnJumpAnimationCompleteListener onJumpAnimationCompleteListener) {
        this.onJumpAnimationCompleteListener = onJumpAnimationCompleteListener;
    }

    public interface OnJumpAnimationCompleteListener {
        void onComplete();
    }

    /**
     * The target view is fixed for the life of the returned instance; every step animates it.
     */
    public static JumpAnimationUtil with(View target) {
        return new JumpAnimationUtil(target);
    }

    private JumpAnimationUtil(View view) {
        if (mTarget == null) {
            this.mTarget = view;
            heartBeatAnimatorSet = new AnimatorSet();
        }
    }

    /**
     * Sets the duration of each of the five steps in milliseconds, so the whole pulse lasts five
     * times this value.
     */
    public JumpAnimationUtil in(int duration) {
        this.mDuration = duration;
        return this;
    }

    public JumpAnimationUtil after(long delay) {
        this.mDelay = delay;
        return this;
    }

    public JumpAnimationUtil scaleFrom(float higherScale) {
        this.mHigherScale = higherScale;
        return this;
    }

    public JumpAnimationUtil scaleTo(float lowerScale) {
        this.mLowerScale = lowerScale;
        return this;
    }

    public void start() {
        // A new set is built on every call, so the listener added below is attached to it alone
        // and listeners do not pile up across repeated calls.
        heartBeatAnimatorSet = new AnimatorSet();

        // normal -> lower
        PropertyValuesHolder normal2lowerPVHX = PropertyValuesHolder.ofFloat("scaleX", mNormalScale, mLowerScale);
        PropertyValuesHolder normal2lowerPVHY = PropertyValuesHolder.ofFloat("scaleY", mNormalScale, mLowerScale);
        // lower -> higher
        PropertyValuesHolder lower2higherPVHX = PropertyValuesHolder.ofFloat("scaleX", mLowerScale, mHigherScale);
        PropertyValuesHolder lower2higherPVHY = PropertyValuesHolder.ofFloat("scaleY", mLowerScale, mHigherScale);
        // higher -> lower
        PropertyValuesHolder higher2lowerPVHX = PropertyValuesHolder.ofFloat("scaleX", mHigherScale, mLowerScale);
        PropertyValuesHolder higher2lowerPVHY = PropertyValuesHolder.ofFloat("scaleY", mHigherScale, mLowerScale);
        //  higher -> normal
        PropertyValuesHolder higher2normalPVHX = PropertyValuesHolder.ofFloat("scaleX", mHigherScale, mNormalScale);
        PropertyValuesHolder higher2normalPVHY = PropertyValuesHolder.ofFloat("scaleY", mHigherScale, mNormalScale);


        // All five steps get the same duration, and because none has its own delay they run back
        // to back once the set starts.
        normalToLowerAnimator = setPartAnimator(normal2lowerPVHX, normal2lowerPVHY, mDuration);
        lowerToHigherAnimator1 = setPartAnimator(lower2higherPVHX, lower2higherPVHY, mDuration);
        higherToLowerAnimator = setPartAnimator(higher2lowerPVHX, higher2lowerPVHY, mDuration);
        // 第二次 lower -> higher 复用同一组 holder
        lowerToHigherAnimator2 = setPartAnimator(lower2higherPVHX, lower2higherPVHY, mDuration);
        higherToNormalAnimator = setPartAnimator(higher2normalPVHX, higher2normalPVHY, mDuration);

        heartBeatAnimatorSet.setStartDelay(mDelay);
        // playSequentially starts each step when the previous one ends, so the order listed here
        // is the order of the pulse.
        heartBeatAnimatorSet.playSequentially(normalToLowerAnimator, lowerToHigherAnimator1,
                higherToLowerAnimator, lowerToHigherAnimator2, higherToNormalAnimator);
        heartBeatAnimatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Runs once per start(), after the last step brings the scale back to normal.
                if (onJumpAnimationCompleteListener != null) {
                    onJumpAnimationCompleteListener.onComplete();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        heartBeatAnimatorSet.start();
    }

    /**
     * Builds one step that drives scaleX and scaleY together on the target, easing in and out so
     * each swing slows at both ends.
     */
    private ObjectAnimator setPartAnimator(PropertyValuesHolder pvhX, PropertyValuesHolder pvhY, int duration) {
        ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(mTarget, pvhX, pvhY);
        objectAnimator.setDuration(duration);
        objectAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        return objectAnimator;
    }

    public void clearAnimation() {
        animNum = 0;
        if (heartBeatAnimatorSet != null) {
            // Listeners are removed before cancel, because a cancelled AnimatorSet also reports
            // onAnimationEnd, which would otherwise fire onComplete.
            heartBeatAnimatorSet.removeAllListeners();
            heartBeatAnimatorSet.cancel();
        }
        if (mTarget != null) {
            mTarget.clearAnimation();
        }
    }
}
