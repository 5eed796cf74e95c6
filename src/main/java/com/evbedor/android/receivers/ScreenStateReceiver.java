/*
 * Turns the active network off when the screen goes off and restores it when the screen comes back
 * on, but only while the "network_sw" flag in the "Settingstate" preferences is true. The type
 * switched off is remembered under "lastConnectedType" so the screen-on branch knows which radio
 * to turn back on, and the key is removed once used.
 */
package com.evbedor.android.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.main.evbedor.Screenstsatepaidmobiledata;
import com.evbedor.android.utilities.Connectivity;
import com.evbedor.android.utilities.DeviceUtils;
import com.evbedor.android.utilities.Utils;

public class ScreenStateReceiver extends BroadcastReceiver {
	
	SharedPreferences settings;
	SharedPreferences.Editor editor;
	
	// Constructor
	public ScreenStateReceiver(){
		
	}
	
	
	@Override
    public void onReceive(Context context, Intent intent) {
		// Preferences are read on every broadcast, so flipping the switch takes effect at the next
		// screen event.
		settings = context.getSharedPreferences("Settingstate", Context.MODE_PRIVATE);
		boolean isNetworkControlEnabled=settings.getBoolean("network_sw", false);
		if(isNetworkControlEnabled){
			if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF))
	        { 
	        	 if(Connectivity.isConnected(context)) {
	        		if(Connectivity.isConnectedWifi(context)){	            
	        			DeviceUtils.turnOnWifi(context,false);
	        			// 1 = wifi
	        			Utils.saveToPreference(context, "lastConnectedType", 1);
	        		}
	        		// Not an else: if both checks pass, both are switched off and the later save
	        		// of 0 replaces 1, so only mobile data is restored.
	        		if(Connectivity.isConnectedMobile(context)){
	        			Screenstsatepaidmobiledata.turnOnDataConnection(context,false);
	        			// 0 = mobile data
	        			Utils.saveToPreference(context, "lastConnectedType", 0);
	        			
	        		}
	        	 	
	        	 }  
	        }
	        else if(intent.getAction().equals(Intent.ACTION_SCREEN_ON))
	        {
	        	int lastConnectedType = Utils.getValueFromPreference(context, 
						Integer.class, "lastConnectedType", -1);
				if(lastConnectedType != -1){
					if(lastConnectedType==1){
						DeviceUtils.turnOnWifi(context,true);
					}else if(lastConnectedType==0){
						
						Screenstsatepaidmobiledata.turnOnDataConnection(context,true);
					}
					Utils.removeValueFromPreference(context, "lastConnectedType");
				}
	        }

	    }
	}
}
