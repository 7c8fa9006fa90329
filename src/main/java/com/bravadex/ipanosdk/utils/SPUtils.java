/*
 * Wraps one private SharedPreferences file named "ipanosdk" for string and boolean values.
 */
package com.bravadex.ipanosdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes the app's SharedPreferences.
 */
public class SPUtils {
	private SharedPreferences mSp;

	public SPUtils(Context context) {
		mSp = context.getSharedPreferences("ipanosdk", Context.MODE_PRIVATE);
	}

	public String getString(String key, String defValue) {
		return mSp.getString(key, defValue);
	}

	public void putString(String key, String value) {
		// apply updates the in-memory copy at once and writes to disk in the background, so a
		// getString on this object sees the new value straight away.
		mSp.edit().putString(key, value).apply();
	}

	public boolean getBoolean(String key, boolean defValue) {
		return mSp.getBoolean(key, defValue);
	}

	public void putBoolean(String key, boolean value) {
		mSp.edit().putBoolean(key, value).apply();
	}
}
