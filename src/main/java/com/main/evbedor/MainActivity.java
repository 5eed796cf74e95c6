/*
 * Runs the home screen. onCreate starts the battery, network, notification, power-saver, roaming
 * and start-up services, arms the time-schedule alarms and attaches one BatteryFragment under the
 * tag home. The options menu opens other screens or BatteryFragment's log and filter dialog. It
 * also toggles three boolean flags kept in separate preference files, and opens choice dialogs
 * that store the low-battery threshold, the charging mode and the packages to start at boot. Each
 * choice is committed as soon as it is made, except the boot list, which is stored only when the
 * positive button is pressed.
 */
package com.main.evbedor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.evbedor.android.provider.SMODatabaseHelper;
import com.evbedor.android.receivers.TimeScheduleReceiver;
import com.evbedor.android.services.AutoStartUp;
import com.evbedor.android.services.BatteryService;
import com.evbedor.android.services.BatteryStatsService;
import com.evbedor.android.services.NetworkControlService;
import com.evbedor.android.services.NotificationServicepaiddemo;
import com.evbedor.android.services.PowerSaverService;
import com.evbedor.android.services.RoamingService;
import com.evbedor.historyfunctionality.BatteryInfoService;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

/**
 * The home screen: shows BatteryFragment, starts the app's services and arms the time
 * schedules. BatteryFragment reads the public fields.
 */
public class MainActivity extends FragmentActivity {
	/**
	 * MENU_NETWORK to MENU_ROAMING_DATA must stay consecutive and in the order of FLAGS, since the
	 * item id minus MENU_NETWORK indexes FLAGS and FLAG_DEFAULTS.
	 */
	static final int MENU_FAQ = 1, MENU_JUNK = 2, MENU_EXCLUDE = 3, MENU_FILTER = 4,
			MENU_LOG = 5, MENU_NETWORK = 6, MENU_SOUND = 7, MENU_ROAMING_DATA = 8,
			MENU_THRESHOLD = 9, MENU_CHARGING_MODE = 10, MENU_BOOT_APPS = 11;
	/** The files and keys of the flags of MENU_NETWORK, MENU_SOUND and MENU_ROAMING_DATA. */
	private static final String[][] FLAGS = { { "Settingstate", "network_sw" },
			{ "Settingstate", "notificationsound" }, { "your_prefs", "Mobile_datastate" } };
	/**
	 * Used when a flag has never been stored, both for the initial check mark and for the first
	 * toggle, so notification sound starts on and the other two start off.
	 */
	private static final boolean[] FLAG_DEFAULTS = { false, true, false };
	/**
	 * Percent levels offered for the low-battery threshold, stored as strings under your_int_key.
	 */
	private static final String[] THRESHOLDS = { "10", "15", "20", "30", "50" };

	public Context context;
	public Resources res;
	/** Holds the log filter flags. */
	public SharedPreferences settings;
	public final Str str = new Str();
	public BatteryFragment batteryFragment;

