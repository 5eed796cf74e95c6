package com.evbedor.android.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.evbedor.android.tasks.ModeSwitcherTask;

public class EndTimeModeChange extends BroadcastReceiver {
	
	// Need to switch to "My Mode" (default mode) when reach the end-time of update
	long mode_unselect =1;
    private ModeSwitcherTask mModeSwicherTask;
	@Override
	public void onReceive(Context context, Intent arg1) {
		TimeScheduleReceiver timeRec = new TimeScheduleReceiver();
		
		// Switching mode
        if (mModeSwicherTask==null) {
        	mModeSwicherTask = new ModeSwitcherTask();
        	mModeSwicherTask.execute(mode_unselect);
        }

		timeRec.cancelAlarm();
		Toast.makeText(context, "Schedule Ended ....", Toast.LENGTH_LONG).show();
	
	}    	

}
