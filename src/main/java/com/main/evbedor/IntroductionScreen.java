/*
 * Chooses what to show from two checks: whether the package com.main.smo is installed, and whether
 * Start has been tapped before, as recorded in this activity's private preferences. If that
 * package is present, a dialog recommends uninstalling it. The terms screen stays up when the
 * package is present or on the first run. There, Start is enabled only while the checkbox is
 * ticked, and tapping it records the run and opens MainActivity. In every other case the screen
 * goes straight to SpalshScreen and finishes.
 */
package com.main.evbedor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

public class IntroductionScreen extends Activity {
	Button start;
	TextView terms;
	CheckBox cb; 
	String package_name;
	boolean installed;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_intro);
		   package_name = "com.main.smo";
		   installed = appInstalledOrNot(package_name);
		   if(installed)
		   {
			  // The dialog does not block, so onCreate carries on wiring the views behind it.
			  conditionCheck(IntroductionScreen.this);
		   }
		   
		start = (Button) findViewById(R.id.Start);
		
		 terms = (TextView) findViewById(R.id.textView1);
		 terms.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Intent intent=new Intent(IntroductionScreen.this, TermsPage.class);
					   startActivity(intent);
				}
			});
		 
		 cb = (CheckBox) findViewById(R.id.checkBox1);
		 // Start begins disabled, and only the checkbox listener below turns it on.
		 start.setEnabled(false);
		// The first run is recorded only when Start is tapped, so a launch abandoned before that
		// asks for the terms again. While the free version is installed this screen stays, so
		// its uninstall prompt stays up, and Start goes on once the terms are ticked.
		if(isFirstTime() || installed)
        {
		 start.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The commit is synchronous, so the flag is stored before MainActivity starts.
				// finish then removes this screen from the back stack.
				SharedPreferences.Editor editor = getPreferences(Context.MODE_PRIVATE).edit();
				editor.putBoolean("RanBefore", true);
				editor.commit();
				Intent i = new Intent(IntroductionScreen.this, MainActivity.class);
    	        startActivity(i);
    	        finish();
				
			}
		});
        }
		else
		{
			// finish only marks the activity as finishing, so onCreate still goes on to set the
			// checkbox listener below.
			Intent i = new Intent(IntroductionScreen.this, SpalshScreen.class);
  	        startActivity(i);
  	        finish();
				
		}
           cb.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Start's enabled state follows each click, so unticking the box disables it
				// again.
				CheckBox checkBox = (CheckBox) v;
				if(checkBox.isChecked())
				{
				       start.setEnabled(true);
				}
				else
				{
					start.setEnabled(false);
				}
				
			}
		});
		

		
	}
	
	 /**
	  * Uses the activity-private preferences, so the flag belongs to this activity only; it
	  * returns true until Start has been tapped once for each data install.
	  */
	 private boolean isFirstTime() {
		    boolean ranBefore = false;
		    SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
		    ranBefore = preferences.getBoolean("RanBefore", false);
		    return !ranBefore;
		}
	  /**
	   * Returns true only when getPackageInfo finds the package, and false on
	   * NameNotFoundException.
	   */
	  private boolean appInstalledOrNot(String packageName)
	    {
	        PackageManager pm = getPackageManager();
	        boolean app_installed = false;
	        try
	        {
	            pm.getPackageInfo(packageName,PackageManager.GET_ACTIVITIES);
	            app_installed = true;
	        }
	        catch (PackageManager.NameNotFoundException e)
	        {
	            app_installed = false;
	        }
	        return app_installed ;
	    }
	  /**
	   * Uninstall sits on the negative button and Cancel on the positive one. The delete intent is
	   * started without asking for a result, so installed keeps its value from onCreate. Touches
	   * outside the dialog do not close it, but the builder's default cancelable setting still
	   * lets Back dismiss it.
	   */
	  public void conditionCheck(Context ctx)
	    {

	        
	        
	        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
	        
	            builder.setMessage("Smoptimizer free version is installed on your smartphone.  We recommend that you un-install that to take advantage of the exciting features of the PRO version.")                                               
	                   .setNegativeButton("Uninstall", new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int id) {
	                   			
	            	   Uri packageURI = Uri.parse("package:"+package_name);
	   				Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
	   				startActivity(uninstallIntent);
	               }
	           });
	        
	        builder.setPositiveButton("Cancel",new DialogInterface.OnClickListener() {

	            @Override
	            public void onClick(DialogInterface dialog, int whichButton) {
	                dialog.dismiss();
	            }
	        });
	        AlertDialog alert = builder.create();
	        alert.setCanceledOnTouchOutside(false);
	        alert.show();
	        }    
	    
	}
