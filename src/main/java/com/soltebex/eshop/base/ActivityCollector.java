package com.soltebex.eshop.base;

import android.app.Activity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 关闭应用的所有界面。界面由 MyApplication.add(Activity) 收集(各界面 onCreate 时加入)；
 * MyApplication.finishAll() 会 System.exit，这里只 finish，不结束进程。
 */
public class ActivityCollector {

	public static void finishAll() {
		for (Activity activity : getActivities()) {
			if (activity != null && !activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	@SuppressWarnings("unchecked")
	private static List<Activity> getActivities() {
		try {
			Field field = MyApplication.class.getDeclaredField("activities");
			field.setAccessible(true);
			return new ArrayList<Activity>((List<Activity>) field.get(null));
		} catch (Exception e) {
			e.printStackTrace();
			return new ArrayList<Activity>();
		}
	}
}
