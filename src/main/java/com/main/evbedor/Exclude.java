/*
 * Shows the details of one package named by the intent extras "appName", "FullName" and "date",
 * and lets the user either uninstall it or add it to an exclusion set kept in the "Excludelist"
 * preferences under the key "myStrings". Below the details, a list shows every excluded package,
 * and each row's button offers to take that package out of the set. Both the set and the list are
 * read once in onCreate: myStrings is a changeable copy of the stored set, and listArray is a
 * snapshot of it that the inner adapter reads directly. Each action that changes something sets
 * BatteryFragment.exclude_flag to true and then finishes. Excluding relaunches this screen with
 * the same intent, so the new instance rereads the stored set.
 */
package com.main.evbedor;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

@SuppressLint("InflateParams") public class Exclude extends Activity {
	ImageView app_icon;
	TextView app_name, lastupdated_date;
	protected SpeedupListAdapter mLstAdapter;
	String package_name,package_lable;
	Button exclude, uninstall;
	String data, apptitle_name,date;
	protected PackageManager mPackageMgr;
	Drawable icon;
	ListView exclude_list;
	SpeedupHolder holder;
	SharedPreferences settings;
	SharedPreferences.Editor editor;
	/**
	 * Changeable copy of the stored set. Both dialogs add to or remove from it, then write the
	 * whole set back through editor.
	 */
	Set<String> myStrings;
	/**
	 * Snapshot of myStrings taken once in onCreate, in HashSet iteration order. Adapter positions
	 * and dialogBoxInclude's pos index into it, and later changes to myStrings are not copied into
	 * it.
	 */
	ArrayList<String> listArray;
	int package_flag;
	/**
	 * Stays null when the lookup in onCreate throws NameNotFoundException. The exclude button
	 * reads it at click time to refuse packages that are not installed.
	 */
	PackageInfo pkgInfo = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exclude);
		
		ActionBar mActionBar = getActionBar();
        mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setDisplayShowTitleEnabled(false);
		LayoutInflater mInflater = LayoutInflater.from(this);
		View mCustomView = mInflater.inflate(R.layout.termsand_conditions, null);
		
		TextView mTitleTextView = (TextView) mCustomView.findViewById(R.id.title_text);
		ImageView iv = (ImageView) mCustomView.findViewById(R.id.imageView1);
		
		mTitleTextView.setText("App Details");
		
		iv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				finish();
			}
			});
		mActionBar.setCustomView(mCustomView);
		mActionBar.setDisplayShowCustomEnabled(true);
		
		app_icon =(ImageView) findViewById(R.id.icon_app_hardware);
		
		app_name = (TextView) findViewById(R.id.txt_appname_hardware);

		lastupdated_date = (TextView) findViewById(R.id.txt_details_hardware);

		uninstall = (Button) findViewById(R.id.uninstall);
		exclude = (Button) findViewById(R.id.exclude);
		exclude_list = (ListView) findViewById(R.id.exclude_list);
		
		settings = getSharedPreferences("Excludelist", Context.MODE_PRIVATE);
		// One editor is taken here and reused by both dialogs for their commits.
		editor = settings.edit();

		 // a copy, since the set returned by getStringSet must not be modified
		 myStrings=new HashSet<String>(settings.getStringSet("myStrings", new HashSet<String>()));
		
		// This must run before initAdapters, because getCount reads listArray as soon as the
		// adapter is attached.
		listArray = new ArrayList<String>(myStrings);
		// The adapter has to exist before the notifyDataSetChanged calls below and in onResume and
		// onPause, and exclude_list must already be found.
		initAdapters();

		Bundle extras = getIntent().getExtras();
		// Without extras, package_name, package_lable and date stay null.
		if (extras != null) {
			package_name = extras.getString("appName");
			package_lable = extras.getString("FullName");
			date = extras.getString("date");
		}
		uninstall.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The first branch needs the detail label to equal that app title, ignoring case,
				// and the exclusion list to be empty. Otherwise a package in the snapshot is
				// refused, and any other package gets the system uninstall screen with request
				// code 2, which onActivityResult handles.
				if (lastupdated_date.getText().toString().equalsIgnoreCase("Smoptimizer Pro") && listArray.isEmpty()) {
					Toast.makeText(getApplicationContext(),
							"There are no Apps to Uninstall", Toast.LENGTH_SHORT)
							.show();
				} else if (!listArray.contains(package_name)) {
				
					Uri packageURI = Uri.parse("package:" + package_name);

					Intent uninstallIntent = new Intent(Intent.ACTION_DELETE,
							packageURI);
					startActivityForResult(uninstallIntent, 2);
				} 
				else {
					
					Toast.makeText(getApplicationContext(),
							"Excluded applications can't be uninstalled.",
							Toast.LENGTH_LONG).show();
				}
			}

		});

		exclude.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// The checks run in order: empty-list case, then already excluded (checked against
				// the onCreate snapshot), then package not installed. Only when all three pass is
				// the confirmation dialog shown.
				if (lastupdated_date.getText().toString().equalsIgnoreCase("Smoptimizer pro")
						&& listArray.isEmpty()) {
					Toast.makeText(getApplicationContext(),
							"There are no Apps to Exclude", Toast.LENGTH_SHORT)
							.show();
				} else if (listArray.contains(package_name)) {
					Toast.makeText(getApplicationContext(),
							"App Already Excluded", Toast.LENGTH_SHORT).show();

				} 
				else if(pkgInfo==null){
					Toast.makeText(getApplicationContext(),
							"No App Available", Toast.LENGTH_SHORT).show();
					
				} 
				
				else {
					dialogBoxExclude();

				}

			}

		});
		app_name.setText(package_lable);
		mPackageMgr = getApplicationContext().getPackageManager();
			
		
		// The listeners above only run after onCreate returns, so they always see the pkgInfo that
		// this lookup leaves behind.
		try {
			pkgInfo = mPackageMgr.getPackageInfo(package_name, PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e1) {
			pkgInfo = null;
			e1.printStackTrace();
		}
		
		// SimpleDateFormat uses the default locale and time zone. lastUpdateTime is in epoch
		// milliseconds, so it shows as day/month/four-digit year.
		DateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
		if(pkgInfo!=null)
   	 {
			mLstAdapter.notifyDataSetChanged();
   		 String dateup = formatter.format(pkgInfo.lastUpdateTime);
   		lastupdated_date.setText("Last updated date : " +dateup );
   		try {
   			
   			// A second lookup for the icon. If it fails, the layout's own icon stays in place
   			// while the date text is kept.
   			icon = getPackageManager().getApplicationIcon(package_name);
   			app_icon.setImageDrawable(icon);
   	
   		} catch (PackageManager.NameNotFoundException e) {
   			e.printStackTrace();
   		}
   	 }
   	 else
   	 {
   		mLstAdapter.notifyDataSetChanged();
   		 Toast.makeText(getApplicationContext(), "Application Not Available", Toast.LENGTH_LONG).show();
   	 }
		

	}
	
	private void initAdapters()
	{
		mLstAdapter = new SpeedupListAdapter(getApplicationContext());
		
		exclude_list.setAdapter(mLstAdapter);
	}
	
	
	/**
	 * Confirms and records an exclusion. The dialog is not cancelable, so only Yes or No closes
	 * it. Yes commits synchronously and then calls finish followed by startActivity(getIntent()),
	 * which makes a fresh instance with the same extras that reads the updated set.
	 */
	public void dialogBoxExclude()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Application will be excluded from home page")
				.setCancelable(false)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						BatteryFragment.exclude_flag=true;
						myStrings.add(package_name);
						editor.putStringSet("myStrings", myStrings);
						editor.commit();
						finish();
						startActivity(getIntent());  //for Refreshing this activity.
					}
				})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}
	/**
	 * Confirms taking the package at listArray position pos out of the set. Yes removes that name
	 * from myStrings, commits, and finishes this screen instead of relaunching it.
	 */
	public void dialogBoxInclude(final int pos)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Application will be removed from excluded list")
				.setCancelable(false)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						BatteryFragment.exclude_flag=true;
						myStrings.remove(listArray.get(pos));
						editor.putStringSet("myStrings", myStrings);
						editor.commit();
						finish();
						mLstAdapter.notifyDataSetChanged();
					}
				})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}
	 /**
	  * Request code 2 comes only from the uninstall button. The screen finishes whatever
	  * resultCode comes back, so cancelling the system uninstall also closes it.
	  */
	 @Override
	    protected void onActivityResult(final int requestCode, final int resultCode,
	                                    final Intent data) {

	        super.onActivityResult(requestCode, resultCode, data);
	        switch (requestCode) {
	            case 2:
	            	BatteryFragment.exclude_flag=true;
	                finish();
	                break;
	        }

	    }
	 
	 @Override
		protected void onResume() {
		 
			 mLstAdapter.notifyDataSetChanged();
			 super.onResume();
		 
			 
		}
	 
	 
	 @Override
		protected void onPause() {
		 
			 mLstAdapter.notifyDataSetChanged();
			 super.onPause();
		 
		 }

	 
	 // this is the class for the adapters
	 
		class SpeedupHolder {
			TextView label;
			TextView details;
			ImageView icon;
			Button view_details;
		}
		
		
		
		/**
		 * Rows come from listArray; a package that is no longer installed shows its package name
		 * and no icon.
		 */
		public class SpeedupListAdapter extends BaseAdapter {
			protected Context mContext;
			String dateins;

			public SpeedupListAdapter(Context context) {
				mContext = context;

			}

			public int getCount() {
				// With a null list the adapter shows no rows.
				return (listArray == null ? 0 : listArray.size());
			}

			public Object getItem(int position) {
				return listArray.get(position);
			}

			public long getItemId(int position) {
				// The row id comes from the package name's hash code.
				return listArray.get(position).hashCode();
			}

			public View getView(final int position, View convertView, ViewGroup parent) 
			{
                View view = convertView;
                // A null convertView means a new row must be inflated. Otherwise the holder stored
                // in the tag is reused.
                if (view== null)
                {
		               // holder, data, icon and apptitle_name are fields of the activity, so each
		               // getView call overwrites them. They describe only the row currently being
		               // bound.
		               holder = new SpeedupHolder();
		                view = getLayoutInflater().inflate(R.layout.list_item_exclude, null);
		                holder.icon = (ImageView) view.findViewById(R.id.icon_app_hardware);
		                holder.label = (TextView) view.findViewById(R.id.txt_appname_hardware);
		                holder.details = (TextView) view.findViewById(R.id.txt_details_hardware);
		                holder.view_details = (Button) view.findViewById(R.id.low_button_bg_normal);
		                view.setTag(holder);
                }
                else {
                	holder = (SpeedupHolder) view.getTag();
                }
				data = listArray.get(position);
				try {

					icon = getPackageManager().getApplicationIcon(
							data);

					PackageManager packageManager = getApplicationContext().getPackageManager();
					ApplicationInfo applicationInformation = packageManager
							.getApplicationInfo(data,
									PackageManager.GET_META_DATA);
					final CharSequence applicationTitle = packageManager
							.getApplicationLabel(applicationInformation);
					apptitle_name = (String) applicationTitle;
					holder.label.setText(apptitle_name);
					holder.icon.setImageDrawable(icon);
					
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
					holder.label.setText(data);
					holder.icon.setImageDrawable(null);
				}
				
				// The listener is set again on every bind so that a recycled row opens the dialog
				// for its current position.
				holder.view_details.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						dialogBoxInclude(position);
						
						

					}

				});

				return view;

			}
		}
}
