/*
 * Draws eight dots on a circle with rising opacity in onDraw and spins the whole view with one
 * reused RotateAnimation. The attach, detach and visibility callbacks all go through
 * updateAnimation. It starts the spin only while the view is visible and attached, and clears it
 * otherwise.
 */
package com.letv.lepaysdk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

/**
 * 加载中指示器：一圈由浅到深的圆点，显示时旋转
 */
public class AVLoadingIndicatorView extends View {

    private static final int DOT_COUNT = 8;

    private Paint mPaint;
    private RotateAnimation mRotate;

    public AVLoadingIndicatorView(Context context) {
        super(context);
        init();
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(0xff2395ee);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The dot radius is a fifth of the shorter half-side, and the ring leaves room for it: a
        // 100x80 view gives dot 8 and ring 32, so the dots reach the shorter edge.
        float dot = Math.min(cx, cy) / 5f;
        float r = Math.min(cx, cy) - dot;
        for (int i = 0; i < DOT_COUNT; i++) {
            double angle = 2 * Math.PI * i / DOT_COUNT;
            // Integer division: alpha steps from 31 for the first dot up to 255 for the eighth,
            // with the dots placed every 45 degrees.
            mPaint.setAlpha(255 * (i + 1) / DOT_COUNT);
            canvas.drawCircle(cx + (float) (r * Math.cos(angle)), cy + (float) (r * Math.sin(angle)), dot, mPaint);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the endlessly repeating spin before the view leaves its window.
        clearAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        updateAnimation();
    }

    /**
     * 可见时转动，隐藏时停止
     */
    private void updateAnimation() {
        if (getVisibility() == VISIBLE && getWindowToken() != null) {
            // Skips when an animation is already set, so repeated visibility calls don't restart
            // the spin from 0.
            if (getAnimation() == null) {
                if (mRotate == null) {
                    mRotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    mRotate.setDuration(1000);
                    mRotate.setRepeatCount(Animation.INFINITE);
                    mRotate.setInterpolator(new LinearInterpolator());
                }
                startAnimation(mRotate);
            }
        } else {
            clearAnimation();
        }
    }
}
