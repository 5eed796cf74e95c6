/*
 * Arms schedule alarms from the time_schedules table and handles them when they fire. setAlarms
 * arms a start alarm for each enabled row, keyed by row id. When one fires, onReceive looks up the
 * row, runs ModeSwitcherTask with its modeid and arms a single end alarm aimed at
 * EndTimeModeChange. Every end alarm uses the same request code and intent, so arming one replaces
 * any still pending, and cancelAlarm cancels that one.
 */
package com.evbedor.android.receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evbedor.android.provider.SMODatabaseHelper;
import com.evbedor.android.tasks.ModeSwitcherTask;
import com.main.evbedor.App;

/**
 * Fires at a time_schedules row's start: switches to the row's mode and arms the alarm at the
 * row's end, which fires EndTimeModeChange.
 */
public class TimeScheduleReceiver extends BroadcastReceiver {
	static final String EXTRA_SCHEDULE_ID = "schedule_id";
	/**
	 * UPDATE_CURRENT keeps an existing PendingIntent for the same request code but swaps in the
	 * new extras, so running setAlarms again refreshes each row's schedule id.
	 */
	private static final int FLAGS = PendingIntent.FLAG_UPDATE_CURRENT
			| PendingIntent.FLAG_IMMUTABLE;

	public TimeScheduleReceiver() {
	}

	/** Arms the start alarm of each enabled time_schedules row; the request code is the row id. */
	public static void setAlarms(Context context) {
		SQLiteDatabase db = new SMODatabaseHelper(context).getReadableDatabase();
		Cursor rows = db.rawQuery("SELECT _id, scheduletime FROM "
				+ SMODatabaseHelper.TIME_SCHEDULES_TABLE_NAME + " WHERE enabled = ?",
				new String[] { "1" });
		while (rows.moveToNext()) {
			Intent start = new Intent(context, TimeScheduleReceiver.class)
					.putExtra(EXTRA_SCHEDULE_ID, rows.getLong(0));
			alarms(context).set(AlarmManager.RTC_WAKEUP, rows.getLong(1),
					PendingIntent.getBroadcast(context, (int) rows.getLong(0), start, FLAGS));
		}
		rows.close();
		db.close();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		SQLiteDatabase db = new SMODatabaseHelper(context).getReadableDatabase();
		// A missing extra reads as -1, which matches no row, so the receiver then does nothing.
		Cursor row = db.rawQuery("SELECT modeid, end_scheduletime FROM "
				+ SMODatabaseHelper.TIME_SCHEDULES_TABLE_NAME + " WHERE _id = ?",
				new String[] { String.valueOf(intent.getLongExtra(EXTRA_SCHEDULE_ID, -1)) });
		if (row.moveToFirst()) {
			new ModeSwitcherTask().execute(row.getLong(0));
			// end_scheduletime is the wall-clock millisecond at which EndTimeModeChange fires.
			alarms(context).set(AlarmManager.RTC_WAKEUP, row.getLong(1), endAlarm(context));
		}
		row.close();
		db.close();
	}

	/** Cancels the end alarm. */
	public void cancelAlarm() {
		Context context = App.getContext();
		alarms(context).cancel(endAlarm(context));
	}

	private static PendingIntent endAlarm(Context context) {
		return PendingIntent.getBroadcast(context, 0,
				new Intent(context, EndTimeModeChange.class), FLAGS);
	}

	private static AlarmManager alarms(Context context) {
		return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	}
}
