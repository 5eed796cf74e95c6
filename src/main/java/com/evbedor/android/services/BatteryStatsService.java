/*
 * Listens for ACTION_BATTERY_CHANGED while the service runs and, on each update, reads the sticky
 * battery intent again to compute a charge percentage from level and scale. The receiver is
 * created before registration in onCreate and unregistered in onDestroy.
 */
package com.evbedor.android.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.IBinder;

import com.evbedor.android.tasks.ModeSwitcherTask;

public class BatteryStatsService extends Service {

	IntentFilter intentFilter;
	BroadcastReceiver pReciver;
	int flag = 1;
	long id = 3;
	private ModeSwitcherTask mModeSwicherTask;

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

				int level = batteryStatus.getIntExtra(
						BatteryManager.EXTRA_LEVEL, -1);
				// Scale defaults to 100 so a missing extra does not divide by zero; level 45 on a
				// scale of 50 gives 45*100/50 = 90 in integer arithmetic.
				int scale = batteryStatus.getIntExtra(
						BatteryManager.EXTRA_SCALE, 100);
				
				int percentage = (level * 100) / scale;
				
			}
		};
		registerBatteryReceiver();
		super.onCreate();
	}

	private void registerBatteryReceiver() {

		intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
		registerReceiver(pReciver, intentFilter);
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(pReciver);
		super.onDestroy();
	}
}
