/*
 * Switches Wi-Fi on or off through the application context's WifiManager, whatever context the
 * caller holds.
 */
package com.evbedor.android.utilities;

import android.content.Context;
import android.net.wifi.WifiManager;

public class DeviceUtils {

	public static void turnOnWifi(Context context, boolean enable) {
		WifiManager wifi = (WifiManager) context.getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(enable);
	}
}
