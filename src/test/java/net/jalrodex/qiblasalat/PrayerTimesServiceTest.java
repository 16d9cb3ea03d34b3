/*
 * Runs the PrayerTimes work service directly under Robolectric and checks what each request intent
 * leaves behind: shared preferences, the PRAY_CHANGED broadcast, widget text and AdhanAlarm
 * alarms. Every request goes through run, which creates a new service and calls onHandleWork on
 * the test thread, so all work has finished when it returns. The Jobs and Geo shadows from
 * TestDevice take over job scheduling and geocoding; Geo answers from its queued results, or fails
 * when its flag is set. setUp clears that static shadow state and pins the time zone and locale,
 * and tearDown restores the zone and locale so later tests are unaffected.
 */
package net.jalrodex.qiblasalat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import net.jalrodex.qiblasalat.TestDevice.Geo;
import net.jalrodex.qiblasalat.TestDevice.Jobs;
import xml.QiblaWidget;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Jobs.class, Geo.class})
public class PrayerTimesServiceTest {
	// Action of the broadcast the service sends after computing; lastBroadcast picks broadcasts
	// out by it.
	static final String CHANGED = "net.jalrodex.qiblasalat.PRAY_CHANGED";
	Application app;
	SharedPreferences prefs;
	TimeZone zone;
	Locale locale;

