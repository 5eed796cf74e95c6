package com.evbedor.android.utilities;

/**
 * The app's log calls, written to android.util.Log under one tag.
 */
public class Log {
	private static final String TAG = "evbedor";

	public static void i(String msg) {
		android.util.Log.i(TAG, msg);
	}

	public static void v(String msg) {
		android.util.Log.v(TAG, msg);
	}
}
