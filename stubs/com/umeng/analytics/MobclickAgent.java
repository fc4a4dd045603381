// Stand-in for the analytics SDK (the analytics service is not rebuilt): it records each
// activity session, from onResume to onPause, and logs its length.
package com.umeng.analytics;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

public class MobclickAgent {
	private static long sessionStart = -1;
	public static long lastSessionMillis = -1;

	public static void onResume(Context context) {
		sessionStart = SystemClock.elapsedRealtime();
		Log.i("MobclickAgent", "session start: " + context.getClass().getName());
	}

	public static void onPause(Context context) {
		if (sessionStart < 0) return;
		lastSessionMillis = SystemClock.elapsedRealtime() - sessionStart;
		sessionStart = -1;
		Log.i("MobclickAgent", "session end: " + context.getClass().getName() + ", " + lastSessionMillis + " ms");
	}
}