	@Before
	public void setUp() throws Exception {
		TestDevice.forgetLibraryState();
		// The defaults are JVM-wide, so they are saved here and put back in tearDown.
		zone = TimeZone.getDefault();
		locale = Locale.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("Africa/Tunis")); // UTC+1, no DST
		// A fixed locale keeps the formatted times and numbers the same on any host.
		Locale.setDefault(Locale.US);
		app = RuntimeEnvironment.getApplication();
		// The preferences file the service both reads its options from and writes its results to.
		prefs = app.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
		// The shadows keep static state, which would otherwise carry over from the previous test.
		Jobs.work.clear();
		Geo.found.clear();
		Geo.fail = false;
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(zone);
		Locale.setDefault(locale);
	}

	// A new service for each request, run synchronously on the test thread.
	static void run(Intent work) {
		Robolectric.buildService(PrayerTimes.class).create().get().onHandleWork(work);
	}

	// Minutes after midnight in the default zone: 13:05 gives 13 * 60 + 5 = 785, which is
	// comparable with a decimal-hour time times 60.
	static int minuteOfDay(long millis) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(millis);
		return c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
	}

	// Broadcasts pile up across every run in a test, so the whole list is scanned and the latest
	// PRAY_CHANGED is kept; the result is null if none was sent.
	static Intent lastBroadcast(Application app) {
		Intent last = null;
		for (Intent i : shadowOf(app).getBroadcastIntents())
			if (CHANGED.equals(i.getAction()))
				last = i;
		return last;
	}

	/** A position is computed, saved, broadcast, put on every widget and its enabled alarms set. */
	@Test
	public void positionIsComputedSavedBroadcastShownOnWidgetsAndAlarmed() {
		// options as the settings screen saves them: the qiyam tune is an int
		prefs.edit().putBoolean("BeforeAdhan", true).putInt("tuneQiyam", 30).putInt("tuneFa", 0)
				.putBoolean("DhuhrRing", true).commit();
		AppWidgetManager widgets = AppWidgetManager.getInstance(app);
		// Two widgets, so the check below proves that every widget gets the times, not just one.
		int[] ids = shadowOf(widgets).createWidgets(QiblaWidget.class, R.layout.qibla_widget, 2);

		run(new Intent("location_position").putExtra("latitude", 36.8065).putExtra("longitude", 10.1815)
				.putExtra("uplace", "Tunis"));

		assertEquals("Tunis", prefs.getString("uplace", null));
		assertEquals("36.8065", prefs.getString("lat", null));
		assertEquals("10.1815", prefs.getString("lngT", null));
		// The zone's offset in hours, taken from the pinned UTC+1 zone because no manual zone is
		// set.
		assertEquals("1.0", prefs.getString("tmz_t", null));
		// Times are stored as decimal hours, so 12.5 means 12:30.
		float fajr = prefs.getFloat("fajrD", 0), dhuhr = prefs.getFloat("dhuhrD", 0), asr = prefs.getFloat("asrD", 0),
				maghrib = prefs.getFloat("maghribD", 0), isha = prefs.getFloat("ishaD", 0);
		// Tunis, UTC+1: dhuhr is 12:11-12:42 over the year (with the 5 minute tune), times in order
		assertTrue(dhuhr > 12.1 && dhuhr < 12.8);
		assertTrue(3 < fajr && fajr < dhuhr && dhuhr < asr && asr < maghrib && maghrib < isha && isha < 23);
		assertEquals(120.83, prefs.getFloat("cap", 0), 0.05); // rhumb-line bearing to Mecca
		// A default of 99 makes a missing value fail the range check below.
		float dec = prefs.getFloat("decs", 99);
		assertTrue(dec > 0 && dec < 6);
		// The magnetic bearing is the true bearing less the declination: a declination of 2.5
		// gives about 118.33.
		assertEquals(120.83 - dec, prefs.getFloat("capms", 0), 0.05);
		String fajrText = prefs.getString("fajrT", "");
		// Fajr text is in 24-hour form with a leading zero, such as 04:37.
		assertTrue(fajrText.matches("0\\d:\\d\\d"));

		Intent sent = lastBroadcast(app);
		assertEquals(app.getPackageName(), sent.getPackage()); // the position stays inside the app
		assertEquals("Tunis", sent.getStringExtra("uplace"));
		assertEquals(fajrText, sent.getStringExtra("fajrT"));
		assertEquals(prefs.getString("lastThirdNidhtT", null), sent.getStringExtra("lastThirdNidhtT"));
		for (int id : ids) {
			assertEquals(fajrText, ((TextView) shadowOf(widgets).getViewFor(id).findViewById(R.id.fajr)).getText().toString());
			assertEquals(prefs.getString("ishaT", ""),
					((TextView) shadowOf(widgets).getViewFor(id).findViewById(R.id.isha)).getText().toString());
		}

		// only the before-fajr and dhuhr options are on: two AdhanAlarm alarms remain
		List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms();
		// Both alarms must target AdhanAlarm; all other prayer options are off, so no third alarm
		// appears.
		assertEquals(2, alarms.size());
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms) {
			Intent fired = shadowOf(alarm.operation).getSavedIntent();
			assertEquals(AdhanAlarm.class.getName(), fired.getComponent().getClassName());
			// actions that AdhanAlarm gives a label
			assertTrue(fired.getAction(), java.util.Arrays.asList("adhan_dhuhr", "adhan_qiyam").contains(fired.getAction()));
			// A minute of slack, so an alarm set for the current minute is not counted as past.
			assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis() - 60000);
			// The qiyam alarm is fajr less the 30-minute tune, wrapped into a day: a fajr of 0.4 h
			// is 24 min, and 24 - 30 + 1440 gives 1434, which is 23:54. The delta of 1 covers
			// truncation to whole minutes.
			int expected = "adhan_dhuhr".equals(fired.getAction()) ? (int) (dhuhr * 60)
					: ((int) (fajr * 60) - 30 + 1440) % 1440; // 30 min before dawn (fajr untuned)
			assertEquals(fired.getAction(), expected, minuteOfDay(alarm.getTriggerAtMs()), 1);
			// The dhuhr alarm asks for a sound and the qiyam alarm for the adhan, matching the
			// DhuhrRing and BeforeAdhan options.
			assertTrue(fired.getBooleanExtra("adhan_dhuhr".equals(fired.getAction()) ? "Sound" : "Adhan", false));
		}
	}

	/** The three ways to name a place, the isha angle by country, and the unset place. */
	@Test
	public void placeQueriesResolveAndUnsetPlaceComputesNothing() {
		// coordinates, reverse-geocoded; the isha angle stays as set
		Geo.answer("Avenue Habib Bourguiba, Tunis", "TN", 0, 0);
		// Two decimal numbers are read as coordinates and reverse-geocoded, so the place text
		// comes from the geocoder.
		run(new Intent("locations").putExtra("locationsP", "36.8065,10.1815"));
		assertEquals("Avenue Habib Bourguiba, Tunis", prefs.getString("uplace", null));
		assertEquals("10.1815", prefs.getString("lng", null));
		// A reverse lookup does not touch the isha angle.
		assertFalse(prefs.contains("ishaAngleF"));
		// coordinates with the geocoder offline: the place is the coordinate text
		Geo.fail = true;
		// A space also separates coordinates; with the lookup failing, the raw text becomes the
		// place.
		run(new Intent("locations").putExtra("locationsP", "36.8065 10.1815"));
		assertEquals("36.8065 10.1815", lastBroadcast(app).getStringExtra("uplace"));
		// a name with the geocoder offline, or one it does not find: the saved place stays
		run(new Intent("locations").putExtra("locationsP", "Paris"));
		Geo.fail = false;
		Geo.found.clear();
		run(new Intent("locations").putExtra("locationsP", "Nowhere"));
		assertEquals(List.of("36.8065", "10.1815"), List.of(prefs.getString("lat", null), prefs.getString("lng", null)));

		// a name: geocoded, isha angle 13 outside the 18-degree countries, 18 inside
		Geo.answer("Paris, France", "FR", 36.8065, 10.1815); // same spot, so only the angle differs
		run(new Intent("locations").putExtra("locationsP", "Paris"));
		// FR is outside the 18-degree countries, so the angle is set to 13.
		assertEquals(13f, prefs.getFloat("ishaAngleF", 0), 0);
		float isha13 = prefs.getFloat("ishaD", 0);
		Geo.answer("Tunis, Tunisia", "TN", 36.8065, 10.1815);
		run(new Intent("locations").putExtra("locationsP", "36,10")); // no decimals: a name, not coordinates
		assertEquals("Tunis, Tunisia", prefs.getString("uplace", null));
		assertEquals(18f, prefs.getFloat("ishaAngleF", 0), 0);
		// The steeper 18-degree angle puts isha more than a quarter hour, 0.25 h, later at the
		// same spot.
		assertTrue(prefs.getFloat("ishaD", 0) - isha13 > 0.25);
		// With AngleAuto off, the FR result below leaves the angle at the 18 set before, while the
		// coordinates are still updated.
		prefs.edit().putBoolean("AngleAuto", false).commit();
		Geo.answer("Paris, France", "FR", 48.8566, 2.3522);
		run(new Intent("locations").putExtra("locationsP", "Paris"));
		assertEquals(18f, prefs.getFloat("ishaAngleF", 0), 0);
		assertEquals("48.8566", prefs.getString("lat", null));

		// the saved place, asked again by update_prayer_service
		prefs.edit().putString("lat", "36.8065").putString("lng", "10.1815").putString("uplace", "Tunis").commit();
		run(new Intent("update_prayer_service"));
		assertEquals("36.8065", lastBroadcast(app).getStringExtra("latT"));
		assertEquals("Tunis", prefs.getString("uplace", null));

		// unset place: nothing computed, stored or broadcast
		prefs.edit().clear().commit();
		// The broadcast count before, so the check below proves that neither request sent
		// anything.
		int sent = shadowOf(app).getBroadcastIntents().size();
		run(new Intent("update_prayer_service"));
		// location_position without coordinate extras also computes nothing once the saved place
		// is cleared.
		run(new Intent("location_position"));
		assertEquals(sent, shadowOf(app).getBroadcastIntents().size());
		assertNull(prefs.getString("fajrT", null));
		assertTrue(shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms().isEmpty());
	}

	/** A fajr angle the sun never reaches that night (48 N in June at 19.5 degrees) falls back to half the night. */
	@Test
	public void fajrAngleNeverReachedFallsBackToHalfTheNight() {
		// The service is created only to call its computing methods directly.
		PrayerTimes service = Robolectric.buildService(PrayerTimes.class).create().get();
		Calendar june = new java.util.GregorianCalendar(2024, Calendar.JUNE, 21);
		// The array holds five zero tunes.
		double[] t = service.computePrayerTimes(june, 48, 2.35, 2, 13, 19.5, new double[5], false);
		// t[1] must equal t[2] less half the span timeDifference gives from t[5] to t[2]; the 1e-9
		// tolerance means the fallback is exact.
		assertEquals(t[2] - service.timeDifference(t[5], t[2]) / 2, t[1], 1e-9);
	}

	/** Tunes, Hanafi asr, 12-hour format and a manual time zone change the times. */
	@Test
	public void optionsShiftAndFormatTheTimes() {
		Intent tunis = new Intent("location_position").putExtra("latitude", 36.8065).putExtra("longitude", 10.1815);
		// A baseline with no dhuhr tune and 24-hour text.
		prefs.edit().putInt("tuneDh", 0).putBoolean("Format12", false).commit();
		run(tunis);
		float dhuhr = prefs.getFloat("dhuhrD", 0), asr = prefs.getFloat("asrD", 0);
		String asr24 = prefs.getString("asrT", "");
		// A 24-hour asr between 13:00 and 17:59.
		assertTrue(asr24.matches("1[3-7]:\\d\\d"));

		// Four options change at once: a 10-minute dhuhr tune, Hanafi asr, 12-hour text and a
		// manual zone of +3 in place of the automatic +1.
		prefs.edit().putInt("tuneDh", 10).putBoolean("AsrHanafi", true).putBoolean("Format12", true)
				.putBoolean("AutoTimeZone", false).putString("tmz_t", "3.0").commit();
		run(tunis);
		// The zone adds 3 - 1 = 2 hours and the tune 10 minutes, about 0.167 h, so a baseline of
		// 12.40 becomes about 14.57.
		assertEquals(dhuhr + 2 + 10 * 0.0167, prefs.getFloat("dhuhrD", 0), 0.01);
		// Besides the 2-hour zone shift, Hanafi asr must come at least 0.4 h, 24 minutes, later.
		assertTrue(prefs.getFloat("asrD", 0) - 2 - asr > 0.4); // Hanafi asr: shadow twice the length
		// Asr moved two hours later reads 03 to 09 in 12-hour form, with a leading zero.
		assertTrue(prefs.getString("asrT", "").matches("0[3-9]:\\d\\d"));
		assertEquals("3.0", lastBroadcast(app).getStringExtra("tmz_t"));
		// the night (maghrib to dawn) stays in 24-hour form
		assertTrue(prefs.getString("nightDurationT", "").matches("(0[7-9]|1[0-4]):\\d\\d"));
	}
}
