/*
 * Watches battery broadcasts and posts a single "fully charged" notification each time the device
 * reaches 100% on USB or AC power. onCreate builds the receiver and registers it for
 * ACTION_BATTERY_CHANGED, and onDestroy unregisters it, so the receiver lives as long as the
 * service. Two static flags record whether the sound or the silent notification has already been
 * posted during this charge. Both flags reset to 0 whenever the device is off USB and AC power,
 * which re-arms the notification for the next charge.
 */
package com.evbedor.android.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.IBinder;

import java.util.Date;

public class NotificationServicepaiddemo extends Service {

	BroadcastReceiver pReciver;
	IntentFilter intentFilter;

	/**
	 * Static, so shared by every instance of the service; 0 means the sound notification may be
	 * posted, 2 means it already was during this charge.
	 */
	static int notification_flag = 0;
	/**
	 * Same role as notification_flag for the silent notification; because the two are kept apart,
	 * switching the sound setting mid-charge can still post the other variant once.
	 */
	static int notification_flagsound = 0;

	public NotificationServicepaiddemo() {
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
				IntentFilter ifilter = new IntentFilter(
						Intent.ACTION_BATTERY_CHANGED);
				// Registering a null receiver only returns the last sticky battery broadcast
				// without subscribing, so the values read below are the current ones.
				Intent batteryStatus = context.registerReceiver(null, ifilter);

				// How are we charging?
				int chargePlug = batteryStatus.getIntExtra(
						BatteryManager.EXTRA_PLUGGED, -1);
				boolean usbCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_USB;
				boolean acCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_AC;

				// How full is the battery?
				int level = batteryStatus.getIntExtra(
						BatteryManager.EXTRA_LEVEL, -1);
				int scale = batteryStatus.getIntExtra(
						BatteryManager.EXTRA_SCALE, 100);

				// Converts the raw level to a percentage, e.g. level 150 with scale 150 gives 100,
				// while 149 gives 99 after integer division, so only a full reading matches 100.
				int percent = level * 100 / scale;
				SharedPreferences prefs = context.getSharedPreferences(
						"Settingstate", Context.MODE_PRIVATE);
				boolean withSound = prefs.getBoolean("notificationsound", true);

				if (usbCharge || acCharge) {

					if (percent == 100 && notification_flag == 0	&& withSound) {
						Date notificationDate = new Date(
								System.currentTimeMillis());
						NotificationCharge.putNotification(context,
								"Battery fully charged",
								"Remove the power source", notificationDate);

						notification_flag = 2;
					} else if (percent == 100 && !withSound
							&& notification_flagsound == 0) {
						Date notificationDate = new Date(
								System.currentTimeMillis());
						NotificationCharge.putNotificationwithoutsound(
								context, "Battery fully charged",
								"Remove the power source", notificationDate);

						notification_flagsound = 2;
					}

				} else {
					// Any plug state other than USB or AC, including wireless or the -1 default,
					// re-arms both notifications.
					notification_flag = 0;
					notification_flagsound = 0;

				}

			}
		};

		// The receiver has to be built before this call, which is why its creation comes first in
		// onCreate.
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

}
