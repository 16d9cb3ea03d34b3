/*
 * Opens every activity declared in the app's manifest with its own launch intent, after clearing
 * static library state and seeding the preferences with a saved place and a catch-up list.
 * Problems are gathered into one list instead of stopping at the first. A screen that throws
 * during setup is recorded and skipped. For a screen that opens, every instance View field still
 * null afterwards is recorded as class and field name.
 */
package net.jalrodex.qiblasalat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.View;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	/**
	 * Fields left out of the null check, because these screens fill them later.
	 */
	private static final java.util.Set<String> LOOKED_UP_LATER = java.util.Set.of("resultView", "photoView");

	/** Every activity of the manifest opens from its intent, and every view field it looked up is there. */
	@Test
	public void everyRegisteredScreenOpens() throws Exception {
		TestDevice.forgetLibraryState();
		android.app.Application app = RuntimeEnvironment.getApplication();
		ActivityInfo[] activities = app.getPackageManager()
				.getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
		// A lower bound, so an empty or short manifest lookup fails instead of letting the loop
		// pass with nothing checked.
		assertTrue(activities.length >= 18);
		java.util.List<String> missing = new java.util.ArrayList<>();
		for (ActivityInfo info : activities) {
			// a place saved as the locate button saves it, and the catch-up counts that open PrayerCatchupView
			app.getSharedPreferences("MyPrefs", 0).edit().clear().putString("latT", "21.4225").putString("lngT", "39.8262")
					.putString("uplace", "Mecca").putString("remaining", "[1,2,3,4,5]").commit();
			Class<? extends Activity> screen = Class.forName(info.name).asSubclass(Activity.class);
			Activity activity;
			try {
				// setup() drives create, start, post-create and resume, so view lookups made in
				// any of these have run before the fields are read.
				activity = Robolectric.buildActivity(screen, new Intent(app, screen)).setup().get();
			} catch (Throwable e) {
				e.printStackTrace();
				missing.add(screen.getSimpleName() + " crashed: " + e);
				continue;
			}
			for (Field field : screen.getDeclaredFields()) {
				// these two are looked up only after a calculation or a download
				if (View.class.isAssignableFrom(field.getType()) && !LOOKED_UP_LATER.contains(field.getName()) && !java.lang.reflect.Modifier.isStatic(field.getModifiers())) {
					field.setAccessible(true);
					if (field.get(activity) == null)
						missing.add(screen.getSimpleName() + "." + field.getName());
				}
			}
		}
		// Comparing the joined list with an empty string makes the failure message show every
		// crash and null field at once.
		assertEquals("", String.join("\n", missing));
	}
}
