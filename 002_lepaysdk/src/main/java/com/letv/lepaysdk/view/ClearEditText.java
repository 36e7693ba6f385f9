/*
 * EditText that uses its right compound drawable as a clear icon and listens to its own focus and
 * text. afterTextChanged can regroup the digits with spaces, using mFormatting to ignore its own
 * setText. It then updates the icon and forwards the text to OnTextChangedListener. onFocusChange
 * updates the icon the same way and forwards the focus. A touch released on the icon empties the
 * field, which runs the same text path.
 */
package com.letv.lepaysdk.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.letv.lepaysdk.utils.ResourceUtil;

/**
 * 带清除按钮的输入框：有焦点且有内容时右侧显示清除图标，点它清空内容
 */
public class ClearEditText extends EditText implements View.OnFocusChangeListener, TextWatcher {

    /**
     * 是否分组显示（数字之间插入空格）
     */
    public boolean showType;

    /**
     * 分组时按手机号格式 3-4-4，否则每 4 位一组（卡号）
     */
    public boolean showMobileType;

    private Drawable mClearDrawable;
    /**
     * Kept from onFocusChange because afterTextChanged gets no focus argument, and the icon shows
     * only while the field is focused.
     */
    private boolean mHasFocus;
    /**
     * True only while afterTextChanged rewrites the text, so the nested callback returns at once.
     */
    private boolean mFormatting;
    private OnTextChangedListener mOnTextChangedListener;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mClearDrawable = getResources().getDrawable(ResourceUtil.getDrawableResource(context, "lepay_edittext_clear"));
        // Bounds are needed because setCompoundDrawables, unlike its intrinsic-bounds variant,
        // uses them exactly as given.
        mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
        setClearIconVisible(false);
        setOnFocusChangeListener(this);
        addTextChangedListener(this);
    }

    public void setOnTextChangedListener(OnTextChangedListener listener) {
        mOnTextChangedListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Slot 2 is the right drawable, which setClearIconVisible fills only while the icon is
        // shown.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
            // 点在右侧清除图标上
            if (event.getX() > getWidth() - getTotalPaddingRight() && event.getX() < getWidth() - getPaddingRight()) {
                // The hit zone runs from the edge of the total right padding to the plain padding,
                // which is the icon's column. Clearing goes through afterTextChanged, which hides
                // the icon and reports an empty string.
                setText("");
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        mHasFocus = hasFocus;
        setClearIconVisible(hasFocus && getText().length() > 0);
        if (mOnTextChangedListener != null) {
            mOnTextChangedListener.onFocusChange(hasFocus);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int lengthBefore, int lengthAfter) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (mFormatting) {
            return;
        }
        String text = s.toString();
        if (showType) {
            // 显示带空格的分组，回调给出去掉空格的内容
            text = text.replace(" ", "");
            // The digits are regrouped from scratch each time: "13812345678" becomes "138 1234
            // 5678" in mobile mode.
            String formatted = format(text);
            // Already-grouped text is left alone, so the rewrite does not repeat.
            if (!formatted.equals(s.toString())) {
                mFormatting = true;
                setText(formatted);
                setSelection(formatted.length());
                mFormatting = false;
            }
        }
        setClearIconVisible(mHasFocus && getText().length() > 0);
        if (mOnTextChangedListener != null) {
            mOnTextChangedListener.onTextChanged(text);
        }
    }

    private String format(String digits) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            // Mobile mode puts a space before indices 3 and 7; card mode puts one before every
            // multiple of 4 after 0.
            if (showMobileType ? (i == 3 || i == 7) : (i > 0 && i % 4 == 0)) {
                sb.append(' ');
            }
            sb.append(digits.charAt(i));
        }
        return sb.toString();
    }

    private void setClearIconVisible(boolean visible) {
        Drawable[] drawables = getCompoundDrawables();
        setCompoundDrawables(drawables[0], drawables[1], visible ? mClearDrawable : null, drawables[3]);
    }

    /**
     * 内容和焦点变化的回调
     */
    public interface OnTextChangedListener {
        void onTextChanged(String s);

        void onFocusChange(boolean hasFocus);
    }
}
