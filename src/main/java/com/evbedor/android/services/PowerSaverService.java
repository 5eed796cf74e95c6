/*
 * Switches to a power-saving mode when the battery drops to a user-set threshold, and back to a
 * chosen mode once the device is charging above 25%. The receiver built in onCreate reads the
 * charge level and both settings on every ACTION_BATTERY_CHANGED broadcast. It then starts a new
 * ModeSwitcherTask with the mode id to apply. onDestroy unregisters the receiver.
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

import com.evbedor.android.tasks.ModeSwitcherTask;

public class PowerSaverService extends Service {
	BroadcastReceiver pReciver;
	IntentFilter intentFilter;
	/**
	 * Mode id passed to ModeSwitcherTask when the battery is at or below the threshold.
	 */
	long id = 3;
	private ModeSwitcherTask mModeSwicherTask;
	long id_mymode = 1;
	long id3 = ModeSwitcherTask.modeId;

	public PowerSaverService() {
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

				int percent = level * 100 / scale;

				SharedPreferences prefs = context.getSharedPreferences(
						"your_prefs", Context.MODE_PRIVATE);
				String thresholdSetting = prefs.getString("your_int_key", "20");

				// The default "20" applies when nothing is stored; a stored value that is not a
				// whole number makes parseInt throw.
				int set_percent = Integer.parseInt(thresholdSetting);

				String modeSetting = prefs.getString("Mode_id", "1");
				Long set_mode_id = Long.parseLong(modeSetting);

				// Low battery wins over charging: with threshold 20, 15% starts mode 3 even on
				// power, 30% on power starts the stored mode, and 22% off power does nothing. A
				// new task starts on every matching broadcast, not only when the level first
				// crosses the threshold.
				if (percent <= set_percent) {
					mModeSwicherTask = new ModeSwitcherTask();
					mModeSwicherTask.execute(id);

				} else if ((usbCharge || acCharge) && percent > 25) {
					mModeSwicherTask = new ModeSwitcherTask();
					mModeSwicherTask.execute(set_mode_id);

				}
			}
		};

		registerPowerSaver();

		super.onCreate();
	}

	private void registerPowerSaver() {
		intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		registerReceiver(pReciver, intentFilter);
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(pReciver);

		super.onDestroy();
	}

}
