/*
 * Supplies images for Html-rendered text without blocking: the caller gets a placeholder at once,
 * while the bitmap is fetched on a ThreadUtil pool thread from the context's NetworkManager. The
 * placeholder object is the state shared between the two threads. It is filled in only from a
 * runnable posted to the container, after which the container's text is laid out again or the view
 * is redrawn.
 */
package com.letv.lepaysdk.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import com.letv.lepaysdk.network.NetworkManager;

/**
 * Html.ImageGetter for a TextView: each &lt;img src&gt; gets an empty drawable at once; the picture
 * is downloaded off the UI thread, drawn in its place, and the TextView is laid out again.
 */
public class MyUrlImageParser implements Html.ImageGetter {

    private View container;
    private Context context;

    public MyUrlImageParser(View container, Context context) {
        this.container = container;
        this.context = context;
    }

    @Override
    public Drawable getDrawable(final String source) {
        // The placeholder starts with empty bounds, so its span takes no room until the picture
        // arrives.
        final UrlDrawable urlDrawable = new UrlDrawable();
        ThreadUtil.exec(new Runnable() {
            @Override
            public void run() {
                DisplayMetrics dm = context.getResources().getDisplayMetrics();
                final Bitmap bmp = NetworkManager.getInstance(context).getBitmap(source, dm.widthPixels, dm.heightPixels);
                // On a failed download nothing is posted, so the placeholder stays blank and
                // zero-sized for good.
                if (bmp == null) {
                    return;
                }
                // Bounds, the inner drawable and the relayout are all changed through post, on the
                // UI thread that draws the view.
                container.post(new Runnable() {
                    @Override
                    public void run() {
                        Drawable drawable = new BitmapDrawable(context.getResources(), bmp);
                        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                        // The placeholder takes the picture's intrinsic size because layout reads
                        // the placeholder's bounds, not the inner drawable's.
                        urlDrawable.setBounds(drawable.getBounds());
                        urlDrawable.drawable = drawable;
                        // 重新设置文字，让图片按新的大小排版
                        if (container instanceof TextView) {
                            TextView textView = (TextView) container;
                            textView.setText(textView.getText());
                        } else {
                            container.invalidate();
                        }
                    }
                });
            }
        });
        return urlDrawable;
    }

    /**
     * 图片下载完成前为空，完成后画下载到的图片
     */
    private static class UrlDrawable extends BitmapDrawable {
        /**
         * Null until the download finishes; it is written only in the posted runnable and read in
         * draw, both on the UI thread.
         */
        private Drawable drawable;

        @Override
        public void draw(Canvas canvas) {
            if (drawable != null) {
                drawable.draw(canvas);
            }
        }
    }
}
