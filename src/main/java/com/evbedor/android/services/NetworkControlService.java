/*
 * Runs the same screen-off and screen-on network switching as the standalone screen receiver, but
 * from a receiver the service registers at runtime, which is how ACTION_SCREEN_ON and
 * ACTION_SCREEN_OFF are delivered, since the system does not send them to manifest receivers.
 * Switching happens only while "network_sw" is true in "Settingstate". The type switched off is
 * saved under "lastConnectedType" and removed after it is restored.
 */
package com.evbedor.android.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.IBinder;

import com.main.evbedor.Screenstsatepaidmobiledata;
import com.evbedor.android.utilities.Connectivity;
import com.evbedor.android.utilities.DeviceUtils;
import com.evbedor.android.utilities.Utils;

public class NetworkControlService extends Service {
	Context context;
	IntentFilter intentFilter;
	BroadcastReceiver receiver;
	SharedPreferences settings;
	SharedPreferences.Editor editor;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		receiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				settings = context.getSharedPreferences("Settingstate",
						Context.MODE_PRIVATE);
				boolean isNetworkControlEnabled = settings.getBoolean("network_sw",
						false);
				if (isNetworkControlEnabled) {
					if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
						if (Connectivity.isConnected(context)) {
							if (Connectivity.isConnectedWifi(context)) {
								DeviceUtils.turnOnWifi(context, false);
								// 1 = wifi
								Utils.saveToPreference(
										context,
										"lastConnectedType",
										1);
							}
							// Checked independently of Wi-Fi, so when both are connected both go
							// off and the saved 0 overwrites 1.
							if (Connectivity.isConnectedMobile(context)) {
								Screenstsatepaidmobiledata
										.turnOnDataConnection(context, false);
								// 0 = mobile data
								Utils.saveToPreference(
										context,
										"lastConnectedType",
										0);

							}
						}
					} else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
						int lastConnectedType = Utils.getValueFromPreference(
								context, Integer.class, "lastConnectedType", -1);
						// -1 is the fallback passed in and means nothing was switched off, so the
						// radios are left alone.
						if (lastConnectedType != -1) {
							if (lastConnectedType == 1) {
								DeviceUtils.turnOnWifi(context, true);
							} else if (lastConnectedType == 0) {

								Screenstsatepaidmobiledata
										.turnOnDataConnection(context, true);
							}
							Utils.removeValueFromPreference(context,
									"lastConnectedType");
						}

					}

				}

			}
		};
		networkControlReciver();

		super.onCreate();
	}

	private void networkControlReciver() {

		intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_SCREEN_ON);
		intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
		// The service holds this registration until onDestroy unregisters it; screen events after
		// that are not handled.
		registerReceiver(receiver, intentFilter);
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}
}
