/*
 * A RelativeLayout that inflates its own bar layout into itself and keeps the left button, right
 * button and title views it finds there, so the setters below only forward to those views. All
 * three constructors run init, so the views exist once any constructor returns. The layout and
 * view ids are looked up by name through ResourceUtil, not through compiled R constants.
 * showPopupWindow builds a separate popup from another layout and anchors it under the right
 * button.
 */
package com.letv.lepaysdk.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.letv.lepaysdk.utils.ResourceUtil;

/**
 * 标题栏：左侧返回按钮、中间标题、右侧按钮（默认隐藏）
 */
public class LePayActionBar extends RelativeLayout {

    /**
     * Set once by init from the inflated layout; every setter below uses them directly.
     */
    private View mLeftButton;
    private View mRightButton;
    private TextView mTitle;

    public LePayActionBar(Context context) {
        super(context);
        init(context);
    }

    public LePayActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LePayActionBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // attachToRoot is true, so the inflated children become children of this bar and the
        // findViewById calls below search them.
        LayoutInflater.from(context).inflate(ResourceUtil.getLayoutResource(context, "lepay_actionbar_layout"), this, true);
        mLeftButton = findViewById(ResourceUtil.getIdResource(context, "lepay_actionbar_left"));
        mRightButton = findViewById(ResourceUtil.getIdResource(context, "lepay_actionbar_right"));
        // The cast assumes the view with this id is a TextView; any other type throws
        // ClassCastException during construction.
        mTitle = (TextView) findViewById(ResourceUtil.getIdResource(context, "lepay_actionbar_main_title"));
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public void setLeftButtonOnClickListener(View.OnClickListener listener) {
        mLeftButton.setOnClickListener(listener);
    }

    public void setRightButtonOnClickListener(View.OnClickListener listener) {
        mRightButton.setOnClickListener(listener);
    }

    /**
     * Takes View.VISIBLE, View.INVISIBLE or View.GONE; INVISIBLE keeps the button's space, GONE
     * removes it from layout.
     */
    public void setLeftButtonVisable(int visibility) {
        mLeftButton.setVisibility(visibility);
    }

    public void setRightButtonVisable(int visibility) {
        mRightButton.setVisibility(visibility);
    }

    public void setLeftButtonClickable(boolean clickable) {
        mLeftButton.setClickable(clickable);
    }

    /**
     * 在右侧按钮下方弹出当前账户名
     */
    public void showPopupWindow(String userName) {
        Context context = getContext();
        // Inflated with no parent, so the layout's root size attributes are ignored and the
        // popup's WRAP_CONTENT size applies.
        View view = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutResource(context, "lepay_actionbar_popup"), null);
        TextView tvUserName = (TextView) view.findViewById(ResourceUtil.getIdResource(context, "lepay_actionbar_popup_username"));
        tvUserName.setText(userName);
        // The last argument makes the popup focusable, so it takes key events and the back key
        // closes it.
        PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // 有背景点外面才能关闭
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        // A new popup is made on each call and no reference to it is kept, so it can only be
        // closed by an outside touch or back.
        popupWindow.showAsDropDown(mRightButton);
    }
}
