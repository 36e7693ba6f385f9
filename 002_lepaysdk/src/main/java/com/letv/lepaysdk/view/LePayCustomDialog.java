/*
 * Builds a themed Dialog from a fixed layout: the Builder collects a title resource and a content
 * view, and create() inflates the layout, fills the title, wires the close button and puts the
 * content view into the layout's content container. The Builder keeps the title view and close
 * button of the dialog it last created, which is why getTv_Title and hideCloseButton work only
 * after create(). The theme, layout and ids are resolved by name through ResourceUtil.
 */
package com.letv.lepaysdk.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.letv.lepaysdk.utils.ResourceUtil;

/**
 * 卡片式对话框：标题栏（标题 + 关闭按钮）加调用方给的内容
 */
public class LePayCustomDialog extends Dialog {

    /**
     * theme is a style resource id; create() passes the one named LePayCommonDialog.
     */
    public LePayCustomDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {

        private Context context;
        private View contentView;
        private int titleRes;
        private TextView tv_Title;
        private View closeButton;
        private OnCloseListener onCloseListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setContentView(View view) {
            this.contentView = view;
            return this;
        }

        public Builder setTitle(int titleRes) {
            this.titleRes = titleRes;
            return this;
        }

        /**
         * 点击关闭按钮时回调（对话框先关闭）
         */
        public void setOnCloseListener(OnCloseListener listener) {
            this.onCloseListener = listener;
        }

        public LePayCustomDialog create() {
            // Each create() makes a new dialog and inflates a new layout, and the Builder's title
            // and close-button fields then point into the newest one.
            final LePayCustomDialog dialog = new LePayCustomDialog(context, ResourceUtil.getStyleResource(context, "LePayCommonDialog"));
            View layout = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutResource(context, "lepay_custom_dialog"), null);
            tv_Title = (TextView) layout.findViewById(ResourceUtil.getIdResource(context, "lepay_custom_dialog_title"));
            // 0 is the int default, meaning setTitle was never called; the layout's own title text
            // then stays.
            if (titleRes != 0) {
                tv_Title.setText(titleRes);
            }
            closeButton = layout.findViewById(ResourceUtil.getIdResource(context, "lepay_custom_dialog_close"));
            // The listener field is read when the button is clicked, so a listener set after
            // create() is still called.
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (onCloseListener != null) {
                        onCloseListener.onClick();
                    }
                }
            });
            if (contentView != null) {
                ViewGroup content = (ViewGroup) layout.findViewById(ResourceUtil.getIdResource(context, "lepay_custom_dialog_content"));
                // A view can have only one parent, so calling create() twice with the same content
                // view makes addView throw IllegalStateException.
                content.addView(contentView);
            }
            dialog.setContentView(layout);
            return dialog;
        }

        /**
         * create() 之后才有值
         */
        public TextView getTv_Title() {
            return tv_Title;
        }

        /**
         * create() 之后调用
         */
        public void hideCloseButton() {
            closeButton.setVisibility(View.GONE);
        }

        public interface OnCloseListener {
            void onClick();
        }
    }
}
