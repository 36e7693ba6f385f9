/*
 * Fetches a bitmap through NetworkManager at a size given in dp and converted to pixels, then
 * posts a Runnable through ThreadPool.runOnUi that shows it in an ImageView or, in the second
 * method, sets it as a View background.
 */
package com.letv.lepaysdk.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.letv.lepaysdk.network.NetworkManager;
import com.letv.lepaysdk.thread.ThreadPool;

public class BitmapUtils {

	public static void loadBitmap(NetworkManager networkManager, Context context, String url, int width, int height, final ImageView imageView) {
		// The fetch runs on the calling thread and only the view update is posted; a null bitmap
		// leaves the view as it was.
		final Bitmap bmp = networkManager.getBitmap(url, UIUtils.dipToPx(context.getApplicationContext(), width), UIUtils.dipToPx(context.getApplicationContext(), height));
		ThreadPool.runOnUi(new Runnable() {
			@Override
			public void run() {
				if (bmp != null) {
					imageView.setImageBitmap(bmp);
				}
			}
		});
	}

	/**
	 * 下载图片并设为 view 的背景（如复选框的选中图）；view 为 null 时只下载（进缓存）
	 */
	public static void loadBitmapTB(NetworkManager networkManager, final Context context, String url, int width, int height, final View view) {
		final Bitmap bmp = networkManager.getBitmap(url, UIUtils.dipToPx(context.getApplicationContext(), width), UIUtils.dipToPx(context.getApplicationContext(), height));
		ThreadPool.runOnUi(new Runnable() {
			@Override
			public void run() {
				// With a null view the bitmap is still fetched, but nothing is drawn.
				if (bmp != null && view != null) {
					view.setBackgroundDrawable(new BitmapDrawable(context.getResources(), bmp));
				}
			}
		});
	}

}
