/*
 * Thin wrapper over one private SharedPreferences file. The getters return fixed defaults when a
 * key is absent, and every put writes synchronously with commit.
 */
package com.soltebex.eshop.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesUtils {

	private static final String PREFERENCE_NAME = "eshop";

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	/** 没有保存过时返回 null */
	public static String getString(Context context, String key) {
		return getPreferences(context).getString(key, null);
	}

	public static boolean putString(Context context, String key, String value) {
		// commit blocks until the write is done and returns false if it fails; a null value
		// removes the key.
		return getPreferences(context).edit().putString(key, value).commit();
	}

	/** 没有保存过时返回 -1(各处用 -1 表示“未选中”) */
	public static int getInt(Context context, String key) {
		// A stored -1 cannot be told apart from a key that was never saved.
		return getPreferences(context).getInt(key, -1);
	}

	public static boolean putInt(Context context, String key, int value) {
		return getPreferences(context).edit().putInt(key, value).commit();
	}

	public static boolean putBoolean(Context context, String key, boolean value) {
		return getPreferences(context).edit().putBoolean(key, value).commit();
	}
}
