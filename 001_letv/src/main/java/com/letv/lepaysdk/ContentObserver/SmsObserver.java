/*
 * Watches the SMS content provider and, on each change, reads the newest received message, checks
 * it for required substrings, strips it down to its digits and passes those digits to the
 * listener, then stops watching. The constructor registers the observer, so setKeys must be called
 * soon after construction to replace the default substring filter before a message arrives.
 */
package com.letv.lepaysdk.ContentObserver;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import com.letv.lepaysdk.utils.LOG;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmsObserver extends ContentObserver {

	private Uri uri = Uri.parse("content://sms/");

	private ContentResolver contentResolver;

	private Context mContext;

	private String[] keys;

	public interface SmsReceiverListener {
		void onReveive(String smsContent);
	}

	private SmsReceiverListener smsReceiverListener;

	public SmsObserver(Context context,
			SmsReceiverListener smsReceiverListener) {
		// Notifications are posted to the main looper, so onChange and the 800 ms sleep in
		// getSmsContent run on the main thread.
		super(new Handler(context.getMainLooper()));

		this.mContext = context;
		this.smsReceiverListener = smsReceiverListener;
		this.contentResolver = this.mContext.getContentResolver();

		register();
	}

	public void register() {
		// Passing true also delivers changes for descendant URIs such as individual message rows.
		this.contentResolver.registerContentObserver(this.uri, true, this);
	}

	public void unregister() {
		this.contentResolver.unregisterContentObserver(this);
	}

	/**
	 * Returns true only when every key occurs in the content; it is called only when keys is
	 * non-null and non-empty.
	 */
	private boolean isContaniKeys(String content) {
		boolean result = true;
		for (int i = 0; i < keys.length; i++) {
			if (!content.contains(keys[i])) {
				result = false;
				break;
			} else {
				continue;
			}
		}
		return result;
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);

		String content = getSmsContent();
		LOG.logE("content:" + (content != null));
		if (content != null) {
			LOG.logI("callback");
			this.smsReceiverListener.onReveive(content);
			// The observer unregisters after the first successful extraction; a change that yields
			// null leaves it registered for the next message.
			unregister();
		}

	}

	public String getSmsContent() {

		try {
			Thread.sleep(800);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String content = null;
		String[] projection = new String[] { "_id", "address", "person",
				"body", "date", "type", };

		// newest received message first
		Cursor cusor = this.contentResolver.query(uri, projection, "type=1 ",
				null, "date desc");

		if (null != cusor) {

			// Only the first row, the newest received message, is examined.
			if (cusor.moveToNext()) {

				content = cusor.getString(cusor.getColumnIndex("body"));

				// With no keys set, a fixed pair of substrings decides whether the message
				// qualifies.
				if (keys == null || keys.length == 0) {
					LOG.logI("keys为空");
					if (content.contains("乐视网") && content.contains("验证码")) {
						cusor.close();
						return match(content);
					}

				} else {
					LOG.logI("keys不为空");
					if (isContaniKeys(content)) {
						cusor.close();
						return match(content);
					}
				}
			}
			cusor.close();
		}

		return null;
	}

	private String match(String sms) {
		// 过滤非数字
		Pattern regex = Pattern.compile("[^0-9]");
		Matcher matcher = regex.matcher(sms);
		// All digits in the message are concatenated, so "code 123456, valid 5 min" yields
		// "1234565"; a message with no digits yields null.
		if (!matcher.replaceAll("").trim().equals("")) {
			LOG.logI("matcher");
			return matcher.replaceAll("").trim();
		}
		return null;
	}

	public void setKeys(String keys) {
		if (keys == null || "".equals(keys))
			return;

		// "a,b" becomes {"a","b"}; a null or empty argument leaves any earlier keys in place.
		this.keys = keys.split(",");
		LOG.logI("keys" + keys);
	}
}
