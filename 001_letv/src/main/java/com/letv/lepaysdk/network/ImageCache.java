/*
 * Each lookup level returns null on a miss. Bytes from a successful download wait in mPendingDisk,
 * and getBitmapFromDiskCache checks that map before the files, so an image is found between its
 * download and the next flush. The map is guarded by its own lock; flush copies and clears it
 * under the lock and writes the files outside it. Files are named by the MD5 hex of the url.
 */
package com.letv.lepaysdk.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import com.letv.lepaysdk.utils.LOG;
import com.letv.lepaysdk.utils.NetworkUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

/**
 * Image cache used by NetworkManager.getBitmap: a memory cache of decoded bitmaps keyed by url, a
 * disk cache of the downloaded bytes (one file per url under the app's cache directory), and the
 * download itself. Bitmaps are decoded down to about the requested width and height. Downloaded
 * images are written to disk by flush().
 */
public class ImageCache {

	private static final String DISK_CACHE_DIR = "lepay_images";
	private static final int TIMEOUT = 10 * 1000;

	/**
	 * Created once by getInstance with the application context, so the cache holds no reference to
	 * whichever context first asked for it.
	 */
	private static ImageCache sInstance;

	private Context mContext;
	private LruCache<String, Bitmap> mMemCache;
	private File mDiskCacheDir;
	/** 已下载、尚未写入磁盘的图片 */
	private final Map<String, byte[]> mPendingDisk = new HashMap<String, byte[]>();

	private ImageCache(Context context) {
		this.mContext = context;
		// 内存缓存最多占可用内存的1/8，以KB计
		int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
		// Sizes are in KB on both sides: with 64 MB max memory the limit is 65536/8 = 8192 KB, and
		// a 100x100 ARGB_8888 bitmap with 400 row bytes counts as 400*100/1024 = 39 KB.
		this.mMemCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
			}
		};
		this.mDiskCacheDir = new File(context.getCacheDir(), DISK_CACHE_DIR);
	}

	public static synchronized ImageCache getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new ImageCache(context.getApplicationContext());
		}
		return sInstance;
	}

	public Bitmap getBitmapFromMemCache(String url, int width, int height) {
		return mMemCache.get(url);
	}

	public void addBitmapToMemCache(String url, Bitmap bitmap) {
		if (url != null && bitmap != null) {
			mMemCache.put(url, bitmap);
		}
	}

	public Bitmap getBitmapFromDiskCache(String url, int width, int height) {
		byte[] data;
		// Pending bytes are checked first so an image downloaded but not yet flushed is served
		// without touching the disk.
		synchronized (mPendingDisk) {
			data = mPendingDisk.get(url);
		}
		if (data == null) {
			File file = new File(mDiskCacheDir, fileName(url));
			if (!file.exists()) {
				return null;
			}
			try {
				data = readAll(new FileInputStream(file));
			} catch (IOException e) {
				LOG.logI("read image cache failed: " + e);
				return null;
			}
		}
		return decode(data, width, height);
	}

	/**
	 * Downloads the image; the bytes are kept for the disk cache until flush(). Returns null when
	 * the download fails or the data is no image.
	 */
	public Bitmap getBitmapFromNetwork(String url, int width, int height) {
		HttpURLConnection connection = null;
		try {
			connection = NetworkUtils.openHttpURLConnection(mContext, url);
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				LOG.logI("image download failed, status " + connection.getResponseCode() + ": " + url);
				return null;
			}
			byte[] data = readAll(connection.getInputStream());
			Bitmap bitmap = decode(data, width, height);
			// Bytes are queued for the disk only when they decode, so data that is no image is not
			// queued.
			if (bitmap != null) {
				synchronized (mPendingDisk) {
					mPendingDisk.put(url, data);
				}
			}
			return bitmap;
		} catch (IOException e) {
			LOG.logI("image download failed: " + e);
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * Writes the downloaded images to the disk cache.
	 */
	public void flush() {
		Map<String, byte[]> pending;
		synchronized (mPendingDisk) {
			// Copying and clearing under the lock lets downloads keep adding entries while files
			// are written; if the directory cannot be created, the copied entries are dropped, not
			// put back.
			pending = new HashMap<String, byte[]>(mPendingDisk);
			mPendingDisk.clear();
		}
		if (pending.isEmpty()) {
			return;
		}
		if (!mDiskCacheDir.exists() && !mDiskCacheDir.mkdirs()) {
			LOG.logI("cannot create image cache dir " + mDiskCacheDir);
			return;
		}
		for (Map.Entry<String, byte[]> entry : pending.entrySet()) {
			FileOutputStream out = null;
			try {
				out = new FileOutputStream(new File(mDiskCacheDir, fileName(entry.getKey())));
				out.write(entry.getValue());
			} catch (IOException e) {
				LOG.logI("write image cache failed: " + e);
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
					}
				}
			}
		}
	}

	/** Decodes to the smallest power-of-two sample that still covers width x height. */
	private static Bitmap decode(byte[] data, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		int sampleSize = 1;
		if (width > 0 && height > 0) {
			// Doubles the sample while the image halved once more still covers the request:
			// 800x600 for 200x150 goes to 2, then 4 (200x150), and stops before 8 (100x75). A zero
			// or negative size decodes at full size.
			while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
				sampleSize *= 2;
			}
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		// BitmapFactory returns null when the bytes are not a decodable image.
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			// The stream is closed even when a read fails, for both file and connection streams.
			in.close();
		}
	}

	private static String fileName(String url) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] hash = digest.digest(url.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : hash) {
				// Each byte becomes two lowercase hex digits, giving a 32-character name for the
				// 16-byte digest.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// If MD5 or UTF-8 is unavailable the url's hashCode becomes the name.
			return String.valueOf(url.hashCode());
		} catch (java.io.UnsupportedEncodingException e) {
			return String.valueOf(url.hashCode());
		}
	}
}
