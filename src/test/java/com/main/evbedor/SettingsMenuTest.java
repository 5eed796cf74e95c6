/*
 * Checks that the home menu's settings land where the services read them: toggles write
 * SharedPreferences flags, and the list dialogs store a value for the chosen row. choose() clicks
 * a menu item, taps a row of the dialog that opens and idles the looper, returning the list so the
 * chosen text can be checked.
 */
package com.main.evbedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SettingsMenuTest {

	private static ListView choose(MainActivity home, int menuItem, int row) {
		shadowOf(home).clickMenuItem(menuItem);
		ListView rows = ShadowAlertDialog.getLatestAlertDialog().getListView();
		rows.performItemClick(null, row, row);
		shadowOf(Looper.getMainLooper()).idle();
		return rows;
	}

	@Test
	public void menuControlsWriteWhatTheServicesRead() {
		Application app = RuntimeEnvironment.getApplication();
		// Wi-Fi, the network and the boot receiver are set before home, so its services start with
		// them.
		WifiManager wifi = Host.connectedWifi();
		Host.bootReceiver("org.example.starter", "org.example.starter.Boot");
		MainActivity home = Host.home();

		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		shadowOf(Looper.getMainLooper()).idle();
		// Before the network item is toggled, screen-off leaves Wi-Fi on.
		assertTrue(wifi.isWifiEnabled());
		shadowOf(home).clickMenuItem(MainActivity.MENU_NETWORK);
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		shadowOf(Looper.getMainLooper()).idle();
		// After the toggle, screen-off turns Wi-Fi off.
		assertFalse(wifi.isWifiEnabled());

		shadowOf(home).clickMenuItem(MainActivity.MENU_SOUND);
		assertFalse(app.getSharedPreferences("Settingstate", 0)
				.getBoolean("notificationsound", true));
		shadowOf(home).clickMenuItem(MainActivity.MENU_ROAMING_DATA);
		SharedPreferences prefs = app.getSharedPreferences("your_prefs", 0);
		assertTrue(prefs.getBoolean("Mobile_datastate", false));

		assertEquals("30", choose(home, MainActivity.MENU_THRESHOLD, 3).getItemAtPosition(3));
		assertEquals("30", prefs.getString("your_int_key", null));
		assertEquals("Maximal", choose(home, MainActivity.MENU_CHARGING_MODE, 2)
				.getItemAtPosition(2));
		// Row 2 is stored as "3": the saved mode id is one more than the row position.
		assertEquals("3", prefs.getString("Mode_id", null));

		assertEquals("org.example.starter",
				choose(home, MainActivity.MENU_BOOT_APPS, 0).getItemAtPosition(0));
		// The boot-apps list offers the package from bootReceiver; confirming saves it as the only
		// kept app.
		Host.pressPositive();
		assertEquals(Collections.singleton("org.example.starter"),
				app.getSharedPreferences("app_names", 0).getStringSet("key_apps", null));
	}
}
