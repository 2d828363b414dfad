/*
 * Static helpers for money and time text, keyboard and cursor handling, mobile number checks and a
 * double-press exit. exitBy2Click keeps the time of the last press in a static field shared by
 * every activity.
 */
package com.soltebex.eshop.utils;

import android.app.Activity;
import android.content.Context;
import android.os.IBinder;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.soltebex.eshop.base.ActivityCollector;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

public class CommonUtil {

	private static long lastBackTime = 0;

	/** 金额显示，保留两位小数 */
	public static String formatincometext(double money) {
		// Rounds half-even to two places and keeps at least one integer digit, so 3.456 gives 3.46
		// and 0.5 gives 0.50.
		return new DecimalFormat("0.00").format(money);
	}

	/**
	 * 剩余时间(毫秒)按格式显示，如 "HH:mm:ss"；小时不按天折回，也不受时区影响，0 时为 "00:00:00"
	 */
	public static String commondatestr(long time, String format) {
		// Negative input counts as zero. For example, 90061000 ms is 90061 s, which gives
		// "25:01:01" for "HH:mm:ss".
		long seconds = Math.max(time, 0) / 1000;
		return format.replace("HH", two(seconds / 3600))
				.replace("mm", two(seconds / 60 % 60))
				.replace("ss", two(seconds % 60));
	}

	private static String two(long value) {
		// Pads to at least two digits, so values of 100 or more keep all their digits.
		return value < 10 ? "0" + value : String.valueOf(value);
	}

	/** 时间戳(毫秒)转日期时间 */
	public static String datestr(long time) {
		// Uses the device's default time zone, so the same timestamp reads differently in other
		// zones.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
	}

	/** 隐藏软键盘 */
	public static void hideInputMethod(Context context, IBinder windowToken) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null && windowToken != null) {
			imm.hideSoftInputFromWindow(windowToken, 0);
		}
	}

	/** 光标移到文字末尾 */
	public static void moveCursor2End(EditText editText) {
		editText.setSelection(editText.getText().length());
	}

	/** 是否为手机号码：1 开头的 11 位数字 */
	public static boolean isMobileNO(String mobiles) {
		// Matches exactly 11 digits with 1 first and 3 to 9 second: 13800000000 passes,
		// 12000000000 does not.
		return mobiles != null && Pattern.matches("^1[3-9]\\d{9}$", mobiles);
	}

	/** 再按一次退出程序 */
	public static void exitBy2Click(Activity activity) {
		long now = System.currentTimeMillis();
		// A press more than 2 s after the last one only shows the toast and starts a new window. A
		// second press within 2 s finishes every collected activity and this one.
		if (now - lastBackTime > 2000) {
			lastBackTime = now;
			Toast.makeText(activity, "再按一次退出程序", Toast.LENGTH_SHORT).show();
		} else {
			// Reset so that the next exit again needs two presses.
			lastBackTime = 0;
			ActivityCollector.finishAll();
			activity.finish();
		}
	}
}
