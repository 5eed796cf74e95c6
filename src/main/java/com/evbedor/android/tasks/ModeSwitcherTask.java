/*
 * Reads one optimal_modes row by the id passed to execute and applies its settings to the device:
 * screen brightness, screen timeout, ringer mode, Wi-Fi, Bluetooth, auto-sync, mobile data and
 * haptic feedback. All values are read from the cursor first. Each change then runs through apply,
 * which logs and skips a setting that throws, so the rest still apply. modeId records the id only
 * after the row is found and every setting was tried. The cursor and database are closed in every
 * case.
 */
package com.evbedor.android.tasks;

import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.provider.Settings;

import com.evbedor.android.provider.SMODatabaseHelper;
import com.evbedor.android.utilities.Log;
import com.main.evbedor.App;
import com.main.evbedor.Screenstsatepaidmobiledata;

/**
 * Applies one optimal_modes row to the device. Each setting is applied on its own, so one that
 * the release refuses is skipped and the rest still apply.
 */
public class ModeSwitcherTask extends AsyncTask<Long, Void, Void> {

	/** The mode last applied. */
	public static long modeId;

	/**
	 * Only ids[0] is used; an id with no row leaves modeId as it was.
	 */
	@Override
	protected Void doInBackground(Long... ids) {
		final Context context = App.getContext();
		SQLiteDatabase db = new SMODatabaseHelper(context).getReadableDatabase();
		Cursor mode = db.rawQuery("SELECT * FROM " + SMODatabaseHelper.OPTIMAL_MODES_TABLE_NAME
				+ " WHERE _id = ?", new String[] { String.valueOf(ids[0]) });
		try {
			if (!mode.moveToFirst())
				return null;
			final ContentResolver cr = context.getContentResolver();
			// getColumnIndexOrThrow throws for a missing column outside apply, so such a row
			// aborts the whole mode; the finally block still closes the cursor.
			final double brightness = mode.getDouble(mode.getColumnIndexOrThrow("screenBrightness"));
			final int timeout = mode.getInt(mode.getColumnIndexOrThrow("screenTimeout"));
			// Flag columns count as on only when they hold exactly 1.
			final boolean vibrate = mode.getInt(mode.getColumnIndexOrThrow("vibrate")) == 1;
			final boolean wifi = mode.getInt(mode.getColumnIndexOrThrow("wifi")) == 1;
			final boolean bluetooth = mode.getInt(mode.getColumnIndexOrThrow("bluetooth")) == 1;
			final boolean sync = mode.getInt(mode.getColumnIndexOrThrow("sync")) == 1;
			final boolean data = mode.getInt(mode.getColumnIndexOrThrow("dataSwitch")) == 1;
			final int haptic = mode.getInt(mode.getColumnIndexOrThrow("hapticFeedback"));

			// The cast drops the fraction, so 38.9 is written as 38.
			apply("brightness", () -> Settings.System.putInt(cr,
					Settings.System.SCREEN_BRIGHTNESS, (int) brightness));
			apply("timeout", () -> Settings.System.putInt(cr,
					Settings.System.SCREEN_OFF_TIMEOUT, timeout));
			apply("vibrate", () -> ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE))
					.setRingerMode(vibrate ? AudioManager.RINGER_MODE_VIBRATE
							: AudioManager.RINGER_MODE_NORMAL));
			apply("wifi", () -> ((WifiManager) context.getSystemService(Context.WIFI_SERVICE))
					.setWifiEnabled(wifi));
			apply("bluetooth", () -> {
				// Devices without Bluetooth return no adapter and skip the change.
				BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
				if (adapter != null) {
					if (bluetooth)
						adapter.enable();
					else
						adapter.disable();
				}
			});
			apply("sync", () -> ContentResolver.setMasterSyncAutomatically(sync));
			apply("data", () -> Screenstsatepaidmobiledata.turnOnDataConnection(context, data));
			apply("haptic", () -> Settings.System.putInt(cr,
					Settings.System.HAPTIC_FEEDBACK_ENABLED, haptic));
			modeId = ids[0];
		} finally {
			mode.close();
			db.close();
		}
		return null;
	}

	private static void apply(String setting, Runnable change) {
		try {
			change.run();
		} catch (RuntimeException e) {
			Log.i("Mode setting skipped: " + setting + ": " + e);
		}
	}
}
