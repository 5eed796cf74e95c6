/*
 * Feeds the app's battery log with sticky ACTION_BATTERY_CHANGED broadcasts and reads the log back
 * from the home screen's menu. battery() first moves the paused main-looper clock ten minutes,
 * while batteryNow() sends at the current instant. Both idle the looper so the receiver has run
 * before the next call. shownLog() turns the latest alert dialog's rows into their texts, so each
 * test opens the log menu right before reading it, and each test opens home through Host before
 * any broadcast.
 */
package com.main.evbedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.BatteryManager;
import android.os.Looper;
import android.widget.CursorAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
// Lets the paused clock stand in for the service's System.currentTimeMillis().
@Config(instrumentedPackages = "com.evbedor.historyfunctionality")
public class BatteryLogTest {

	private static void battery(int status, int plugged, int level) {
		// Ten minutes per call is where the "after 10:00" and "after 20:00" deltas asserted below
		// come from.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
		batteryNow(status, plugged, level);
	}

	/** A broadcast at the same instant as the one before. */
	private static void batteryNow(int status, int plugged, int level) {
		// Sticky, so a receiver registered later still gets the last state; a scale of 100 makes
		// the level a percentage.
		RuntimeEnvironment.getApplication().sendStickyBroadcast(
				new Intent(Intent.ACTION_BATTERY_CHANGED)
						.putExtra(BatteryManager.EXTRA_STATUS, status)
						.putExtra(BatteryManager.EXTRA_PLUGGED, plugged)
						.putExtra(BatteryManager.EXTRA_LEVEL, level)
						.putExtra(BatteryManager.EXTRA_SCALE, 100));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Each row is built with a null convertView and cast to TextView, so the log's rows must be
	 * plain text views.
	 */
	private static List<String> shownLog() {
		ListAdapter rows = ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter();
		List<String> lines = new ArrayList<String>();
		for (int i = 0; i < rows.getCount(); i++)
			lines.add(((TextView) rows.getView(i, null, null)).getText().toString());
		return lines;
	}

	@Test
	public void broadcastsAreLoggedShownWithKindsAndDeltaAndFiltered() {
		MainActivity home = Host.home();
		battery(BatteryManager.BATTERY_STATUS_DISCHARGING, 0, 90);
		battery(BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_AC, 91);
		battery(BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_AC, 92);
		battery(BatteryManager.BATTERY_STATUS_FULL, BatteryManager.BATTERY_PLUGGED_AC, 100);

		shadowOf(home).clickMenuItem(MainActivity.MENU_LOG);
		List<String> lines = shownLog();
		assertEquals(4, lines.size());
		assertTrue(lines.get(0).endsWith("90%  Unplugged"));
		// Unplugged at minute 0 and plugged in at minute 10 gives the 10:00 delta; the 92% row
		// after it carries none.
		assertTrue(lines.get(1).endsWith("91%  Plugged in  after 10:00"));
		assertTrue(lines.get(2).endsWith("92%  Charging"));
		// Full at minute 30 is timed from the plug-in at minute 10, not from the 92% row at minute
		// 20, which gives 20:00.
		assertTrue(lines.get(3).endsWith("100%  Fully charged  after 20:00"));

		shadowOf(home).clickMenuItem(MainActivity.MENU_FILTER);
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog filter = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// Position 2 is the entry whose flag is stored under "charging"; unticking it hides the
		// Charging row.
		filter.getListView().performItemClick(null, 2, 2);
		Host.pressPositive();
		assertEquals(false, home.settings.getBoolean("charging", true));
		shadowOf(home).clickMenuItem(MainActivity.MENU_LOG);
		lines = shownLog();
		assertEquals(3, lines.size());
		assertTrue(lines.get(1).endsWith("Plugged in  after 10:00"));
		// With the Charging row hidden, the full row keeps its 20:00 delta, so deltas don't depend
		// on which rows are shown.
		assertTrue(lines.get(2).endsWith("100%  Fully charged  after 20:00"));
	}

	@Test
	public void rowsOfOneInstantAreShownAndTheShownCursorWalksToItsEnd() {
		MainActivity home = Host.home();
		battery(BatteryManager.BATTERY_STATUS_DISCHARGING, 0, 90);
		batteryNow(BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_AC, 90);
		shadowOf(home).clickMenuItem(MainActivity.MENU_LOG);
		assertEquals(2, shownLog().size());

		Cursor shown = ((CursorAdapter) ShadowAlertDialog.getLatestAlertDialog().getListView()
				.getAdapter()).getCursor();
		int rows = 0;
		// Rewinds to before the first row and counts to the end, so a cursor that stops short or
		// never reaches its end fails here.
		for (shown.moveToPosition(-1); shown.moveToNext();)
			rows++;
		assertEquals(2, rows);
		assertTrue(shown.isAfterLast());
	}
}
