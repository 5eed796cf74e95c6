/*
 * Puts the shared custom action bar on the junklogs layout, with the "Junk Cleaner" title and an
 * image that closes the screen. One button reads the two checkboxes and runs the call-log
 * deletion, then the SMS deletion, within the same click.
 */
package com.main.evbedor;

import android.app.ActionBar;
import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CallLog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Clears the call log, the SMS inbox or both, as the checkboxes say.
 */
public class Junkcleaner extends Activity{
	CheckBox callcheck, smacheck;
	Button clearlogs;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.junklogs);

		ActionBar mActionBar = getActionBar();
        mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setDisplayShowTitleEnabled(false);
		LayoutInflater mInflater = LayoutInflater.from(this);
		View mCustomView = mInflater.inflate(R.layout.termsand_conditions, null);
		
		TextView mTitleTextView = (TextView) mCustomView.findViewById(R.id.title_text);
		ImageView iv = (ImageView) mCustomView.findViewById(R.id.imageView1);
		
		mTitleTextView.setText("Junk Cleaner");
		
		iv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				finish();
			}
		});

		mActionBar.setCustomView(mCustomView);
		mActionBar.setDisplayShowCustomEnabled(true);
		
		callcheck = (CheckBox) findViewById(R.id.calllogscheck);
		smacheck = (CheckBox) findViewById(R.id.smalogscheck);
		clearlogs = (Button) findViewById(R.id.clearall);
		
		
		clearlogs.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(callcheck.isChecked())
				{
					// Passing null as the selection and arguments deletes every row the call-log
					// provider exposes.
					getApplicationContext().getContentResolver().delete(CallLog.Calls.CONTENT_URI, null, null);
                  Toast.makeText(getApplicationContext(), "cleared successfully.", Toast.LENGTH_SHORT).show();
                  // Finishes only after a deletion; with both boxes unchecked the click does nothing.
                  finish();
				}
				// This still runs after the finish above, because finish does not stop the rest of
				// the click handler.
				if(smacheck.isChecked())
					clearsms();
				
			}
		});
	}
	
	public void clearsms(){
	    Uri inboxUri = Uri.parse("content://sms/inbox");
	    Cursor c= getApplicationContext().getContentResolver().query(inboxUri, null, null, null, null);
	    while (c.moveToNext())
	    {
	        try {
	            String pid = c.getString(0); 
	            String uri = "content://sms/" + pid;
	            getApplicationContext().getContentResolver().delete(Uri.parse(uri),
	                    null, null);
	        } 
	        catch (Exception e) {
	        	
	        }

	    }
	    Toast.makeText(getApplicationContext(), "cleared sms successfully.", Toast.LENGTH_SHORT).show();
	    finish();
	}
}
