/*
 * Reads the active network from ConnectivityManager to tell whether the device is connected and,
 * if it is, whether over Wi-Fi or another link.
 */
package com.soltebex.eshop.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

	private static NetworkInfo getActiveNetworkInfo(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager is treated the same as having no active network.
		return manager == null ? null : manager.getActiveNetworkInfo();
	}

	/** 当前是否有可用网络 */
	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return info != null && info.isConnected();
	}

	/** 网络状态：Constant.NET_WIFI / NET_MOBEL / NET_NOT_OPEN */
	public static int getNetworkState(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		// A network that exists but is not connected counts as off, the same as none.
		if (info == null || !info.isConnected()) {
			return Constant.NET_NOT_OPEN;
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return Constant.NET_WIFI;
		}
		// Any connected type other than Wi-Fi, such as mobile data or Ethernet, is reported as
		// NET_MOBEL.
		return Constant.NET_MOBEL;
	}
}
