/*
 * On creation it restores the last logged status and level from the newest log row, so a restart
 * logs nothing until something differs. It then listens for battery broadcasts. Each broadcast is
 * reduced to a status and a percentage, and a row is written only when one of them changed. The
 * log, the last values and the client Messenger are state shared between the main-thread receiver
 * and the message handler.
 */
package com.evbedor.historyfunctionality;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

/**
 * Writes a LogDatabase row whenever the battery status or level changes, then sends message 1
 * to the bound client. A client binds with a RemoteConnection, which hands it message 0 with this
 * service's Messenger in replyTo; the client answers 1 with its own Messenger in replyTo.
 */
public class BatteryInfoService extends Service {
	/** Log statuses, as BatteryFragment reads them. */
	static final int UNPLUGGED = 0, PLUGGED = 2, FULL = 5;

	private LogDatabase logs;
	private Messenger clientMessenger;
	/**
	 * -1 matches no status or level the receiver computes, so with an empty log the first
	 * broadcast is written.
	 */
	private int lastStatus = -1, lastLevel = -1;

	private final Messenger messenger = new Messenger(new Handler() {
		@Override
		public void handleMessage(Message incoming) {
			if (incoming.what == 1)
				clientMessenger = incoming.replyTo;
		}
	});

	private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
			int batteryStatus = intent.getIntExtra(BatteryManager.EXTRA_STATUS,
					BatteryManager.BATTERY_STATUS_UNKNOWN);
			// Full wins over the plug state, and an unknown status is kept as BatteryManager's own
			// code. Any other status becomes PLUGGED or UNPLUGGED by whether a power source is
			// attached.
			int status = batteryStatus == BatteryManager.BATTERY_STATUS_FULL ? FULL
					: batteryStatus == BatteryManager.BATTERY_STATUS_UNKNOWN ? batteryStatus
					: plugged != 0 ? PLUGGED : UNPLUGGED;
			// Scales the raw level to a percentage: level 150 of scale 200 gives 75.
			int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100
					/ intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
			if (status == lastStatus && level == lastLevel)
				return;
			// The age is 1 when only the level moved and 0 on a status change; status 2 from an AC
			// plug (1) with age 0 is stored as 210.
			logs.logStatus(status, plugged, status == lastStatus ? 1 : 0, level,
					System.currentTimeMillis());
			lastStatus = status;
			lastLevel = level;
			if (clientMessenger != null) {
				try {
					clientMessenger.send(Message.obtain(null, 1));
				} catch (RemoteException e) {
					// A dead client is dropped so later changes stop trying to reach it.
					clientMessenger = null;
				}
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		logs = new LogDatabase(this);
		Cursor newest = logs.getAllLogs(true);
		if (newest != null) {
			if (newest.moveToFirst()) {
				lastStatus = LogDatabase.decodeStatus(newest.getInt(1))[0];
				lastLevel = newest.getInt(2);
			}
			newest.close();
		}
		registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
	}

	@Override
	public IBinder onBind(Intent intent) {
		return messenger.getBinder();
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(batteryReceiver);
		logs.close();
		super.onDestroy();
	}

	/** The client's side of the binding: hands the client the service's Messenger. */
	public static class RemoteConnection implements ServiceConnection {
		private final Messenger clientMessenger;

		public RemoteConnection(Messenger clientMessenger) {
			this.clientMessenger = clientMessenger;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			Message hello = Message.obtain(null, 0);
			hello.replyTo = new Messenger(service);
			try {
				clientMessenger.send(hello);
			} catch (RemoteException e) {
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	}
}
