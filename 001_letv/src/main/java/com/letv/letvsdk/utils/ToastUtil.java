/*
 * Shows short or long platform toasts from text or a resource ID, plus two custom styles, one
 * sliding in from the top and one raised in the middle.
 */
package com.letv.letvsdk.utils;

import android.content.Context;
import android.widget.Toast;

import com.letv.letvsdk.widget.CustomMiddleToast;
import com.letv.letvsdk.widget.LeTopSlideToastHelper;

public class ToastUtil {
    public static void showToast(Context context, String info) {
        // Of the four plain toast methods, only this one skips a null context; the other three
        // pass the context straight to Toast.makeText.
        if (context != null){
            Toast.makeText(context, info, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showToastLong(Context context, String info) {
        Toast.makeText(context, info, Toast.LENGTH_LONG).show();
    }

    public static void showToast(Context context, int res) {
        Toast.makeText(context, res, Toast.LENGTH_SHORT).show();
    }

    public static void showToastLong(Context context, int res) {
        Toast.makeText(context, res, Toast.LENGTH_LONG).show();
    }

    //顶部滑动
    public static void showTopToast(Context context, String content){
        LeTopSlideToastHelper toastHelper = LeTopSlideToastHelper.getToastHelper(context, 3500, content,
                null, null, null, null);
        // When no helper comes back, nothing is shown and no error is raised.
        if (toastHelper != null){
            toastHelper.show();
        }
    }

    //中间凸起
    public static void showMiddleToast(Context context, String content1, String content2){
        CustomMiddleToast toastHelper = CustomMiddleToast.createToastConfig();
        // A null config likewise shows nothing and raises no error.
        if (toastHelper != null){
            toastHelper.ToastShow(context, content1, content2);
        }
    }
}
