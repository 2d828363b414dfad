package com.soltebex.eshop.base;

import android.app.Activity;

import java.util.ArrayList;

/**
 * 关闭应用的所有界面。界面由 MyApplication.add(Activity) 收集(各界面 onCreate 时加入)；
 * MyApplication.finishAll() 会 System.exit，这里只 finish，不结束进程。
 */
public class ActivityCollector {

	public static void finishAll() {
		// Iterates over a copy so the loop is not broken if finishing an activity changes the
		// collected list.
		for (Activity activity : new ArrayList<Activity>(MyApplication.getInstance().getActivities())) {
			if (activity != null && !activity.isFinishing()) {
				activity.finish();
			}
		}
	}
}
