package com.main.evbedor;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.evbedor.historyfunctionality.BatteryInfoService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.HashMap;
import java.util.Map;

/** The host's part that Robolectric leaves to the tests: it runs the services that the app starts. */
public class Host {
	static final Map<Class<?>, Service> running = new HashMap<Class<?>, Service>();

	/**
	 * Opens the home screen. Robolectric runs the fragment's bind before the activity's started
	 * services, so the log service is brought up first, as Android would on startService.
	 */
	static MainActivity home() {
		running.clear();
		run(new Intent(RuntimeEnvironment.getApplication(), BatteryInfoService.class));
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class)
				.create();
		runStartedServices();
		return home.start().resume().visible().get();
	}

	/** Makes Wi-Fi on and the active, connected network; returns the Wi-Fi manager. */
	public static WifiManager connectedWifi() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
						NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
						true, NetworkInfo.State.CONNECTED));
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(true);
		return wifi;
	}

	/** Installs a receiver of ACTION_BOOT_COMPLETED, className, in packageName. */
	static void bootReceiver(String packageName, String className) {
		ResolveInfo receiver = new ResolveInfo();
		receiver.activityInfo = new ActivityInfo();
		receiver.activityInfo.packageName = packageName;
		receiver.activityInfo.name = className;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_BOOT_COMPLETED), receiver);
	}

	/** Presses the latest dialog's positive button and runs the message that it posts. */
	static void pressPositive() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE)
				.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void runStartedServices() {
		Intent started;
		while ((started = shadowOf(RuntimeEnvironment.getApplication())
				.getNextStartedService()) != null)
			run(started);
	}

	private static void run(Intent intent) {
		Application app = RuntimeEnvironment.getApplication();
		try {
			Class<? extends Service> type = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Service.class);
			if (running.containsKey(type))
				return;
			Service service = Robolectric.buildService(type, intent).create().get();
			running.put(type, service);
			shadowOf(app).setComponentNameAndServiceForBindService(intent.getComponent(),
					service.onBind(intent));
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}
}
