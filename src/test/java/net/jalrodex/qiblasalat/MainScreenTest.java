/*
 * End-to-end Robolectric tests of MainActivity and the components around it. Preferences in
 * "MyPrefs" are seeded, the activity is set up and the main looper idled, then view texts, saved
 * preferences, scheduled alarms, queued work, toasts and broadcasts are checked. The Geo shadow
 * answers lookups from its found list and records the last query in asked; the Jobs shadow records
 * queued work in work. Their static fields are reset before each test. The default zone and
 * locale, which tests change, are restored afterwards. The wall clock is real, so clockAt shifts
 * the default zone to make the local time read a chosen minute.
 */
package net.jalrodex.qiblasalat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.prayer.IslamDatabaseHelper;
import net.jalrodex.qiblasalat.TestDevice.Geo;
import net.jalrodex.qiblasalat.TestDevice.Jobs;
import xml.QiblaWidget;

/** The main screen as a user runs it. The clock is real: each test moves the default time zone to put "now" where it needs it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { Geo.class, Jobs.class })
public class MainScreenTest {

	// Captured when each test instance is built, before any test changes them.
	private final TimeZone zone = TimeZone.getDefault();
	private final Locale locale = Locale.getDefault();
	private Application app;
	private SharedPreferences prefs;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		prefs = app.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
		// Shadow state is static and outlives a test, so it is emptied each time: no addresses, no
		// failure, no recorded query and no queued work.
		Geo.found.clear();
		Geo.fail = false;
		Geo.asked = null;
		Jobs.work.clear();
		TestDevice.forgetLibraryState();
	}

	@After
	public void tearDown() throws Exception {
		TimeZone.setDefault(zone);
		Locale.setDefault(locale);
		TestDevice.forgetLibraryState();
	}

	/** Moves the default zone so that the local clock reads hh:mm now (seconds kept under 50), on the UTC date unless that needs over 18 h. */
	private static void clockAt(int minuteOfDay) throws InterruptedException {
		// Waits out the last 10 s of a minute, so the minute computed next does not roll over
		// before the test reads the clock.
		while (System.currentTimeMillis() % 60000 > 50000)
			Thread.sleep(200);
		// Minutes since UTC midnight, from 0 to 1439.
		int now = (int) (System.currentTimeMillis() / 60000 % 1440);
		int off = minuteOfDay - now;
		// Keeps the offset within ±18 h, the range GMT±hh:mm ids accept. For example, a target of
		// 22:30 (1350) at 02:00 UTC (120) gives 1230, which is over 1080, so it becomes -210:
		// GMT-03:30 on the previous UTC date.
		off += off > 1080 ? -1440 : off < -1080 ? 1440 : 0;
		// For example, 330 minutes formats as GMT+05:30.
		TimeZone.setDefault(TimeZone.getTimeZone(String.format(Locale.US, "GMT%s%02d:%02d", off < 0 ? "-" : "+", Math.abs(off) / 60, Math.abs(off) % 60)));
	}

	private void mecca() {
		// clear() runs first, so no setting from an earlier test or step leaks in. The zone is set
		// by hand to +3 rather than taken automatically.
		prefs.edit().clear().putString("latT", "21.4225").putString("lngT", "39.8262").putString("uplace", "Mecca")
				.putBoolean("AutoTimeZone", false).putString("tmz_t", "3").putBoolean("Format12", false).putInt("LaunchId", 1).commit();
	}

	private MainActivity open(Intent intent) {
		// setup() runs create, start, postCreate, resume and visible. Idling then runs work the
		// activity posted to the main thread.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		ShadowLooper.idleMainLooper();
		return main;
	}

	private MainActivity open() {
		return open(new Intent(app, MainActivity.class));
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String text(MainActivity main, int id) {
		return text(main.getWindow().getDecorView(), id);
	}

	private static int min(String hhmm) {
		String[] p = hhmm.split(":");
		// For example, "05:39" becomes 339.
		return Integer.parseInt(p[0]) * 60 + Integer.parseInt(p[1]);
	}

	/** The hh:mm at the end of the label is within 2 minutes of the expected minute of the day. */
	private static void assertClock(int expected, String label) {
		// The difference is wrapped into -720..719 so times on either side of midnight compare.
		// For example, expected 1439 against a label ending "00:01" gives floorMod(1 - 1439 + 720,
		// 1440) - 720 = 2, which is still accepted.
		assertEquals(label, 0, Math.floorMod(min(label.substring(label.length() - 5)) - expected + 720, 1440) - 720, 2);
	}

	private static String hhmm(int minutes) {
		return String.format(Locale.US, "%02d:%02d", minutes / 60, minutes % 60);
	}

	private static double figure(MainActivity main, int id) {
		String t = text(main, id);
		// Reads the number after the last space, so "Label: 2.1" gives 2.1.
		return Double.parseDouble(t.substring(t.lastIndexOf(' ') + 1));
	}

	private static int border(MainActivity main, int id) {
		// The highlight is read from the drawable resource the row's background was inflated from.
		return shadowOf(main.findViewById(id).getBackground()).getCreatedFromResId();
	}

	private static Address address(String line, String country, double lat, double lng) {
		Address a = new Address(Locale.US);
		a.setAddressLine(0, line);
		a.setCountryCode(country);
		a.setLatitude(lat);
		a.setLongitude(lng);
		return a;
	}

	/** Today's times with the settings, tomorrow's after Isha, and nothing without a place. */
	@Test
	public void todaysTimesFollowTheSettings() throws Exception {
		mecca();
		// 10:00 local is before dhuhr, so the screen shows today's times.
		clockAt(10 * 60);
		MainActivity a = open();
		int imsak = min(text(a, R.id.imsak)), fajr = min(text(a, R.id.fajr)), sunrise = min(text(a, R.id.sunrise)),
				dhuhr = min(text(a, R.id.dhuhr)), asr = min(text(a, R.id.asr)), maghrib = min(text(a, R.id.maghrib)),
				isha = min(text(a, R.id.isha));
		// Mecca at UTC+3: noon is 12:20:42 less the equation of time (-14..+16 min), plus 1 min and the +5 tune
		assertTrue("dhuhr " + dhuhr, dhuhr >= 12 * 60 + 10 && dhuhr <= 12 * 60 + 42);
		assertTrue(imsak < fajr && fajr < sunrise && sunrise < dhuhr && dhuhr < asr && asr < maghrib && maghrib < isha);
		// imsak is 15 min before the 18-degree dawn; fajr is that dawn plus its +5 tune
		assertEquals(20, fajr - imsak, 1);
		for (int id : new int[] { R.id.fajrTune, R.id.dhuhrTune, R.id.asrTune, R.id.maghribTune, R.id.ishaTune })
			assertEquals("+5", text(a, id));
		// the night runs from the untuned maghrib to the 18-degree dawn, its midpoint and thirds count from maghrib
		int dusk = maghrib - 5, night = imsak + 15 + 1440 - dusk;
		assertClock(night, text(a, R.id.nightDuration));
		assertClock(dusk + night / 2, text(a, R.id.secondMidNight));
		assertClock(dusk + night / 3, text(a, R.id.thirdNight));
		assertClock(dusk + 2 * night / 3, text(a, R.id.lastThirdNight));
		assertEquals("Latitude: 21.4225", text(a, R.id.lat));
		assertEquals("Longitude: 39.8262", text(a, R.id.lng));
		assertTrue(text(a, R.id.tmz_loc).endsWith("3.0"));
		assertEquals("Mecca", text(a, R.id.place));

		// 12-hour form, Hanafi asr, fajr at 15 and isha at 18 degrees, other tunes and a manual zone of +5
		prefs.edit().putBoolean("Format12", true).putBoolean("AsrHanafi", true).putFloat("fajrAngleF", 15).putFloat("ishaAngleF", 18)
				.putInt("tuneDh", -3).putInt("tuneAs", 0).putString("tmz_t", "5").commit();
		MainActivity b = open();
		// The zone moves times by +120 minutes and the dhuhr tune by -8 (from +5 to -3). The
		// 12-hour text is folded with %720 + 720 because dhuhr is after noon: 12:22 plus 112 is
		// 14:14, shown as 02:14, and 134 % 720 + 720 = 854 restores 14:14.
		assertEquals(dhuhr + 120 - 8, min(text(b, R.id.dhuhr)) % 720 + 720, 1);
		int later = min(text(b, R.id.asr)) % 720 + 720 - (asr + 120);
		assertTrue("hanafi asr later by " + later, later > 25 && later < 90);
		// Fajr is a morning time and its +5 tune is unchanged, so only the zone and the lower
		// angle move it, with no fold needed.
		later = min(text(b, R.id.fajr)) - (fajr + 120);
		assertTrue("fajr at 15 degrees later by " + later, later > 8 && later < 25);
		later = min(text(b, R.id.isha)) % 720 + 720 - (isha + 120);
		assertTrue("isha at 18 degrees later by " + later, later > 12 && later < 40);
		assertEquals("-3", text(b, R.id.dhuhrTune));
		assertEquals("+0", text(b, R.id.asrTune));
		assertTrue(text(b, R.id.tmz_loc).endsWith("5.0"));

		// after isha the coming fajr is tomorrow's
		mecca();
		// 22:30 is after isha.
		clockAt(22 * 60 + 30);
		MainActivity c = open();
		// The remaining time counts to tomorrow's fajr, approximated by today's. For example,
		// 04:06 gives 246 + 1440 - 1350 = 336, shown as "Fajr in 05:36".
		assertEquals("Fajr in " + hhmm(min(text(c, R.id.fajr)) + 1440 - (22 * 60 + 30)), text(c, R.id.remain));

		// without a saved place: the invitation to search, and no times
		prefs.edit().clear().putInt("LaunchId", 1).commit();
		MainActivity d = open();
		assertEquals(app.getString(R.string.search_place_locate), text(d, R.id.place));
		assertEquals("", text(d, R.id.fajr));
		assertEquals("", text(d, R.id.cap));
	}

	/** The remain line and the highlighted row, then "prayer now" on the next minute tick. */
	@Test
	public void nextPrayerIsNamedAndHighlighted() throws Exception {
		mecca();
		clockAt(10 * 60);
		MainActivity a = open();
		int dhuhr = min(text(a, R.id.dhuhr));
		// For example, dhuhr at 12:22 gives "Dhuhr in 02:22".
		assertEquals("Dhuhr in " + hhmm(dhuhr - 600), text(a, R.id.remain));
		// border_d marks the coming prayer and border_b the others.
		assertEquals(R.drawable.border_d, border(a, R.id.prayerDhuhr));
		for (int id : new int[] { R.id.prayerFajr, R.id.prayerAsr, R.id.prayerMaghrib, R.id.prayerIsha })
			assertEquals(R.drawable.border_b, border(a, id));

		clockAt(dhuhr);
		// The tick refreshes the open activity without reopening it. At dhuhr's own minute the
		// line turns to "prayer now" and the highlight stays.
		app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		ShadowLooper.idleMainLooper();
		assertEquals("Dhuhr prayer now", text(a, R.id.remain));
		assertEquals(R.drawable.border_d, border(a, R.id.prayerDhuhr));
	}

	/** Gregorian date plus the Hijri day, month and year counted from the stored anchor. */
	@Test
	public void hijriDateCountsFromTheAnchor() throws Exception {
		mecca();
		clockAt(12 * 60);
		MainActivity a = open();
		LocalDate today = LocalDate.now();
		DateTimeFormatter f = DateTimeFormatter.ofPattern("dd/MM/yyyy");
		// This is the locale's day name and date, which every expected text below ends with.
		String gregorian = new SimpleDateFormat("EEEE dd/MM/yyyy", Locale.getDefault()).format(new Date());
		assertEquals(gregorian, text(a, R.id.date));

		String[][] cases = {
				// lang, autoDate, nbm, hijirDateText, shown
				{ "en", "true", "9 1447 " + today.minusDays(3).format(f) + " 0", "", "4 Rama\u1e0d\u0101n 1447 " + gregorian },
				// before the anchor's date: the month before it, Muharram steps back to Dhu l-Hijja of the year before
				{ "fr", "true", "1 1448 " + today.plusDays(2).format(f) + " 30", "", "29 dhou l-\u1e24ijjah 1447 " + gregorian },
				{ "en", "true", "9 1447 " + today.minusDays(29).format(f) + " 0", "", "30 Rama\u1e0d\u0101n 1447 " + gregorian },
				{ "en", "true", "9 1447 " + today.minusDays(40).format(f) + " 0", "", gregorian },
				// autoDate off: the anchor saved by hand replaces "nbm"
				{ "ar", "false", "3 1447 " + today.format(f) + " 0", "10 1447 " + today.format(f) + " 0", "1 \u0634\u0648\u0627\u0644 1447 " + gregorian },
		};
		for (String[] c : cases) {
			prefs.edit().putString("lang", c[0]).putBoolean("autoDate", Boolean.parseBoolean(c[1])).putString("nbm", c[2])
					.putString("hijirDateText", c[3]).commit();
			// Each case is applied by a tick on the same activity, which re-reads these
			// preferences.
			app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
			ShadowLooper.idleMainLooper();
			assertEquals(c[2], c[4], text(a, R.id.date));
		}
	}

	/** Qibla bearing (rhumb line to the Kaaba), declination, magnetic bearing and compass forms; "capms" saved. */
	@Test
	public void qiblaFiguresForThePlace() throws Exception {
		// Paris, with no zone settings saved.
		prefs.edit().putString("latT", "48.8566").putString("lngT", "2.3522").putString("uplace", "Paris").putInt("LaunchId", 1).commit();
		MainActivity a = open();
		assertEquals("Qibla bearing: 132.39", text(a, R.id.cap));
		double dec = figure(a, R.id.dec), capm = figure(a, R.id.capm);
		assertTrue("declination " + dec, dec > 0 && dec < 5);
		// capm is the bearing less the declination, each shown to two decimals, hence the 0.011
		// tolerance.
		assertEquals(132.39 - dec, capm, 0.011);
		assertEquals(360 - capm, figure(a, R.id.com360), 0.011);
		// A 400-grad compass uses 0.9 degrees per grad, so dividing by 0.9 converts degrees to
		// grads.
		assertEquals((360 - capm) / 0.9, figure(a, R.id.com400), 0.011);
		// "capms" stores the magnetic bearing as a float.
		assertEquals(capm, prefs.getFloat("capms", 0), 0.006);
	}

	/** The locate button takes the first fix, names it, saves it, picks the isha angle by country; GPS off warns. */
	@Test
	public void locateTakesTheFirstFix() throws Exception {
		prefs.edit().clear().putInt("LaunchId", 1).putBoolean("Format12", false).commit();
		// Permission, location services and the GPS provider are all on, so the locate button asks
		// for a fix.
		shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager lm = app.getSystemService(LocationManager.class);
		shadowOf(lm).setLocationEnabled(true);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// The geocoder shadow will name the fix Tunis, with country code TN.
		Geo.found.add(address("Tunis, Tunisia", "TN", 36.8065, 10.1815));
		MainActivity a = open();
		a.findViewById(R.id.locate).performClick();
		Location fix = new Location(LocationManager.FUSED_PROVIDER);
		fix.setLatitude(36.8065);
		fix.setLongitude(10.1815);
		// The fix arrives through the fused provider, while the GPS provider's state is what the
		// button checks before asking.
		shadowOf(lm).simulateLocation(LocationManager.FUSED_PROVIDER, fix);
		ShadowLooper.idleMainLooper();
		assertEquals("36.8065", prefs.getString("latT", null));
		assertEquals("10.1815", prefs.getString("lngT", null));
		assertEquals("Tunis, Tunisia", prefs.getString("uplace", null));
		// Country TN picks an isha angle of 18 degrees and the language "ar".
		assertEquals(18f, prefs.getFloat("ishaAngleF", 0), 0);
		assertEquals("ar", prefs.getString("lang", null));
		assertEquals("Tunis, Tunisia", text(a, R.id.place));
		assertEquals("Tunis, Tunisia", ShadowToast.getTextOfLatestToast());
		assertEquals("Latitude: 36.8065", text(a, R.id.lat));
		assertTrue(text(a, R.id.fajr).matches("\\d\\d:\\d\\d"));
		// Saving a place also queues AlarmService with the midnight action.
		assertTrue(Jobs.services(), Jobs.services().contains("AlarmService:alarm_service_islam_ms"));
		// only the first fix is taken
		fix.setLatitude(48.8566);
		shadowOf(lm).simulateLocation(LocationManager.FUSED_PROVIDER, fix);
		ShadowLooper.idleMainLooper();
		assertEquals("36.8065", prefs.getString("latT", null));

		// a fix the geocoder cannot name is labelled by its coordinates
		Geo.found.clear();
		a.findViewById(R.id.locate).performClick();
		shadowOf(lm).simulateLocation(LocationManager.FUSED_PROVIDER, fix);
		ShadowLooper.idleMainLooper();
		// With no address, the label uses two decimals: 48.8566 becomes 48.86, and 10.1815 becomes
		// 10.18, because the fix's longitude was never changed.
		assertEquals("Lat: 48.86 / Lng: 10.18", prefs.getString("uplace", null));

		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		a.findViewById(R.id.locate).performClick();
		// With the GPS provider off, the button shows a toast instead of asking for a fix.
		assertEquals(app.getString(R.string.turn_position), ShadowToast.getTextOfLatestToast());
	}

	/** Toolbar search by coordinates or by name, the offline toast, a speech result and shared text. */
	@Test
	public void searchSharedTextAndSpeechSetThePlace() throws Exception {
		mecca();
		MainActivity a = open();
		Toolbar toolbar = a.findViewById(R.id.toolbar);
		SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.search).getActionView();

		Geo.found.add(address("Paris, France", "FR", 48.8566, 2.3522));
		// Submitting a comma-separated pair treats it as coordinates, and the geocoder is asked
		// with the same text.
		search.setQuery("48.8566,2.3522", true);
		ShadowLooper.idleMainLooper();
		assertEquals("48.8566,2.3522", Geo.asked);
		assertEquals("48.8566", prefs.getString("latT", null));
		assertEquals("2.3522", prefs.getString("lngT", null));
		assertEquals("Paris, France", prefs.getString("uplace", null));
		assertEquals("Paris, France", text(a, R.id.place));
		assertEquals("Qibla bearing: 132.39", text(a, R.id.cap));
		assertEquals("Latitude: 48.8566", text(a, R.id.lat));
		// A space also separates the pair. The longitude is saved with no looper idle, so it is
		// written during the submit itself.
		search.setQuery("40.4168 -3.7038", true);
		assertEquals("-3.7038", prefs.getString("lngT", null));

		// set(0, …) replaces the only address, so the next lookup returns Tunis.
		Geo.found.set(0, address("Tunis, Tunisia", "TN", 36.8065, 10.1815));
		search.setQuery("Tunis", true);
		ShadowLooper.idleMainLooper();
		assertEquals("Tunis", Geo.asked);
		assertEquals("36.8065", prefs.getString("latT", null));
		assertEquals("Tunis, Tunisia", text(a, R.id.place));
		assertEquals(18f, prefs.getFloat("ishaAngleF", 0), 0);
		assertEquals("Latitude: 36.8065", text(a, R.id.lat));

		ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
		android.net.NetworkInfo online = cm.getActiveNetworkInfo();
		// With no active network, the name search stops with the internet toast before the
		// geocoder, so Geo.asked still holds "Tunis".
		shadowOf(cm).setActiveNetworkInfo(null);
		search.setQuery("Cairo", true);
		assertEquals(app.getString(R.string.turn_internet), ShadowToast.getTextOfLatestToast());
		assertEquals("Tunis", Geo.asked);
		shadowOf(cm).setActiveNetworkInfo(online);

		// a speech result (request 3563) is geocoded the same way
		Geo.found.set(0, address("Madrid, Spain", "ES", 40.4168, -3.7038));
		// The mic item starts speech recognition for a result with request code 3563. The first
		// result string is geocoded like a typed name.
		assertTrue(toolbar.getMenu().performIdentifierAction(R.id.mic, 0));
		ShadowActivity.IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(3563, asked.requestCode);
		shadowOf(a).receiveResult(asked.intent, android.app.Activity.RESULT_OK,
				new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("Madrid"))));
		assertEquals("Madrid", Geo.asked);
		assertEquals("Madrid, Spain", prefs.getString("uplace", null));
		// Country ES picks an isha angle of 13 degrees, against 18 for TN.
		assertEquals(13f, prefs.getFloat("ishaAngleF", 0), 0);

		// text shared to the app
		Geo.found.set(0, address("Cairo, Egypt", "EG", 30.0444, 31.2357));
		// A plain-text ACTION_SEND opens the activity with its EXTRA_TEXT searched.
		ActivityController<MainActivity> shared = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_SEND)
				.setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Cairo").setClass(app, MainActivity.class)).setup();
		ShadowLooper.idleMainLooper();
		MainActivity b = shared.get();
		assertEquals("Cairo", Geo.asked);
		assertEquals("Cairo, Egypt", text(b, R.id.place));
		assertEquals("30.0444", prefs.getString("latT", null));
		// back on the screen, the old share is not searched again
		Geo.asked = null;
		// This cycle runs onRestart and onResume again on the same intent.
		shared.pause().stop().restart().resume();
		assertNull(Geo.asked);
	}

	/** The midnight alarm and BOOT_COMPLETED reach BootReceiver, which reschedules the alarms and refreshes the widget; the widget shows the times and opens the app. */
	@Test
	public void widgetAndMidnightReschedule() throws Exception {
		mecca();
		// FajrAdhan is on and exact alarms are allowed, so AlarmService has a fajr alarm to arm.
		prefs.edit().putBoolean("FajrAdhan", true).commit();
		shadowOf(app).grantPermissions(android.Manifest.permission.USE_EXACT_ALARM);
		ShadowAlarmManager.setCanScheduleExactAlarms(true);
		clockAt(10 * 60);
		MainActivity main = open();
		AlarmManager am = app.getSystemService(AlarmManager.class);
		// Opening the activity arms the midnight alarm.
		ShadowAlarmManager.ScheduledAlarm midnight = nextMidnightAlarm(am);

		Jobs.work.clear();
		shadowOf(app).clearBroadcastIntents();
		// Firing it runs BootReceiver. AlarmService work is queued first; then the widget
		// broadcast makes QiblaWidget queue PrayerTimes, which gives the order checked in the
		// services string.
		shadowOf(am).fireAlarm(midnight);
		ShadowLooper.idleMainLooper();
		assertEquals(Jobs.services(), "AlarmService:alarm_service_islam_ms", Jobs.services().split(" ")[0]);
		assertTrue(Jobs.services().endsWith("PrayerTimes:location_position"));
		// Jobs.work.get(1) is that PrayerTimes intent, carrying the latitude parsed from "latT".
		assertEquals(21.4225, Jobs.work.get(1).getDoubleExtra("latitude", 0), 0);
		boolean widgetAsked = false;
		for (Intent sent : shadowOf(app).getBroadcastIntents())
			widgetAsked |= sent.getComponent() != null && QiblaWidget.class.getName().equals(sent.getComponent().getClassName());
		assertTrue(widgetAsked);
		// The receiver only queues work, so the fajr alarm appears only once AlarmService's work
		// is handled directly here.
		assertNull(fajrAdhanAlarm(am));
		Robolectric.buildService(AlarmService.class).create().get().onHandleWork(Jobs.work.get(0));
		assertTrue(fajrAdhanAlarm(am) != null);

		Jobs.work.clear();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		ShadowLooper.idleMainLooper();
		assertEquals("AlarmService:alarm_service_islam_ms PrayerTimes:location_position", Jobs.services());

		// a widget placed on the home screen asks PrayerTimes for the saved place, which fills it
		Jobs.work.clear();
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		// Creating the widget delivers the update, so onUpdate queues PrayerTimes straight away.
		int id = widgets.createWidget(QiblaWidget.class, R.layout.qibla_widget);
		assertEquals("PrayerTimes:location_position", Jobs.services());
		Robolectric.buildService(PrayerTimes.class).create().get().onHandleWork(Jobs.work.get(0));
		View widget = widgets.getViewFor(id);
		for (int t : new int[] { R.id.fajr, R.id.dhuhr, R.id.asr, R.id.maghrib, R.id.isha })
			assertEquals(text(main, t), text(widget, t));
		shadowOf(app).clearNextStartedActivities();
		// A click on the widget's root view starts MainActivity.
		widget.findViewById(R.id.widget).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	/** BOOT_COMPLETED, and then the midnight alarm itself, arm the next midnight alarm without MainActivity. */
	@Test
	public void bootReceiverArmsTheNextMidnight() throws Exception {
		ShadowAlarmManager.setCanScheduleExactAlarms(true);
		clockAt(10 * 60);
		AlarmManager am = app.getSystemService(AlarmManager.class);
		// No activity is opened, so BOOT_COMPLETED alone must arm the midnight alarm. Firing that
		// alarm then shows that every run arms the next one.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		ShadowLooper.idleMainLooper();
		shadowOf(am).fireAlarm(nextMidnightAlarm(am));
		ShadowLooper.idleMainLooper();
		// Called for its assertions: there is still exactly one midnight alarm, and it lies ahead.
		nextMidnightAlarm(am);
	}

	/** The one BootReceiver alarm, "alarm_service_islam_ms" at the coming midnight. */
	private ShadowAlarmManager.ScheduledAlarm nextMidnightAlarm(AlarmManager am) {
		List<ShadowAlarmManager.ScheduledAlarm> found = new ArrayList<>();
		// Alarms are matched by target component, because other alarms may be scheduled as well.
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms())
			if (BootReceiver.class.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName()))
				found.add(alarm);
		assertEquals(1, found.size());
		ShadowAlarmManager.ScheduledAlarm midnight = found.get(0);
		assertEquals("alarm_service_islam_ms", shadowOf(midnight.operation).getSavedIntent().getAction());
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(midnight.triggerAtTime);
		// Local midnight, in the zone clockAt set.
		assertEquals(0, at.get(Calendar.HOUR_OF_DAY) * 60 + at.get(Calendar.MINUTE));
		long ahead = midnight.triggerAtTime - System.currentTimeMillis();
		// The trigger is strictly in the future and within one day, so it is the coming midnight.
		assertTrue(ahead > 0 && ahead <= TimeUnit.DAYS.toMillis(1));
		return midnight;
	}

	private ShadowAlarmManager.ScheduledAlarm fajrAdhanAlarm(AlarmManager am) {
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms())
			if ("adhan_fajr".equals(shadowOf(alarm.operation).getSavedIntent().getAction()))
				return alarm;
		// Null when no alarm carries the "adhan_fajr" action.
		return null;
	}

	/** The info fragment under the times lists the two latest stored posts of the app's language. */
	@Test
	public void infoFragmentListsTheTwoLatestPosts() throws Exception {
		mecca();
		// Four rows go into Posts. With no "lang" saved, only the three English rows count, and
		// the two inserted last are listed newest first; the type column does not filter them.
		android.database.sqlite.SQLiteDatabase db = new IslamDatabaseHelper(app).getWritableDatabase();
		String[][] posts = { { "Old", "en", "dars" }, { "Middle", "en", "date" }, { "Newest", "en", "dars" }, { "Arabic", "ar", "dars" } };
		for (String[] p : posts) {
			ContentValues row = new ContentValues();
			row.put("title", p[0]);
			row.put("body", "Body of " + p[0]);
			row.put("lang", p[1]);
			row.put("type", p[2]);
			row.put("media", "");
			db.insert("Posts", null, row);
		}
		db.close();
		// the system binds ServiceAudio for each listed post
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ServiceAudio.class),
				Robolectric.buildService(ServiceAudio.class).create().get().onBind(null));
		MainActivity a = open();
		// 700 ms of looper time lets the delayed work that fills the list run.
		ShadowLooper.idleMainLooper(700, TimeUnit.MILLISECONDS);
		RecyclerView list = a.findViewById(R.id.info_frame_layout).findViewById(R.id.listviewInfo);
		assertEquals(2, list.getAdapter().getItemCount());
		// A RecyclerView creates its children only after measure and layout. A size of 720 wide by
		// up to 4000 high fits both rows.
		list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
		list.layout(0, 0, 720, list.getMeasuredHeight());
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++)
			titles.add(text(list.getChildAt(i), R.id.messageTitle));
		assertEquals(Arrays.asList("Newest", "Middle"), titles);
	}

	/** A coordinate search where the geocoder finds no address, e.g. the open sea, names the place by its coordinates. */
	@Test
	public void coordinateSearchWithoutAnAddressKeepsTheCoordinates() throws Exception {
		mecca();
		MainActivity a = open();
		SearchView search = (SearchView) ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search).getActionView();
		// Geo.found is empty after setUp, so the lookup yields no address. The pair is then kept
		// as coordinates, and its label is the two numbers separated by a space.
		search.setQuery("30.5,-40.25", true);
		assertEquals("30.5 -40.25", prefs.getString("uplace", null));
		assertEquals("30.5 -40.25", text(a, R.id.place));
		assertEquals("Latitude: 30.5", text(a, R.id.lat));
	}

	/** The evening message alarms, set past 19:00, wait for 19:00 tomorrow instead of firing at once. */
	@Test
	public void eveningMessageAlarmsSetLateWaitForTomorrow() throws Exception {
		mecca();
		// 20:00 local is already past 19:00.
		clockAt(20 * 60);
		open();
		int evening = 0;
		for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms())
			if (a.getIntervalMs() == AlarmManager.INTERVAL_DAY) {
				// Each must trigger in the future, that is tomorrow's 19:00 rather than today's,
				// which has passed.
				assertTrue(a.getTriggerAtMs() > System.currentTimeMillis());
				evening++;
			}
		assertTrue(evening > 0);
	}

	/** A calendar that refuses the event: its insert answers null. */
	public static class RefusingCalendar extends MenuToolsTest.Calendars {
		/**
		 * Returning null from insert is how the provider refuses the event.
		 */
		@Override public android.net.Uri insert(android.net.Uri uri, ContentValues values) { return null; }
	}

	/** Saving the Hijri date without the read permission asks for it and tries the fallback calendar, which may refuse the event. */
	@Test
	public void calendarSaveOutlivesARefusedEvent() throws Exception {
		mecca();
		// Registered under the calendar authority, so the activity's calendar inserts reach this
		// provider.
		Robolectric.setupContentProvider(RefusingCalendar.class, android.provider.CalendarContract.AUTHORITY);
		// Only write access is granted, so the save has to ask for the missing permission.
		shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_CALENDAR);
		MainActivity a = open();
		// performIdentifierAction returns true when the menu item was handled.
		assertTrue(((Toolbar) a.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.calendar_save, 0));
		// Reaching this check shows the refused insert did not end the action with an exception.
		assertEquals(14, shadowOf(a).getLastRequestedPermission().requestCode);
	}
}
