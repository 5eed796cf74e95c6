/*
 * Shows the terms layout and replaces the action bar's icon and title with a custom view. That
 * view is titled with the terms link text, and its image closes the screen when tapped.
 */
package com.main.evbedor;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The terms text, under the shared custom action bar whose image closes the activity.
 */
public class TermsPage extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.terms_page);

		ActionBar mActionBar = getActionBar();
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setDisplayShowTitleEnabled(false);
		// Inflated without a parent, since the action bar takes the view.
		View mCustomView = LayoutInflater.from(this).inflate(R.layout.termsand_conditions, null);
		((TextView) mCustomView.findViewById(R.id.title_text)).setText(R.string.terms_link);
		ImageView iv = (ImageView) mCustomView.findViewById(R.id.imageView1);
		iv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		mActionBar.setCustomView(mCustomView);
		// The custom view set above stays hidden until custom display is enabled.
		mActionBar.setDisplayShowCustomEnabled(true);
	}
}
