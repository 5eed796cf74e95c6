package com.main.evbedor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

/**
 * The start on later runs: shows the app's name briefly, then opens MainActivity.
 */
public class SpalshScreen extends Activity {
	private static final long SHOW_MILLIS = 1500;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				startActivity(new Intent(SpalshScreen.this, MainActivity.class));
				finish();
			}
		}, SHOW_MILLIS);
	}
}
