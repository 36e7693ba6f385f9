/*
 * A two-button choice dialog that appears as soon as it is constructed; callers then fill the
 * public title field and set each button's text and click listener.
 */
package com.letv.lepaysdk.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.letv.lepaysdk.utils.ResourceUtil;

public class SelectDialog extends Dialog {
    final Context context;
    public TextView lepay_select_title;
    public TextView lepay_select_btn_cancel;
    public TextView lepay_select_btn_ok;

    public SelectDialog(Context context) {
        super(context, ResourceUtil.getStyleResource(context, "lepay_select_dialog_style"));
        this.context = context;
        // show runs before the content view is set, and the three views are looked up on the
        // window afterwards, so the fields are usable once the constructor returns.
        show();
        setCancelable(true);
        Window window = getWindow();
        window.setContentView(ResourceUtil.getLayoutResource(context, "lepay_select_dialog"));
        lepay_select_btn_cancel = (TextView) window.findViewById(ResourceUtil.getIdResource(context,
                "lepay_select_btn_cancel"));
        lepay_select_btn_ok = (TextView) window.findViewById(ResourceUtil
                .getIdResource(context, "lepay_select_btn_ok"));
        lepay_select_title = (TextView) window.findViewById(ResourceUtil
                .getIdResource(context, "lepay_select_title"));
    }


    /**
     * The given listener is the only click handling attached here; closing the dialog is left to
     * it.
     */
    public void setPositiveButton(String text,
                                  View.OnClickListener listener) {
        lepay_select_btn_ok.setText(text);
        lepay_select_btn_ok.setOnClickListener(listener);
    }

    public void setNegativeButton(String text,
                                  View.OnClickListener listener) {
        lepay_select_btn_cancel.setText(text);
        lepay_select_btn_cancel.setOnClickListener(listener);
    }
}
