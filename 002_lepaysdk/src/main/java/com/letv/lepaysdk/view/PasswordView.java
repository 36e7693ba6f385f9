/*
 * Draws an EditText's content as a row of circles, one for each PIN digit, instead of as text.
 * init sets single-line numeric input, reads the circle count, radius and colours from styleable
 * attributes, and caps the text length with a filter. onTextChanged copies the text into mPassword
 * and calls the completion listener when the count is reached. onDraw paints every slot in the
 * empty colour and then repaints the filled slots in the filled colour. backspace drops the last
 * digit from both mPassword and the text.
 */
package com.letv.lepaysdk.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.EditText;

import com.letv.lepaysdk.utils.ResourceUtil;

public class PasswordView extends EditText {

    private static final int DEFAULT_PASSWORD_LINE = 1;
    private static final int DEFAULT_PASSWORD_SIZE = 6;
    private static final int DEFAULT_PASSWORD_RADIUS = 16;
    private int mPasswordLength = DEFAULT_PASSWORD_SIZE;

    private int mCircleRadius = DEFAULT_PASSWORD_RADIUS;

    private int mCircleNonePwdColor = 0xffdfdfdf;
    private int mCircleHasPwdColor = 0xff000000;
    private String mPassword = "";

    public PasswordView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    public PasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public PasswordView(Context context) {
        super(context);
        init(context, null, 0);
    }

    /**
     * 初始化画笔及自定义属性
     * 
     * @param context
     * @param attrs
     * @param defStyle
     */
    private void init(Context context, AttributeSet attrs, int defStyle) {
        setDefaultParam();
        mTextPaint = new Paint();
        mTextPaint.setAntiAlias(true);
        // The radius comes from a dimension resource first, replacing the field's default; a
        // circle_radius attribute in the loop can still override it.
        mCircleRadius = context.getResources().getDimensionPixelSize(ResourceUtil.getDimenResource(context, "lepay_passwrodview_size"));
        final TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, ResourceUtil.getStyleableArray(context, "PasswordView"), defStyle, 0);
        int N = ta.getIndexCount();
        for (int i = 0; i < N; ++i) {
            int attr = ta.getIndex(i);
            if (attr == ResourceUtil.getStyleable(context, "PasswordView_password_length")) {
                // 设置显示圆圈的个数
                mPasswordLength = ta.getInt(attr, DEFAULT_PASSWORD_SIZE);
                // Lengths outside 4 to 6 fall back to 6. For example, 8 becomes 6, while 4 is
                // kept.
                if (mPasswordLength < 4 || mPasswordLength > 6) {
                    mPasswordLength = DEFAULT_PASSWORD_SIZE;
                }
            } else if (attr == ResourceUtil.getStyleable(context, "PasswordView_circle_radius")) {
                // 设置显示圆圈的半径
                int defaultCircle = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_PASSWORD_RADIUS, getResources().getDisplayMetrics());
                mCircleRadius = ta.getDimensionPixelSize(attr, defaultCircle);
            } else if (attr == ResourceUtil.getStyleable(context, "PasswordView_none_pwd_color")) {
                // 未输入密码的颜色
                mCircleNonePwdColor = ta.getColor(attr, Color.GRAY);
            } else if (attr == ResourceUtil.getStyleable(context, "PasswordView_has_pwd_color")) {
                // 已经输入密码的颜色
                mCircleHasPwdColor = ta.getColor(attr, Color.BLACK);
            }
        }
        ta.recycle();
        // Digits past the password length are not taken into the text.
        setFilters(new InputFilter[] { new InputFilter.LengthFilter(mPasswordLength) });
    }

    /**
     * 设置默认属性：垂直居中、单行、数字输入、无背景
     */
    private void setDefaultParam() {
        // These defaults are set before the attributes are read, so the numeric input type is in
        // place whatever the layout sets.
        setGravity(Gravity.CENTER_VERTICAL);
        setLines(DEFAULT_PASSWORD_LINE);
        setMaxLines(DEFAULT_PASSWORD_LINE);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        setBackgroundDrawable(null);
    }

    /********************
     * 绘画部分
     ****************/

    int mWidth = 0;
    int mHeight = 0;
    private Paint mTextPaint;

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Stored for onDraw, which divides the width into slots and centres circles at half the
        // height.
        mWidth = w;
        mHeight = h;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Each circle gets an equal slot. A 600px width with 6 digits gives 100px slots, centred
        // at 50, 150, and so on up to 550. super.onDraw is not called, so the digits and the
        // cursor are never painted.
        float perWidht = mWidth * 1.0f / mPasswordLength;
        mTextPaint.setColor(mCircleNonePwdColor);

        float showX = 0;
        // 画未输入密码的圆形
        for (int i = 0; i < mPasswordLength; i++) {
            showX = perWidht * i + perWidht / 2.0f;
            // mHeight / 2 is integer division, so an odd height centres half a pixel high.
            canvas.drawCircle(showX, mHeight / 2, mCircleRadius, mTextPaint);
        }

        showX = 0;
        mTextPaint.setColor(mCircleHasPwdColor);
        // 画输入密码的圆形
        for (int i = 0; i < mPassword.length(); i++) {
            showX = perWidht * i + perWidht / 2.0f;
            canvas.drawCircle(showX, mHeight / 2, mCircleRadius, mTextPaint);
        }
    }

    /**
     * 删除最后一位密码并刷新界面
     */
    public void backspace() {
        if (mPassword.length() <= 0) {
            return;
        }
        // Example: "1234" becomes "123", and the delete below removes text from index 3 to the
        // end.
        mPassword = mPassword.substring(0, mPassword.length() - 1);
        // The text loses the digit too, so the next one typed is taken.
        getText().delete(mPassword.length(), getText().length());
        // Redraws at once; the text change also calls onTextChanged, which sets mPassword to the
        // same shorter value again.
        invalidate();
    }

    private OnPasswordCompletedListener listener;

    /************************** 主动调用方法 **************************/

    /**
     * 完成密码输入监听
     * 
     * @param l
     */
    public void setOnPasswordCompletedListener(OnPasswordCompletedListener l) {
        // Only one listener is kept; a later call replaces it, and null turns off completion
        // callbacks.
        this.listener = l;
    }

    /**
     * 监听回调
     */
    public interface OnPasswordCompletedListener {
        public void onCompleted(String password);
    }

    /********************************** 键盘输入监听部分 **********************************/

    /**
     * 当点击键盘绘制小圆圈
     */
    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        
        // Text longer than the password length is skipped entirely, so mPassword and the drawing
        // do not change. The length filter normally stops such text before it gets here.
        if(text != null && text.length() <= mPasswordLength) {
            super.onTextChanged(text, start, lengthBefore, lengthAfter);
            mPassword = text.toString();
            // Fires each time the text reaches full length. Deleting a digit and typing it again
            // calls onCompleted a second time.
            if (mPassword.length() == mPasswordLength && listener != null) {
                listener.onCompleted(mPassword);
            }
            invalidate();
        }
    }

}
