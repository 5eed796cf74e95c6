/*
 * Shows the static FAQ layout under a custom action bar. The bar is inflated from the
 * termsand_conditions layout, its title is set to "FAQ", and its image finishes the activity.
 * Hiding the home icon and the default title leaves only the custom view visible.
 */
package com.main.evbedor;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class Faqpage extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.faq_page);

		ActionBar mActionBar = getActionBar();
        mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setDisplayShowTitleEnabled(false);
		LayoutInflater mInflater = LayoutInflater.from(this);
		View mCustomView = mInflater.inflate(R.layout.termsand_conditions, null);
		
		TextView mTitleTextView = (TextView) mCustomView.findViewById(R.id.title_text);
		ImageView iv = (ImageView) mCustomView.findViewById(R.id.imageView1);
		
		mTitleTextView.setText("FAQ");
		
		iv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				finish();
			}
			});
		mActionBar.setCustomView(mCustomView);
		mActionBar.setDisplayShowCustomEnabled(true);

	}

}