	public static class Str {
		/** The keys that FilteredCursor reads, in the order of R.array.log_filters. */
		public final String[] log_filter_pref_keys = { "plugged_in", "unplugged", "charging",
				"discharging", "fully_charged", "unknown" };
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		context = this;
		res = getResources();
		settings = PreferenceManager.getDefaultSharedPreferences(this);
		// BatteryInfoService first: BatteryFragment binds only to a running service.
		Class<?>[] services = { BatteryInfoService.class, BatteryService.class,
				BatteryStatsService.class, NetworkControlService.class,
				NotificationServicepaiddemo.class, PowerSaverService.class, RoamingService.class,
				AutoStartUp.class };
		for (Class<?> service : services)
			startService(new Intent(this, service));
		TimeScheduleReceiver.setAlarms(this);
		// super.onCreate restores any BatteryFragment kept from a previous instance, so looking it
		// up by tag after this call prevents adding a second one on recreation.
		super.onCreate(savedInstanceState);
		batteryFragment = (BatteryFragment) getSupportFragmentManager().findFragmentByTag("home");
		if (batteryFragment == null) {
			batteryFragment = new BatteryFragment();
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, batteryFragment, "home").commit();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Items appear in the order added, each with an id from the MENU_ constants that
		// onOptionsItemSelected switches on.
		menu.add(0, MENU_LOG, 0, R.string.battery_log);
		menu.add(0, MENU_FILTER, 0, R.string.configure_log_filter);
		menu.add(0, MENU_FAQ, 0, R.string.faq);
		menu.add(0, MENU_JUNK, 0, R.string.junk_cleaner);
		menu.add(0, MENU_EXCLUDE, 0, R.string.exclude_list);
		int[] flagTitles = { R.string.network_sw, R.string.notificationsound,
				R.string.mobile_datastate };
		// Each check mark reflects the stored flag at the time the menu is built.
		for (int i = 0; i < FLAGS.length; i++)
			menu.add(0, MENU_NETWORK + i, 0, flagTitles[i]).setCheckable(true).setChecked(
					getSharedPreferences(FLAGS[i][0], MODE_PRIVATE).getBoolean(FLAGS[i][1],
							FLAG_DEFAULTS[i]));
		menu.add(0, MENU_THRESHOLD, 0, R.string.low_battery_threshold);
		menu.add(0, MENU_CHARGING_MODE, 0, R.string.charging_mode);
		menu.add(0, MENU_BOOT_APPS, 0, R.string.boot_apps);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_FAQ:
			startActivity(new Intent(this, Faqpage.class));
			return true;
		case MENU_JUNK:
			startActivity(new Intent(this, Junkcleaner.class));
			return true;
		case MENU_EXCLUDE:
			startActivity(new Intent(this, Exclude.class));
			return true;
		case MENU_FILTER:
			new BatteryFragment.ConfigureLogFilterDialogFragment().show(
					getSupportFragmentManager(), "log_filter");
			return true;
		case MENU_LOG:
			batteryFragment.showLog();
			return true;
		case MENU_NETWORK:
		case MENU_SOUND:
		case MENU_ROAMING_DATA:
			// Menu item 7 gives index 1, the notificationsound flag.
			int i = item.getItemId() - MENU_NETWORK;
			SharedPreferences flag = getSharedPreferences(FLAGS[i][0], MODE_PRIVATE);
			// Flips the stored value rather than the check mark, then stores what the item now
			// shows.
			item.setChecked(!flag.getBoolean(FLAGS[i][1], FLAG_DEFAULTS[i]));
			flag.edit().putBoolean(FLAGS[i][1], item.isChecked()).commit();
			return true;
		case MENU_THRESHOLD:
			chooseOne(R.string.low_battery_threshold, THRESHOLDS, THRESHOLDS, "your_int_key",
					"20");
			return true;
		case MENU_CHARGING_MODE:
			Cursor modes = new SMODatabaseHelper(this).getReadableDatabase().rawQuery(
					"SELECT _id, name FROM " + SMODatabaseHelper.OPTIMAL_MODES_TABLE_NAME
							+ " ORDER BY _id", null);
			// The arrays are sized from the row count and indexed by cursor position, so ids and
			// names stay paired in _id order.
			String[] ids = new String[modes.getCount()], names = new String[modes.getCount()];
			while (modes.moveToNext()) {
				ids[modes.getPosition()] = modes.getString(0);
				names[modes.getPosition()] = modes.getString(1);
			}
			modes.close();
			// The dialog lists mode names but stores the matching _id as a string under Mode_id,
			// defaulting to mode 1.
			chooseOne(R.string.charging_mode, names, ids, "Mode_id", "1");
			return true;
		case MENU_BOOT_APPS:
			chooseBootApps();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/** Stores the chosen one of values under key in "your_prefs". */
	private void chooseOne(int title, String[] labels, final String[] values, final String key,
			String defaultValue) {
		final SharedPreferences prefs = getSharedPreferences("your_prefs", MODE_PRIVATE);
		// A stored value not among values gives index -1, so no item starts checked.
		new AlertDialog.Builder(this).setTitle(title).setSingleChoiceItems(labels,
				Arrays.asList(values).indexOf(prefs.getString(key, defaultValue)),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						prefs.edit().putString(key, values[which]).commit();
						dialog.dismiss();
					}
				}).show();
	}

	/** Stores in "app_names" "key_apps" the chosen packages that start at boot. */
	private void chooseBootApps() {
		final SharedPreferences apps = getSharedPreferences("app_names", MODE_PRIVATE);
		// A TreeSet drops packages that declare several boot receivers and sorts the list.
		Set<String> packages = new TreeSet<String>();
		for (ResolveInfo receiver : getPackageManager().queryBroadcastReceivers(
				new Intent(Intent.ACTION_BOOT_COMPLETED), 0))
			packages.add(receiver.activityInfo.packageName);
		// names and checked share indices, so which in the listener picks the package shown at
		// that row.
		final String[] names = packages.toArray(new String[0]);
		// Copied because the set returned by getStringSet must not be modified.
		final Set<String> chosen = new HashSet<String>(apps.getStringSet("key_apps",
				new HashSet<String>()));
		boolean[] checked = new boolean[names.length];
		for (int i = 0; i < names.length; i++)
			checked[i] = chosen.contains(names[i]);
		new AlertDialog.Builder(this).setTitle(R.string.boot_apps)
				.setMultiChoiceItems(names, checked,
						new DialogInterface.OnMultiChoiceClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which,
									boolean isChecked) {
								if (isChecked)
									chosen.add(names[which]);
								else
									chosen.remove(names[which]);
							}
						})
				.setPositiveButton(R.string.on, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Cancelling the dialog discards the changes made to chosen.
						apps.edit().putStringSet("key_apps", chosen).commit();
					}
				}).show();
	}
}
