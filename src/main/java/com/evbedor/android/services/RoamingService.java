/*
 * Turns mobile data off and posts a notification when the device is roaming, the user has enabled
 * that option, mobile data is connected, and the platform is older than Lollipop. The check runs
 * inside a receiver registered for ACTION_BATTERY_CHANGED, so it is evaluated whenever a battery
 * broadcast arrives rather than on network changes. Mobile data is switched through reflection on
 * ConnectivityManager's hidden setMobileDataEnabled method.
 */
package com.evbedor.android.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.IBinder;
import android.telephony.TelephonyManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Date;

public class RoamingService extends Service {
	BroadcastReceiver pReciver;
	IntentFilter intentFilter;
	boolean is3g;
	TelephonyManager tm;
	boolean mobileDataEnabled = false;
	ConnectivityManager dataManager;
	Method dataMtd = null;

	public RoamingService() {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {

		pReciver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				SharedPreferences prefs = context.getSharedPreferences(
						"your_prefs", Context.MODE_PRIVATE);
				// Defaults to false, so nothing is turned off until the user opts in.
				boolean dataOffWhenRoaming = prefs.getBoolean("Mobile_datastate", false);

				int currentapiVersion = Build.VERSION.SDK_INT;

				ConnectivityManager conMngr = (ConnectivityManager) context
						.getSystemService(CONNECTIVITY_SERVICE);
				tm = (TelephonyManager) context
						.getSystemService(TELEPHONY_SERVICE);

				// False on a device without a mobile radio, and once mobile data has been turned off,
				// so the roaming action below runs once, not on every broadcast.
				NetworkInfo mobile = conMngr.getNetworkInfo(
						ConnectivityManager.TYPE_MOBILE);
				is3g = mobile != null && mobile.isConnectedOrConnecting();

				// The SDK check limits the reflective call to versions below Lollipop; on newer
				// platforms the receiver still runs on each broadcast but takes no action.
				if (tm.isNetworkRoaming() && dataOffWhenRoaming && is3g
						&& currentapiVersion < Build.VERSION_CODES.LOLLIPOP) {

					// The notification is posted right after this call, whether or not the
					// reflective switch succeeded.
					toggleMobileDataConnection(true);
					Date notificationDate = new Date(
							System.currentTimeMillis());
					NotificationCharge.putNotification(
							context,
							"Mobile data turned off",
							"Travel Mode turned off mobile data when your in Roaming",
							notificationDate);

				}

			}
		};

		registerBatteryReceiver();

		super.onCreate();
	}

	private void registerBatteryReceiver() {
		intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		registerReceiver(pReciver, intentFilter);
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(pReciver);

		super.onDestroy();
	}

	// Turns mobile data off through the hidden setMobileDataEnabled method
	private boolean toggleMobileDataConnection(boolean ON) {
		// The method is looked up by name and boolean signature on each call; if it is not found,
		// this returns false without touching mobile data.
		dataManager = (ConnectivityManager) getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		try {
			dataMtd = ConnectivityManager.class.getDeclaredMethod(
					"setMobileDataEnabled", Boolean.TYPE);
		} catch (NoSuchMethodException e1) {

			e1.printStackTrace();
			return false;
		}
		dataMtd.setAccessible(false);
		try {
			// Passes false, switching mobile data off; exceptions from the invoke are only
			// printed, and the method still returns true.
			dataMtd.invoke(dataManager, false);
		} catch (IllegalArgumentException e) {

			e.printStackTrace();
		} catch (IllegalAccessException e) {

			e.printStackTrace();
		} catch (InvocationTargetException e) {

			e.printStackTrace();
		}
		return true;

	}

}
