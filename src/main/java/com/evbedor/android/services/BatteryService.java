/*
 * Shows a custom bottom toast for four power broadcasts: charger connected, charger disconnected,
 * battery low and battery okay. onCreate builds the receiver and then registers it for exactly
 * those actions, and onDestroy unregisters the same instance, so the toasts appear only while the
 * service lives. The connect toast adds how far the battery is from full, read from the sticky
 * battery intent, and the disconnect branch also removes the charge notification.
 */
package com.evbedor.android.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.main.evbedor.R;

public class BatteryService extends Service {

	Context context;
	IntentFilter intentFilter;
	BroadcastReceiver receiver;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		// Every branch inflates custome_toast and writes its message into textView1; the toast is
		// assembled with setView so the custom layout is shown.
		receiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				if ("android.intent.action.ACTION_POWER_CONNECTED".equals(intent.getAction())) {
					View view = View.inflate(context, R.layout.custome_toast,
							null);
					String data;
					TextView charge = (TextView) view
							.findViewById(R.id.textView1);
					String percentToFull = getPercentToFull(context);
					
					data = " Power Connected.Remaining: " + percentToFull + "%";
					charge.setText(data);
					Toast toast = new Toast(context);
					toast.setGravity(Gravity.BOTTOM, 0, 0);
					toast.setDuration(Toast.LENGTH_SHORT);
					toast.setView(view);
					toast.show();

				} else if ("android.intent.action.ACTION_POWER_DISCONNECTED".equals(intent.getAction())) {
					View view = View.inflate(context, R.layout.custome_toast,
							null);
					NotificationCharge.removeNotification(context);
					String data = "Power is Disconnected";
					TextView charge = (TextView) view
							.findViewById(R.id.textView1);
					charge.setText(data);
					Toast toast = new Toast(context);
					toast.setGravity(Gravity.BOTTOM, 0, 0);
					toast.setDuration(Toast.LENGTH_SHORT);
					toast.setView(view);
					toast.show();
				} else if ("android.intent.action.BATTERY_LOW".equals(intent.getAction())) {
					View view = View.inflate(context, R.layout.custome_toast,
							null);
					String data = "Battery is Low";
					TextView charge = (TextView) view
							.findViewById(R.id.textView1);
					charge.setText(data);
					Toast toast = new Toast(context);
					toast.setGravity(Gravity.BOTTOM, 0, 0);
					toast.setDuration(Toast.LENGTH_SHORT);
					toast.setView(view);
					toast.show();
				} else if ("android.intent.action.BATTERY_OKAY".equals(intent.getAction())) {
					View view = View.inflate(context, R.layout.custome_toast,
							null);
					String data = "Battery is Fully Charing.";
					TextView charge = (TextView) view
							.findViewById(R.id.textView1);
					charge.setText(data);
					Toast toast = new Toast(context);
					toast.setGravity(Gravity.BOTTOM, 0, 0);
					toast.setDuration(Toast.LENGTH_SHORT);
					toast.setView(view);
					toast.show();
				}
			}
		};
		// Must follow the assignment above, since registration passes the receiver field.
		registerPowerStatusChangeReceiver();
		super.onCreate();
	}

	private void registerPowerStatusChangeReceiver() {

		intentFilter = new IntentFilter();
		intentFilter.addAction("android.intent.action.ACTION_POWER_CONNECTED");
		intentFilter
				.addAction("android.intent.action.ACTION_POWER_DISCONNECTED");
		intentFilter.addAction("android.intent.action.BATTERY_LOW");
		intentFilter
				.addAction("android.intent.action.BATTERY_OKAY");
		registerReceiver(receiver, intentFilter);
	}
	

	@Override
	public void onDestroy() {
		// Pairs with the registration in onCreate; unregistering a receiver that was never
		// registered throws IllegalArgumentException.
		unregisterReceiver(receiver);
		super.onDestroy();
	}
	
	/**
	 * Takes EXTRA_LEVEL as a percent and subtracts it from 100 without reading EXTRA_SCALE: level
	 * 73 gives "27", and a missing level reads as 0 and gives "100".
	 */
	public static String getPercentToFull(Context applicationContext){
     
	    int currentLevel = getBatteryChanged(applicationContext).
	                            getIntExtra(BatteryManager.EXTRA_LEVEL,0);
	    int percentToFull = 100 - currentLevel;
	    return ""+percentToFull;
	}

	/**
	 * Registering a null receiver for ACTION_BATTERY_CHANGED registers nothing and returns the
	 * last sticky battery intent.
	 */
	public static Intent getBatteryChanged(Context context) {
	    return  context.getApplicationContext().
	            registerReceiver(null,
	                    new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
	}
	}
