/*
 * Runs the home screen's jobs under Robolectric: the running-apps list with its sort toggle and
 * Optimize, the Exclude screen, the battery service's toasts and the stop at start. MemoryShadow
 * answers getProcessMemoryInfo from a static pid-to-kB map, which runningApps() fills while it
 * installs two packages and registers their processes as pids 100 and 101. Tests that seed apps or
 * preferences do so before opening home through Host, because the list and the start check are
 * read as home opens. setUp resets BatteryFragment.sort_flag before each test.
 */
package com.main.evbedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Debug;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The jobs that run from the home screen: the running-apps list, Exclude, and two services. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HomeJobsTest.MemoryShadow.class)
public class HomeJobsTest {
	/** Stand-in for the device: reports each pid's private dirty memory in kB. */
	@Implements(ActivityManager.class)
	public static class MemoryShadow extends ShadowActivityManager {
		/**
		 * Shared by every test in the JVM and never cleared here; pids missing from it report 0
		 * kB.
		 */
		static final Map<Integer, Integer> privateDirtyKb = new HashMap<Integer, Integer>();

		@Implementation
		protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
			// One MemoryInfo per requested pid, in the same order; only dalvikPrivateDirty is
			// filled, and the other fields keep their defaults.
			Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
			for (int i = 0; i < pids.length; i++) {
				infos[i] = new Debug.MemoryInfo();
				Integer kb = privateDirtyKb.get(pids[i]);
				infos[i].dalvikPrivateDirty = kb == null ? 0 : kb;
			}
			return infos;
		}
	}

	private Application app;
	private ActivityManager activityManager;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		activityManager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		// With 1 the list opens with the larger share first, as the first test expects.
		BatteryFragment.sort_flag = 1; // the order chosen in an earlier test outlasts it
	}

	/**
	 * Two user apps run: alpha, updated 15/03/2026, with 9216 kB private dirty (3 %), and beta,
	 * updated 16/03/2026, with 30720 kB (10 %).
	 */
	private void runningApps() {
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 20);
		String[] names = { "alpha", "beta" };
		// 9216 is 0.3 of 30720, matching the 3.0 % and 10.0 % the rows are expected to show.
		int[] privateDirtyKb = { 9216, 30720 };
		List<ActivityManager.RunningAppProcessInfo> processes =
				new ArrayList<ActivityManager.RunningAppProcessInfo>();
		for (int i = 0; i < names.length; i++) {
			PackageInfo info = new PackageInfo();
			info.packageName = "org.example." + names[i];
			// 86400000 ms is one day, so beta's update date is one day after alpha's.
			info.lastUpdateTime = 1773576000000L + i * 86400000L; // 15/03/2026 12:00 UTC
			info.applicationInfo = new ApplicationInfo();
			info.applicationInfo.packageName = info.packageName;
			// The label is the row's shown name, while the details intent, the exclude set and the
			// kill check carry package names.
			info.applicationInfo.nonLocalizedLabel = names[i];
			shadowOf(app.getPackageManager()).installPackage(info);
			shadowOf(app.getPackageManager()).setApplicationIcon(info.packageName,
					new ColorDrawable(Color.BLUE));
			// Pid 100 + i ties each process to its kB entry put just below.
			processes.add(new ActivityManager.RunningAppProcessInfo(info.packageName, 100 + i,
					null));
			MemoryShadow.privateDirtyKb.put(100 + i, privateDirtyKb[i]);
		}
		shadowOf(activityManager).setProcesses(processes);
	}

	private static View row(ListView list, int position) {
		// A null convertView builds a fresh row view on every call.
		return list.getAdapter().getView(position, null, list);
	}

	private static List<String> shown(ListView list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			View row = row(list, i);
			// Joins name, details and percent texts with spaces; the expected strings end in a
			// space, so the percent text itself ends with one.
			rows.add(((TextView) row.findViewById(R.id.txt_appname_hardware)).getText() + " "
					+ ((TextView) row.findViewById(R.id.txt_details_hardware)).getText() + " "
					+ ((TextView) row.findViewById(R.id.cpupercentage)).getText());
		}
		return rows;
	}

	private static ListView appList(MainActivity home) {
		return (ListView) home.findViewById(R.id.lst_softlist_hardware);
	}

	@Test
	public void homeListsAppsByCpuAndOptimizeStopsTheTickedOne() {
		runningApps();
		MainActivity home = Host.home();
		ListView list = appList(home);
		assertEquals(Arrays.asList("beta Last Update : 16/03/2026 10.0 % ",
				"alpha Last Update : 15/03/2026 3.0 % "), shown(list));
		// The perce toggle flips the order to smallest share first.
		home.findViewById(R.id.perce).performClick();
		assertEquals(Arrays.asList("alpha Last Update : 15/03/2026 3.0 % ",
				"beta Last Update : 16/03/2026 10.0 % "), shown(list));

		// After the flip, row 0 is alpha, so alpha is the app ticked for Optimize.
		list.performItemClick(row(list, 0), 0, 0);
		// Runs AsyncTask work inline on the calling thread instead of on a background executor.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Two seconds of main-looper time lets posts delayed up to that long run before Optimize
		// is tapped.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		home.findViewById(R.id.opti).performClick();
		Host.pressPositive();
		// getBackgroundPackage reports the package last passed to killBackgroundProcesses.
		assertEquals("org.example.alpha", shadowOf(activityManager).getBackgroundPackage());
	}

	@Test
	public void excludedAppLeavesTheHomeListUntilIncludedAgain() {
		runningApps();
		MainActivity home = Host.home();
		// Row 0 is beta, the larger share under sort_flag 1.
		View first = row(appList(home), 0);
		row(appList(home), 1);
		first.findViewById(R.id.icon_app_hardware).performClick();
		Intent details = shadowOf(home).getNextStartedActivity();
		// appName carries the package name, not the label.
		assertEquals("org.example.beta", details.getStringExtra("appName"));
		assertEquals("16/03/2026", details.getStringExtra("date"));
		Exclude exclude = Robolectric.buildActivity(Exclude.class, details).setup().get();
		exclude.findViewById(R.id.exclude).performClick();
		Host.pressPositive();
		// Excluding writes beta's package as the only member of the "myStrings" set.
		assertEquals(Collections.singleton("org.example.beta"), app.getSharedPreferences(
				"Excludelist", 0).getStringSet("myStrings", null));
		// A freshly opened home leaves the excluded app out, so only alpha remains.
		assertEquals(1, appList(Host.home()).getCount());

		// Exclude starts another activity after the confirmation; building Exclude from that
		// intent lists the excluded apps.
		Intent reopened = shadowOf(exclude).getNextStartedActivity();
		ListView excluded = (ListView) Robolectric.buildActivity(Exclude.class, reopened).setup()
				.get().findViewById(R.id.exclude_list);
		assertEquals("beta", ((TextView) row(excluded, 0).findViewById(
				R.id.txt_appname_hardware)).getText().toString());
		// Tapping the row's button and confirming takes beta back out of the set, which stays
		// present but empty.
		row(excluded, 0).findViewById(R.id.low_button_bg_normal).performClick();
		Host.pressPositive();
		assertTrue(app.getSharedPreferences("Excludelist", 0).getStringSet("myStrings", null)
				.isEmpty());
		assertEquals(2, appList(Host.home()).getCount());
	}

	@Test
	public void batteryServiceToastsEachPowerEvent() {
		Host.home();
		// Level 35 of 100; the connected toast below expects 65%, which is 100 minus this level.
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 35)
				.putExtra(BatteryManager.EXTRA_SCALE, 100)
				.putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
		// Each pair is an action to broadcast and the exact text its toast must show, spacing and
		// spelling included.
		String[][] events = {
				{ Intent.ACTION_POWER_CONNECTED, " Power Connected.Remaining: 65%" },
				{ Intent.ACTION_POWER_DISCONNECTED, "Power is Disconnected" },
				{ Intent.ACTION_BATTERY_LOW, "Battery is Low" },
				{ Intent.ACTION_BATTERY_OKAY, "Battery is Fully Charing." } };
		for (String[] event : events) {
			app.sendBroadcast(new Intent(event[0]));
			// Idling delivers the broadcast so its toast exists before it is read.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(event[1], ((TextView) ShadowToast.getLatestToast().getView()
					.findViewById(R.id.textView1)).getText().toString());
		}
	}

	@Test
	public void appKeptFromBootIsStoppedAndItsReceiverDisabledOnNextStart() {
		// The receiver and the saved set must exist before home starts, since the stop and the
		// disable are checked right after it opens.
		Host.bootReceiver("org.example.starter", "org.example.starter.Boot");
		app.getSharedPreferences("app_names", 0).edit()
				.putStringSet("key_apps", Collections.singleton("org.example.starter")).commit();
		Host.home();
		assertEquals("org.example.starter", shadowOf(activityManager).getBackgroundPackage());
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
				app.getPackageManager().getComponentEnabledSetting(new ComponentName(
						"org.example.starter", "org.example.starter.Boot")));
	}
}
