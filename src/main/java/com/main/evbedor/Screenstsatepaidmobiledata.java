package com.main.evbedor;

import android.content.Context;
import android.net.ConnectivityManager;

import java.lang.reflect.Method;

/**
 * Turns mobile data on or off through ConnectivityManager's hidden setMobileDataEnabled, as
 * RoamingService does; where a release lacks the method, or refuses it, nothing changes.
 */
public class Screenstsatepaidmobiledata {

	public static void turnOnDataConnection(Context context, boolean on) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		try {
			Method setter = ConnectivityManager.class.getDeclaredMethod(
					"setMobileDataEnabled", Boolean.TYPE);
			setter.setAccessible(true);
			setter.invoke(cm, on);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
