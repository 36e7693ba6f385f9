/*
 * A FrameLayout that makes itself clickable in each constructor so touches end at it, and paints
 * itself translucent black when the layout gave it no background.
 */
package com.letv.lepaysdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 蒙层：盖在界面上，吃掉下面内容的点击（支付过程中屏蔽界面）
 */
public class MontmorilloniteLayer extends FrameLayout {

    public MontmorilloniteLayer(Context context) {
        super(context);
        init();
    }

    public MontmorilloniteLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MontmorilloniteLayer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // 可点击才会消费触摸事件，点击监听也能收到
        setClickable(true);
        // 布局没有给背景时用半透明黑色
        if (getBackground() == null) {
            // Alpha 0x66 is 102 of 255, so the black is about 40% opaque.
            setBackgroundColor(0x66000000);
        }
    }
}
