package com.main.evbedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	private static Class<?> next(Activity from) {
		Intent started = shadowOf(from).getNextStartedActivity();
		assertNotNull(started);
		return shadowOf(started).getIntentClass();
	}

	@Test
	public void newUserTicksTermsAndStartsHome() {
		IntroductionScreen intro = Robolectric.setupActivity(IntroductionScreen.class);
		Button start = (Button) intro.findViewById(R.id.Start);
		assertFalse(start.isEnabled());
		intro.findViewById(R.id.textView1).performClick();
		assertEquals(TermsPage.class, next(intro));
		((CheckBox) intro.findViewById(R.id.checkBox1)).performClick();
		assertTrue(start.isEnabled());
		start.performClick();
		assertEquals(MainActivity.class, next(intro));
		assertTrue(intro.isFinishing());

		MainActivity home = Host.home();
		TextView total = (TextView) home.findViewById(R.id.tot_memoryuse_hardware);
		assertTrue(total.getText().toString().startsWith("Used memory: "));
	}
}
