package com.letv.accountoathsdk;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.HashMap;
import java.util.Map;

/**
 * Stores the accounts that logged in, one store for accounts of the maker's phone and one for the
 * other accounts, keyed by uid.
 */
public class ConfigureManager {

	private static final String PREF_OTHER = "oath_other_account";
	private static final String PREF_PHONE = "oath_phone_account";

	private String mPrefName;

	public ConfigureManager(boolean isPhoneAccount) {
		// The two kinds of account go to separate preference files, so the same uid can appear in
		// both stores.
		mPrefName = isPhoneAccount ? PREF_PHONE : PREF_OTHER;
	}

	/**
	 * uid -> {nickname, accessToken, loginTime, refreshToken}
	 */
	public HashMap<String, String[]> loadAccountRecords(Context context) {
		HashMap<String, String[]> records = new HashMap<String, String[]>();
		// getAll returns every key in the file; each value is the JSON array text written by
		// addAccountRecord.
		Map<String, ?> all = getPreferences(context).getAll();
		for (String uid : all.keySet()) {
			try {
				// A value that is not a JSON array of at least four elements throws JSONException,
				// and only that uid is skipped.
				JSONArray values = new JSONArray((String) all.get(uid));
				// The order here must match addAccountRecord: nickname, accessToken, loginTime,
				// refreshToken.
				records.put(uid, new String[] { values.getString(0), values.getString(1),
						values.getString(2), values.getString(3) });
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return records;
	}

	/**
	 * Stores the account with the current time as its login time; an account with the same uid is
	 * replaced.
	 */
	public void addAccountRecord(Context context, String uid, String accessToken,
			String refreshToken, String nickName) {
		// The element order is the stored format that loadAccountRecords reads by index; changing
		// it changes the meaning of stored records.
		JSONArray values = new JSONArray();
		values.put(nickName);
		values.put(accessToken);
		values.put(String.valueOf(System.currentTimeMillis()));
		values.put(refreshToken);
		// commit() writes before returning.
		getPreferences(context).edit().putString(uid, values.toString()).commit();
	}

	public void removeAccoutRecord(Context context, String uid) {
		getPreferences(context).edit().remove(uid).commit();
	}

	private SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(mPrefName, Context.MODE_PRIVATE);
	}
}
