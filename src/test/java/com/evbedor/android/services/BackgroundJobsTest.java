/*
 * Robolectric tests that drive the background services and receivers with simulated broadcasts and
 * check their effects on Wi-Fi, notifications, system settings, alarms and toasts. Battery states
 * come from battery, which sends a sticky ACTION_BATTERY_CHANGED and drains the main looper so
 * receivers have run before the assertions. AsyncTasks run inline, so mode switches finish within
 * the same call.
 */
package com.evbedor.android.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.Settings;

import com.evbedor.android.provider.SMODatabaseHelper;
import com.evbedor.android.receivers.ScreenStateReceiver;
import com.evbedor.android.receivers.TimeScheduleReceiver;
import com.evbedor.android.tasks.ModeSwitcherTask;
import com.main.evbedor.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Runs each AsyncTask on the calling thread, so ModeSwitcherTask.modeId and the settings
		// are final once a broadcast has been handled.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	private void battery(int level, int plugged, int status) {
		// Scale 100 makes the level equal the percentage the services compute.
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, level)
				.putExtra(BatteryManager.EXTRA_SCALE, 100)
				.putExtra(BatteryManager.EXTRA_PLUGGED, plugged)
				.putExtra(BatteryManager.EXTRA_STATUS, status));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private int setting(String name) {
		// -1 marks a setting that was never written.
		return Settings.System.getInt(app.getContentResolver(), name, -1);
	}

	@Test
	public void screenOffTurnsWifiOffAndScreenOnBackOn() {
		// Turns on the network_sw flag that MainActivity's network menu item toggles.
		app.getSharedPreferences("Settingstate", 0).edit().putBoolean("network_sw", true).commit();
		WifiManager wifi = Host.connectedWifi();

		// Checks the same screen-off and screen-on behaviour twice: once through the receiver
		// class itself and once through the receiver held by NetworkControlService.
		ScreenStateReceiver manifestReceiver = new ScreenStateReceiver();
		manifestReceiver.onReceive(app, new Intent(Intent.ACTION_SCREEN_OFF));
		assertFalse(wifi.isWifiEnabled());
		manifestReceiver.onReceive(app, new Intent(Intent.ACTION_SCREEN_ON));
		assertTrue(wifi.isWifiEnabled());

		NetworkControlService service = Robolectric.setupService(NetworkControlService.class);
		service.receiver.onReceive(app, new Intent(Intent.ACTION_SCREEN_OFF));
		assertFalse(wifi.isWifiEnabled());
		service.receiver.onReceive(app, new Intent(Intent.ACTION_SCREEN_ON));
		assertTrue(wifi.isWifiEnabled());
	}

	@Test
	public void fullChargePostsSoundOrSilentNotificationAndUnplugRemovesIt() {
		Robolectric.setupService(NotificationServicepaiddemo.class);
		Robolectric.setupService(BatteryService.class);
		NotificationManager nm = (NotificationManager) app
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// A full battery on AC should post exactly one notification, on the sounding channel.
		battery(100, BatteryManager.BATTERY_PLUGGED_AC, BatteryManager.BATTERY_STATUS_FULL);
		List<Notification> posted = shadowOf(nm).getAllNotifications();
		assertEquals(1, posted.size());
		assertEquals(NotificationCharge.CHANNEL_SOUND, posted.get(0).getChannelId());
		assertEquals("Battery fully charged",
				posted.get(0).extras.getString(Notification.EXTRA_TITLE));

		// Power disconnected followed by a discharging broadcast should clear it.
		app.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
		battery(99, 0, BatteryManager.BATTERY_STATUS_DISCHARGING);
		assertEquals(0, shadowOf(nm).getAllNotifications().size());

		// With sound turned off, the next full charge should use the silent channel.
		app.getSharedPreferences("Settingstate", 0).edit()
				.putBoolean("notificationsound", false).commit();
		battery(100, BatteryManager.BATTERY_PLUGGED_USB, BatteryManager.BATTERY_STATUS_FULL);
		assertEquals(NotificationCharge.CHANNEL_SILENT,
				shadowOf(nm).getAllNotifications().get(0).getChannelId());

		battery(80, 0, BatteryManager.BATTERY_STATUS_DISCHARGING);
		assertEquals("full", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void lowBatteryAppliesMaximalModeAndChargingTheChosenMode() {
		Robolectric.setupService(PowerSaverService.class);
		// 20% while discharging is expected to apply mode 3, with a 15 s timeout and brightness
		// 38.
		battery(20, 0, BatteryManager.BATTERY_STATUS_DISCHARGING);
		assertEquals(15000, setting(Settings.System.SCREEN_OFF_TIMEOUT));
		assertEquals(38, setting(Settings.System.SCREEN_BRIGHTNESS));
		assertEquals(3, ModeSwitcherTask.modeId);

		// Plugging in should switch to mode 1, whose timeout is 120 s.
		battery(30, BatteryManager.BATTERY_PLUGGED_AC, BatteryManager.BATTERY_STATUS_CHARGING);
		assertEquals(120000, setting(Settings.System.SCREEN_OFF_TIMEOUT));
		assertEquals(1, ModeSwitcherTask.modeId);
	}

	@Test
	public void scheduleSwitchesToItsModeAndBackToMyModeAtItsEnd() throws Exception {
		long now = System.currentTimeMillis();
		SQLiteDatabase db = new SMODatabaseHelper(app).getWritableDatabase();
		ContentValues row = new ContentValues();
		// The remaining schedule columns get 0; only the start, end, enabled flag and mode matter
		// here.
		for (String column : new String[] { "hour", "minutes", "daysofweek", "end_hour",
				"end_minutes" })
			row.put(column, 0);
		row.put("scheduletime", now + 60000);
		row.put("end_scheduletime", now + 120000);
		row.put("enabled", 1);
		row.put("modeid", 2);
		db.insert(SMODatabaseHelper.TIME_SCHEDULES_TABLE_NAME, null, row);
		db.close();

		TimeScheduleReceiver.setAlarms(app);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app
				.getSystemService(Context.ALARM_SERVICE));
		// getNextScheduledAlarm takes the start alarm off the queue, so the later peek sees the
		// end alarm armed by the receiver.
		ShadowAlarmManager.ScheduledAlarm start = alarms.getNextScheduledAlarm();
		assertEquals(now + 60000, start.getTriggerAtMs());
		// Sending the operation delivers the broadcast to TimeScheduleReceiver once the looper
		// idles.
		start.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, ModeSwitcherTask.modeId);
		assertEquals(60000, setting(Settings.System.SCREEN_OFF_TIMEOUT));

		ShadowAlarmManager.ScheduledAlarm end = alarms.peekNextScheduledAlarm();
		assertEquals(now + 120000, end.getTriggerAtMs());
		end.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		// The end alarm is expected to return to mode 1 and show the ended toast.
		assertEquals(1, ModeSwitcherTask.modeId);
		assertEquals(120000, setting(Settings.System.SCREEN_OFF_TIMEOUT));
		assertEquals("Schedule Ended ....", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void roamingServiceOnADeviceWithoutMobileRadioTakesBatteryBroadcasts() {
		// No mobile network info, as on a device without a mobile radio; the service must handle
		// battery broadcasts without posting a notification.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		app.getSharedPreferences("your_prefs", 0).edit().putBoolean("Mobile_datastate", true)
				.commit();
		Robolectric.setupService(RoamingService.class);
		battery(50, 0, BatteryManager.BATTERY_STATUS_DISCHARGING);
		assertEquals(0, shadowOf((NotificationManager) app
				.getSystemService(Context.NOTIFICATION_SERVICE)).size());
	}
}
