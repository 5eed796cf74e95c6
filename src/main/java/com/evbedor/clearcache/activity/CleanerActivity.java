package com.evbedor.clearcache.activity;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.View;
import android.widget.TextView;

import com.main.evbedor.R;

import java.io.File;
import java.lang.reflect.Method;

/**
 * The in-app storage cleaner: asks the system to free app caches (PackageManager's hidden
 * freeStorageAndNotify, where the release has it and allows it), empties this app's own cache
 * directory and shows how much of it was freed.
 */
public class CleanerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cleaner);
		final TextView cleaned = (TextView) findViewById(R.id.cleaned_text);
		findViewById(R.id.clean_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				freeSystemCaches();
				long freed = delete(getCacheDir(), false);
				cleaned.setText("Freed " + Formatter.formatFileSize(CleanerActivity.this, freed));
			}
		});
	}

	private void freeSystemCaches() {
		PackageManager pm = getPackageManager();
		try {
			for (Method m : pm.getClass().getMethods()) {
				if (m.getName().equals("freeStorageAndNotify")
						&& m.getParameterTypes().length == 2
						&& m.getParameterTypes()[0] == long.class) {
					m.invoke(pm, Long.MAX_VALUE, null);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Deletes what dir holds (and dir itself unless it is the root); returns the bytes freed. */
	private static long delete(File dir, boolean self) {
		long freed = 0;
		File[] children = dir.listFiles();
		if (children != null)
			for (File child : children)
				freed += child.isDirectory() ? delete(child, true) : deleteFile(child);
		if (self)
			dir.delete();
		return freed;
	}

	private static long deleteFile(File file) {
		long length = file.length();
		return file.delete() ? length : 0;
	}
}
