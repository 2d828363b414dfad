// Plain stand-in for cn.jpush.android.api.JPushInterface (JPush push SDK, a service that is not
// rebuilt here): init and debug mode do nothing; stopPush/resumePush/isPushStopped keep the
// stopped state for the life of the process.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
	private static boolean sPushStopped = false;

	public static void setDebugMode(boolean debug) {
	}

	/**
	 * Starts nothing here, unlike the JPush SDK.
	 */
	public static void init(Context context) {
	}

	public static void stopPush(Context context) {
		sPushStopped = true;
	}

	public static void resumePush(Context context) {
		sPushStopped = false;
	}

	public static boolean isPushStopped(Context context) {
		return sPushStopped;
	}
}
