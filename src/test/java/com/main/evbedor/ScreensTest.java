/*
 * Walks the app's screens under Robolectric: the first-launch intro with its terms box, later
 * launches through the splash screen or an uninstall prompt, the plain screens' titles, the home
 * menu and buttons, the cache cleaner and the junk cleaner. Started activities are not run, so
 * next() pops the next recorded start, checks its class and returns the intent. A test builds the
 * target itself when it needs it. Launch state carries over between intro screens within one test,
 * so the order of the setupActivity calls is what several tests check.
 */
package com.main.evbedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.CallLog;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evbedor.clearcache.activity.CleanerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	/**
	 * getNextStartedActivity removes the start it returns, so successive calls check successive
	 * starts in order.
	 */
	private static Intent next(Activity from, Class<?> expected) {
		Intent started = shadowOf(from).getNextStartedActivity();
		assertNotNull(started);
		assertEquals(expected, shadowOf(started).getIntentClass());
		return started;
	}

	/**
	 * Titles live in the action bar's custom view, not in the activity's own layout.
	 */
	private static String title(Activity screen) {
		return ((TextView) screen.getActionBar().getCustomView().findViewById(R.id.title_text))
				.getText().toString();
	}

	/** Ticks the terms box and taps Start, which opens the home screen. */
	private static void accept(IntroductionScreen intro) {
		((CheckBox) intro.findViewById(R.id.checkBox1)).performClick();
		intro.findViewById(R.id.Start).performClick();
		next(intro, MainActivity.class);
	}

	@Test
	public void newUserTicksTermsAndStartsHomeWithMemoryTotals() {
		IntroductionScreen intro = Robolectric.setupActivity(IntroductionScreen.class);
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		// 4 GiB total and 1 GiB free means 3 GiB used, three quarters of the total.
		memory.totalMem = 4L << 30;
		memory.availMem = 1L << 30;
		// Set on the intro's ActivityManager before home opens; the home screen's figures below
		// read it.
		shadowOf((ActivityManager) intro.getSystemService(Context.ACTIVITY_SERVICE))
				.setMemoryInfo(memory);
		Button start = (Button) intro.findViewById(R.id.Start);
		// Start stays disabled until the terms box is ticked.
		assertFalse(start.isEnabled());
		// Tapping this text opens the terms page without ticking anything.
		intro.findViewById(R.id.textView1).performClick();
		next(intro, TermsPage.class);
		((CheckBox) intro.findViewById(R.id.checkBox1)).performClick();
		assertTrue(start.isEnabled());
		start.performClick();
		next(intro, MainActivity.class);
		assertTrue(intro.isFinishing());

		MainActivity home = Host.home();
		// No processes are registered in this test, so the running-apps list is empty.
		assertEquals(0, ((ListView) home.findViewById(R.id.lst_softlist_hardware)).getCount());
		assertTrue(((TextView) home.findViewById(R.id.tot_memoryuse_hardware)).getText()
				.toString().startsWith("Used memory: "));
		assertTrue(((TextView) home.findViewById(R.id.free_memoryuse_hardware)).getText()
				.toString().startsWith("Free memory: "));
		ProgressBar used = (ProgressBar) home.findViewById(R.id.pgb_memoryused_percent_hardware);
		assertTrue(used.getMax() > 0);
		// Cross-multiplied so progress must be exactly three quarters of max: with max 100,
		// progress 75.
		assertEquals(3 * used.getMax(), 4 * used.getProgress());
	}

	@Test
	public void launchClosedBeforeStartAsksAgainAndLaterOnesGoThroughSplashToHome() {
		// Closed without accepting, so the next launch must ask again instead of finishing.
		Robolectric.setupActivity(IntroductionScreen.class);
		IntroductionScreen again = Robolectric.setupActivity(IntroductionScreen.class);
		assertFalse(again.isFinishing());
		accept(again);
		// After accepting, a launch goes straight to the splash screen.
		IntroductionScreen later = Robolectric.setupActivity(IntroductionScreen.class);
		next(later, SpalshScreen.class);
		SpalshScreen splash = Robolectric.setupActivity(SpalshScreen.class);
		// Two seconds of clock let the splash screen's delayed start of home run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		next(splash, MainActivity.class);
		assertTrue(splash.isFinishing());
	}

	@Test
	public void laterLaunchWithFreeVersionInstalledKeepsItsUninstallPrompt() {
		// Only the package name is installed; its presence is what makes later launches show the
		// prompt.
		PackageInfo free = new PackageInfo();
		free.packageName = "com.main.smo";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(free);
		accept(Robolectric.setupActivity(IntroductionScreen.class));
		IntroductionScreen later = Robolectric.setupActivity(IntroductionScreen.class);
		assertFalse(later.isFinishing());
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(prompt.isShowing());
		// The negative button leads to a started activity whose data is that package's package:
		// URI.
		prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Uri.parse("package:com.main.smo"),
				shadowOf(later).getNextStartedActivity().getData());
	}

	@Test
	public void termsAndFirstCommitScreensShowTheirViews() {
		TermsPage terms = Robolectric.setupActivity(TermsPage.class);
		assertEquals("Terms and conditions", title(terms));
		// imageView1 in the action bar closes the terms page.
		terms.getActionBar().getCustomView().findViewById(R.id.imageView1).performClick();
		assertTrue(terms.isFinishing());
		assertEquals("FAQ", title(Robolectric.setupActivity(Faqpage.class)));
		Junkcleaner junk = Robolectric.setupActivity(Junkcleaner.class);
		assertEquals("Junk Cleaner", title(junk));
		assertNotNull(junk.findViewById(R.id.clearall));
		Exclude exclude = Robolectric.setupActivity(Exclude.class);
		assertEquals("App Details", title(exclude));
		assertNotNull(exclude.findViewById(R.id.uninstall));
	}

	@Test
	public void menuOpensEachScreen() {
		MainActivity home = Host.home();
		shadowOf(home).clickMenuItem(MainActivity.MENU_FAQ);
		next(home, Faqpage.class);
		shadowOf(home).clickMenuItem(MainActivity.MENU_JUNK);
		next(home, Junkcleaner.class);
		shadowOf(home).clickMenuItem(MainActivity.MENU_EXCLUDE);
		next(home, Exclude.class);
		shadowOf(home).clickMenuItem(MainActivity.MENU_FILTER);
		shadowOf(Looper.getMainLooper()).idle();
		// The filter is a fragment tagged "log_filter", committed only after the looper idles.
		assertNotNull(home.getSupportFragmentManager().findFragmentByTag("log_filter"));
	}

	@Test
	public void appsButtonWithNoAppListedOpensAnEmptyExclude() {
		MainActivity home = Host.home();
		// With no app listed, the apps button still opens Exclude, here with zero rows.
		home.findViewById(R.id.apps).performClick();
		Intent opened = next(home, Exclude.class);
		Exclude exclude = Robolectric.buildActivity(Exclude.class, opened).setup().get();
		assertEquals(0, ((ListView) exclude.findViewById(R.id.exclude_list)).getCount());
	}

	@Test
	public void storageButtonOnApi22OpensCleanerThatFreesCacheFiles() throws IOException {
		// With the reported API level at 22, the storage button opens CleanerActivity.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
		MainActivity home = Host.home();
		home.findViewById(R.id.smopti).performClick();
		next(home, CleanerActivity.class);
		CleanerActivity cleaner = Robolectric.setupActivity(CleanerActivity.class);
		// A 4096-byte file inside a subdirectory of the cache checks that cleaning reaches nested
		// files.
		File dir = new File(cleaner.getCacheDir(), "thumbs");
		dir.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(dir, "a.bin"));
		out.write(new byte[4096]);
		out.close();
		cleaner.findViewById(R.id.clean_button).performClick();
		// Zero entries means the thumbs directory went too, not only its file.
		assertEquals(0, cleaner.getCacheDir().listFiles().length);
		// 4096 bytes read as 4.10 kB, which fits 4096 / 1000 rounded to two places.
		assertEquals("Freed 4.10 kB",
				((TextView) cleaner.findViewById(R.id.cleaned_text)).getText().toString());
	}

	@Test
	public void junkCleanerWithBothBoxesClearsCallLogAndSmsInbox() {
		Junkcleaner junk = Robolectric.setupActivity(Junkcleaner.class);
		ContentResolver resolver = junk.getContentResolver();
		RoboCursor inbox = new RoboCursor();
		inbox.setColumnNames(Arrays.asList("_id", "body"));
		inbox.setResults(new Object[][] { { "7", "hello" } });
		shadowOf(resolver).setCursor(Uri.parse("content://sms/inbox"), inbox);
		((CheckBox) junk.findViewById(R.id.calllogscheck)).setChecked(true);
		((CheckBox) junk.findViewById(R.id.smalogscheck)).setChecked(true);
		junk.findViewById(R.id.clearall).performClick();
		// The call log is cleared through its whole content URI, while SMS rows are deleted by
		// their row id.
		assertTrue(shadowOf(resolver).getDeletedUris().contains(CallLog.Calls.CONTENT_URI));
		assertTrue(shadowOf(resolver).getDeletedUris().contains(Uri.parse("content://sms/7")));
	}
}
