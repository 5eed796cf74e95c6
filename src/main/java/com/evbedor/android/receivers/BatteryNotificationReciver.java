/*
 * Shows a long toast saying "full" when a broadcast's "level" extra is exactly 80; any other
 * value, or a missing extra read as 0, does nothing.
 */
package com.evbedor.android.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class BatteryNotificationReciver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		int level = intent.getIntExtra("level", 0);
		
		if(level==80)
		{
			Toast.makeText(context,"full",Toast.LENGTH_LONG).show();
		}
	}

}
