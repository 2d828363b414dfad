/*
 * Static helpers for string comparison and emptiness, for reading org.json fields with fallback
 * values, for int parsing and formatting, and for money text with two decimals; none of them keep
 * state.
 */
package com.soltebex.eshop.utils;

import java.text.DecimalFormat;

import org.json.JSONObject;

public class StringUtils {

	/** 两个字符串是否相等，都为 null 时相等 */
	public static boolean isEqual(String str1, String str2) {
		if (str1 == null) {
			return str2 == null;
		}
		return str1.equals(str2);
	}

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/** 取 JSON 字段的文字，字段不存在或为 null 时返回 "" */
	public static String josnExist(JSONObject json, String key) {
		if (json == null || !json.has(key) || json.isNull(key)) {
			return "";
		}
		// The guard already returns "" for a missing key or an explicit JSON null before optString
		// runs, so only present non-null values reach it.
		return json.optString(key, "");
	}

	/** 取 JSON 字段的整数，字段不存在、为 null 或不是数字时返回 0 */
	public static int josnIntExist(JSONObject json, String key) {
		if (json == null || !json.has(key) || json.isNull(key)) {
			return 0;
		}
		// optInt's default also covers a value that is present but not numeric, such as the text
		// "abc", which gives 0.
		return json.optInt(key, 0);
	}

	/** 文字转整数，不是数字时返回 0 */
	public static int formatInt(String str) {
		try {
			// trim() lets " 12 " parse as 12. A null str throws inside the try, and "12.5" or a
			// number beyond int range fail to parse; all of these give 0.
			return Integer.parseInt(str.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public static String parseInt(int value) {
		return String.valueOf(value);
	}

	public static String stringFormat(String format, int value) {
		return String.format(format, value);
	}

	/** 金额保留两位小数 */
	public static String Double2String(Double value) {
		if (value == null) {
			value = 0.0;
		}
		// With the "0.00" pattern, 3 prints as "3.00" and 1.5 as "1.50". The decimal symbol
		// follows the default locale.
		return new DecimalFormat("0.00").format(value);
	}
}
