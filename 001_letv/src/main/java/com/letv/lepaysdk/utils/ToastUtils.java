/*
 * Builds and immediately shows a short toast from the lepay_toast_layout layout, putting the
 * message into its text view and offsetting it with a vertical margin fraction of 0.7. The static
 * field keeps only the latest toast, which is also returned to the caller.
 */
package com.letv.lepaysdk.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public class ToastUtils {
    private static Toast toast;
    /**
     * 创建Toast
     * @param context
     * @param msg
     * @return
     */
    public static Toast makeText(Context context,String msg) {

        toast = new Toast(context);
        toast.setDuration(Toast.LENGTH_SHORT);
        View v = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutResource(context, "lepay_toast_layout"), null) ;
        TextView tv = (TextView)v.findViewById( ResourceUtil.getIdResource(context, "lepay_toast_textview"));
        tv.setText(msg);
        toast.setView(v);
        toast.setMargin(0, 0.7f);
        toast.show();
        return toast;

    }
}
