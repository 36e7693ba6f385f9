package com.letv.lepaysdk.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.letv.lepaysdk.network.NetworkManager;
import com.letv.lepaysdk.thread.ThreadPool;

public class BitmapUtils {

	public static void loadBitmap(NetworkManager networkManager, Context context, String url, int width, int height, final ImageView imageView) {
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

}
