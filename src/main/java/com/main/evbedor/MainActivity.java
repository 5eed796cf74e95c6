package com.main.evbedor;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.evbedor.android.receivers.TimeScheduleReceiver;
import com.evbedor.android.services.AutoStartUp;
import com.evbedor.android.services.BatteryService;
import com.evbedor.android.services.BatteryStatsService;
import com.evbedor.android.services.NetworkControlService;
import com.evbedor.android.services.NotificationServicepaiddemo;
import com.evbedor.android.services.PowerSaverService;
import com.evbedor.android.services.RoamingService;
import com.evbedor.historyfunctionality.BatteryInfoService;

/**
 * The home screen: shows BatteryFragment, starts the app's services and arms the time
 * schedules. BatteryFragment reads the public fields.
 */
public class MainActivity extends FragmentActivity {
	static final int MENU_FAQ = 1, MENU_JUNK = 2, MENU_EXCLUDE = 3, MENU_FILTER = 4,
			MENU_LOG = 5;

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
		menu.add(0, MENU_LOG, 0, R.string.battery_log);
		menu.add(0, MENU_FILTER, 0, R.string.configure_log_filter);
		menu.add(0, MENU_FAQ, 0, R.string.faq);
		menu.add(0, MENU_JUNK, 0, R.string.junk_cleaner);
		menu.add(0, MENU_EXCLUDE, 0, R.string.exclude_list);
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
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
