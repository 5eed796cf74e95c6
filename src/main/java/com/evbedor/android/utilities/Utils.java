package com.evbedor.android.utilities;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values kept in the app's one preferences file.
 */
public class Utils {
	private static final String PREFS_NAME = "evbedor_prefs";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static void saveToPreference(Context context, String key, int value) {
		prefs(context).edit().putInt(key, value).commit();
	}

	/** Returns the stored value, or defaultValue when the key is missing or of another type. */
	public static <T> T getValueFromPreference(Context context, Class<T> type,
			String key, T defaultValue) {
		Object value = prefs(context).getAll().get(key);
		return type.isInstance(value) ? type.cast(value) : defaultValue;
	}

	public static void removeValueFromPreference(Context context, String key) {
		prefs(context).edit().remove(key).commit();
	}
}
