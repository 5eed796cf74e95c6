/*
 * Stops chosen apps from starting at boot. When the service is created it reads the package names
 * saved under "key_apps" in the "app_names" preferences and asks the package manager for every
 * receiver of ACTION_BOOT_COMPLETED. For each receiver whose package matches a chosen name,
 * ignoring case, it kills that package's background processes and disables the receiver component
 * with DONT_KILL_APP. All work happens once in onCreate, and binding returns null.
 */
package com.evbedor.android.services;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.util.Log;

import com.main.evbedor.BatteryFragment;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class AutoStartUp extends Service {
	private List<ResolveInfo> allowInfoList;
	PackageManager pm;
	PackageInfo info;
	Intent intent;
	Set<String> set;
	protected ActivityManager mActivityMgr;
	Iterator iterator;
	SharedPreferences sp_apps;
	BatteryFragment battry_frag;
	int status;
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {

		super.onCreate();
		sp_apps = getApplicationContext().getSharedPreferences("app_names",Context.MODE_PRIVATE);
		intent = new Intent(Intent.ACTION_BOOT_COMPLETED);
		Intent main = new Intent(Intent.ACTION_MAIN, null);
		pm = getApplicationContext().getPackageManager();
		main.addCategory(Intent.CATEGORY_LAUNCHER);
		mActivityMgr = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		allowInfoList = pm.queryBroadcastReceivers(intent, PackageManager.GET_RECEIVERS);
		// A null or empty set skips the matching, so nothing is killed or disabled and the
		// receivers are only logged.
		set = sp_apps.getStringSet("key_apps",null);
		for (ResolveInfo receiver : allowInfoList) {
			Log.v("my logs", "package and activity name = "
					+ receiver.activityInfo.packageName + "    "
					+ receiver.activityInfo.name);
			if(set != null && !set.isEmpty()){
			    for(String chosenPackage : set){
			    	if (receiver.activityInfo.packageName.equalsIgnoreCase(chosenPackage)) {
						// A failure for one receiver is printed and the loop moves on; a package
						// with several boot receivers is killed once per matching receiver.
						try {

							mActivityMgr.killBackgroundProcesses(receiver.activityInfo.packageName);
							pm.setComponentEnabledSetting(new ComponentName(
									receiver.activityInfo.packageName, receiver.activityInfo.name),
									PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
									PackageManager.DONT_KILL_APP);
							

						} catch (Exception e) {
							e.printStackTrace();
						}
			    	}
				}
			}

		}
	
	}
}
