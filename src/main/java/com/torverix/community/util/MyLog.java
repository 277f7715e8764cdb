package com.torverix.community.util;

import android.util.Log;

import com.torverix.community.BuildConfig;

/**
 * 类说明：日志工具, silent in release builds (URLs and server replies are logged through it).
 */
public class MyLog {

	private MyLog() {
	}

	public static void e(String tag, String msg) {
		// BuildConfig.DEBUG is false in release builds, so nothing reaches logcat there.
		if (BuildConfig.DEBUG) {
			Log.e(tag, msg);
		}
	}
}
