/*
 * Drives TvActivity under Robolectric with the TestDevice.Jobs and TestDevice.Geo shadows
 * installed, and checks both what the screen shows and what work it hands to PrayerTimes. Every
 * intent the screen enqueues lands in the shared work list. runWork replays one of them through
 * PrayerTimesServiceTest.run so that the screen hears the answer, and tick fires the minute
 * broadcast. clock fakes a time of day by replacing the default time zone, so setUp saves the zone
 * and locale and tearDown puts them back. Each test first resets the shared lists, the Geo flags
 * and TestDevice's library state.
 */
package net.jalrodex.qiblasalat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.CalendarContract;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SearchView;
import android.widget.TextView;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {TestDevice.Jobs.class, TestDevice.Geo.class})
public class TvScreenTest {
	// Static and shared with the Jobs shadow, so it outlives a single test. setUp empties it, and
	// tests empty it again just before the step whose work they count.
	static final List<Intent> work = TestDevice.Jobs.work;
	Application app;
	SharedPreferences prefs;
	TimeZone zone;
	Locale locale;

	@Before
	public void setUp() throws Exception {
		// Runs before the app and prefs are read, so no state left by an earlier test reaches this
		// one.
		TestDevice.forgetLibraryState();
		// Saved because clock() replaces the default zone and the locale may change during a test;
		// tearDown restores both.
		zone = TimeZone.getDefault();
		locale = Locale.getDefault();
		// A fixed zone makes the timezone row predictable: its +1 h offset matches the 1.0 that
		// the first test expects.
		TimeZone.setDefault(TimeZone.getTimeZone("Africa/Tunis"));
		app = RuntimeEnvironment.getApplication();
		// The same file and mode the screen reads, so values committed here before start() are the
		// ones it shows.
		prefs = app.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
		work.clear();
		// Clears queued geocoder answers and the fail flag, so a test gets only the answers it
		// queues itself.
		TestDevice.Geo.found.clear();
		TestDevice.Geo.fail = false;
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(zone);
		Locale.setDefault(locale);
	}

	TvActivity start(Intent intent) {
		// setup() runs create, start and resume; draining the main looper afterwards means posted
		// startup tasks have run before any assertion.
		TvActivity tv = Robolectric.buildActivity(TvActivity.class, intent).setup().get();
		ShadowLooper.idleMainLooper();
		return tv;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	// Scans in enqueue order and keeps overwriting, so the latest matching intent wins; gives null
	// when none has that action.
	static Intent lastWork(String action) {
		Intent last = null;
		for (Intent w : work)
			if (action.equals(w.getAction()))
				last = w;
		return last;
	}

	/** Runs the work PrayerTimes got from the screen, as the job scheduler would, and lets the screen hear back. */
	static void runWork(Intent w) {
		PrayerTimesServiceTest.run(w);
		// Lets whatever the work posted back reach the screen before the caller asserts.
		ShadowLooper.idleMainLooper();
	}

	void tick() {
		// Sent as an ordinary app broadcast; the screen reacts only while its receiver is
		// registered, which returningSendsNoOldShareAndTicksOnce checks after destroy.
		app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		ShadowLooper.idleMainLooper();
	}

	/** Makes the local time of day h:m (and 5 s) by choosing the default zone's offset. */
	static void clock(int h, int m) {
		long day = 86_400_000L, now = System.currentTimeMillis();
		// Target milliseconds of the day minus the UTC milliseconds of the day, wrapped into one
		// day. For example, at 10:00 UTC with a target of 13:30, the offset is 48,605,000 -
		// 36,000,000 = 12,605,000 ms, so local time reads 13:30:05.
		long offset = Math.floorMod((h * 60 + m) * 60_000L + 5_000 - now % day, day);
		// Offsets over 12 h fold to negative ones. At 10:00 UTC with a target of 0:10, floorMod
		// gives 51,005,000, which is more than half a day, so it becomes -35,395,000
		// (UTC-9:49:55), and local time reads 0:10:05.
		TimeZone.setDefault(new SimpleTimeZone((int) (offset > day / 2 ? offset - day : offset), "T"));
	}

	static int background(TvActivity tv, int id) {
		// The resource the background was inflated from is how the tests tell the highlighted row
		// (border_d) from a plain one (border_b).
		return shadowOf(tv.findViewById(id).getBackground()).getCreatedFromResId();
	}

	/** The saved place, then every figure PrayerTimes sends back; each minute asks again. */
	@Test
	public void showsSavedPlaceThenEveryFigureAndAsksAgainEachMinute() {
		// Only the fajr tune is stored, so the +5 shown for maghrib comes from the screen's own
		// default.
		prefs.edit().putString("uplace", "Tunis").putString("lat", "36.8065").putString("lng", "10.1815")
				.putInt("tuneFa", -3).commit();
		TvActivity tv = start(new Intent(app, TvActivity.class));
		assertEquals("Tunis", text(tv, R.id.place));

		// The figures appear only after the queued update has run and answered. The expected texts
		// are read back from the prefs that run filled, under the keys the screen uses,
		// lastThirdNidhtT included.
		runWork(lastWork("update_prayer_service"));
		assertEquals(prefs.getString("fajrT", null), text(tv, R.id.fajr));
		assertEquals(prefs.getString("sunT", null), text(tv, R.id.sunrise));
		assertEquals(prefs.getString("ishaT", null), text(tv, R.id.isha));
		assertEquals("-3", text(tv, R.id.fajrTune));
		assertEquals("+5", text(tv, R.id.maghribTune));
		assertEquals(tv.getString(R.string.thirdNight) + " " + prefs.getString("thirdNightT", null), text(tv, R.id.thirdNight));
		assertEquals(tv.getString(R.string.lastThirdNight) + " " + prefs.getString("lastThirdNidhtT", null),
				text(tv, R.id.lastThirdNight));
		assertEquals(tv.getString(R.string.latitude) + " 36.8065", text(tv, R.id.lat));
		// Unlike the other labelled rows, this one has no space between label and value.
		assertEquals(tv.getString(R.string.timezone) + "1.0", text(tv, R.id.tmz_loc));
		assertEquals(tv.getString(R.string.cap_qibla) + " 120.83", text(tv, R.id.cap));
		assertEquals(tv.getString(R.string.com_400) + " " + String.format(Locale.US, "%.2f", prefs.getFloat("com400s", 0)),
				text(tv, R.id.com400));
		assertFalse(text(tv, R.id.remain).isEmpty());

		// Emptied so that the size check counts only what a single tick enqueues.
		work.clear();
		tick();
		assertEquals(1, work.size());
		assertEquals("update_prayer_service", work.get(0).getAction());
	}

	/** Which prayer is next, the time left, "prayer now", and no highlight after isha. */
	@Test
	public void nextPrayerIsHighlightedWithTimeLeft() {
		// Prayer times are stored as decimal hours: 12.755 is 12:45:18, 16.25 is 16:15, and 20.5
		// is 20:30.
		prefs.edit().putFloat("fajrD", 4.5f).putFloat("dhuhrD", 12.755f).putFloat("asrD", 16.25f)
				.putFloat("maghribD", 19f).putFloat("ishaD", 20.5f).commit();
		TvActivity tv = start(new Intent(app, TvActivity.class));
		String in = " " + tv.getString(R.string.after) + " ";

		// At 13:30:05 dhuhr has passed, so asr at 16:15 is next, 2 h 45 min away. Its row is lit
		// and dhuhr's is plain.
		clock(13, 30);
		tick();
		assertEquals(tv.getString(R.string.asr) + in + "2h:45'", text(tv, R.id.remain));
		assertEquals(R.drawable.border_d, background(tv, R.id.prayerAsr));
		assertEquals(R.drawable.border_b, background(tv, R.id.prayerDhuhr));

		// 12:45:05 is 13 s before dhuhr but in the same minute, and the screen reports that as the
		// prayer now rather than 0' left.
		clock(12, 45); // dhuhr at 12:45:18
		tick();
		assertEquals(tv.getString(R.string.dhuhr) + " " + tv.getString(R.string.prayerNow), text(tv, R.id.remain));
		assertEquals(R.drawable.border_d, background(tv, R.id.prayerDhuhr));

		// 22:00 is after isha at 20:30, so the line shows the midnight text and every row stays
		// plain.
		clock(22, 0); // after isha, before midnight
		tick();
		assertEquals(tv.getString(R.string.midnightChange), text(tv, R.id.remain));
		for (int row : new int[]{R.id.prayerFajr, R.id.prayerDhuhr, R.id.prayerAsr, R.id.prayerMaghrib, R.id.prayerIsha})
			assertEquals(R.drawable.border_b, background(tv, row));

		// Changed while the screen runs; the following ticks use the new values without a restart.
		// Isha at 0:30 means 0:10 is 20' before it, and 1:00 is 2 h before fajr at 3:00.
		prefs.edit().putFloat("ishaD", 0.5f).putFloat("fajrD", 3f).commit(); // isha after midnight
		clock(0, 10);
		tick();
		assertEquals(tv.getString(R.string.isha) + in + "20'", text(tv, R.id.remain));
		clock(1, 0);
		tick();
		assertEquals(tv.getString(R.string.fajr) + in + "2h:0'", text(tv, R.id.remain));
		assertEquals(R.drawable.border_d, background(tv, R.id.prayerFajr));
		// Only isha and fajr moved, so at 13:30 asr at 16:15 still leads.
		clock(13, 30); // the daytime prayers still come next
		tick();
		assertEquals(tv.getString(R.string.asr) + in + "2h:45'", text(tv, R.id.remain));
	}

	/** The Hijri day counts from the stored month start up to the thirtieth day. */
	@Test
	public void hijriDateReachesTheThirtiethDay() {
		// Day one of the month falls 29 days back, so today counts as its thirtieth day. The start
		// date must use the dd/MM/yyyy form that nbm stores.
		String start = LocalDate.now().minusDays(29).format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
		prefs.edit().putString("lang", "en").putString("nbm", "9 1447 " + start + " 0").commit();
		TvActivity tv = start(new Intent(app, TvActivity.class));
		assertTrue(text(tv, R.id.date), text(tv, R.id.date).startsWith("30 Rama\u1e0d\u0101n 1447 "));
	}

	/** A searched or spoken place goes to PrayerTimes and comes back on screen; offline names are refused. */
	@Test
	public void searchedOrSpokenPlacesGoToPrayerTimes() {
		TvActivity tv = start(new Intent(app, TvActivity.class));
		SearchView search = tv.findViewById(R.id.searchViewTv);
		work.clear();
		// Passing true submits the query, as pressing search would.
		search.setQuery("36.8065,10.1815", true);
		Intent w = lastWork("locations");
		assertEquals("36.8065,10.1815", w.getStringExtra("locationsP"));
		// Queued before runWork so that the lookup inside the locations work returns this name,
		// which then becomes the place line.
		TestDevice.Geo.answer("Avenue Habib Bourguiba, Tunis", "TN", 0, 0);
		runWork(w);
		assertEquals("Avenue Habib Bourguiba, Tunis", text(tv, R.id.place));

		ConnectivityManager cm = tv.getSystemService(ConnectivityManager.class);
		NetworkInfo up = cm.getActiveNetworkInfo();
		// With no active network a place name is refused with a toast and queues no work, while
		// coordinates separated by a comma or a space still go through.
		shadowOf(cm).setActiveNetworkInfo(null);
		work.clear();
		search.setQuery("Tunis", true);
		assertTrue(work.isEmpty());
		assertEquals(tv.getString(R.string.turn_internet), ShadowToast.getTextOfLatestToast());
		search.setQuery("36.8 10.18", true); // coordinates need no network
		assertEquals("36.8 10.18", lastWork("locations").getStringExtra("locationsP"));

		shadowOf(cm).setActiveNetworkInfo(up);
		search.setQuery("Tunis", true);
		assertEquals("Tunis", lastWork("locations").getStringExtra("locationsP"));

		// Only the first recognizer result is sent; the second is ignored.
		tv.onActivityResult(3563, Activity.RESULT_OK, new Intent()
				.putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("Paris", "Pairs"))));
		assertEquals("Paris", lastWork("locations").getStringExtra("locationsP"));
	}

	/** After the location grant, the first network fix is named, saved and sent to PrayerTimes. */
	@Test
	public void grantedLocationFixIsNamedSavedAndSent() {
		// Fine location is granted and the network provider is on, so the grant result with code
		// 10 makes the screen listen there.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager lm = app.getSystemService(LocationManager.class);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		TvActivity tv = start(new Intent(app, TvActivity.class));
		work.clear();
		TestDevice.Geo.answer("Tunis, Tunisia", "TN", 0, 0);
		tv.onRequestPermissionsResult(10, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
				new int[]{PackageManager.PERMISSION_GRANTED});
		// Draining the looper after the fix lets the name lookup and its results reach the screen.
		shadowOf(lm).simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 36.8065, 10.1815));
		ShadowLooper.idleMainLooper();

		assertEquals("Tunis, Tunisia", text(tv, R.id.place));
		assertEquals("Tunis, Tunisia", ShadowToast.getTextOfLatestToast());
		assertEquals("Tunis, Tunisia", prefs.getString("uplace", null));
		assertEquals("36.8065", prefs.getString("lat", null));
		// These are saved together with the TN answer. In the next test, where the geocoder finds
		// nothing, ishaAngleF stays unset.
		assertEquals(18f, prefs.getFloat("ishaAngleF", 0), 0);
		assertEquals("ar", prefs.getString("defaultLang", null));
		Intent w = lastWork("location_position");
		assertEquals(10.1815, w.getDoubleExtra("longitude", 0), 0);
		assertEquals("Tunis, Tunisia", w.getStringExtra("uplace"));
		// The listener is removed after the first fix.
		assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty()); // one fix only
	}

	/** A refusal asks nothing; GPS serves when the network provider is off; an unnamed fix shows its coordinates. */
	@Test
	public void locationFallsBackToGpsAndCoordinates() {
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager lm = app.getSystemService(LocationManager.class);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		TvActivity tv = start(new Intent(app, TvActivity.class));
		// A denial registers no listener at all.
		tv.onRequestPermissionsResult(10, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
				new int[]{PackageManager.PERMISSION_DENIED});
		assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());

		tv.onRequestPermissionsResult(10, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
				new int[]{PackageManager.PERMISSION_GRANTED});
		// With the network provider off, the single listener goes on GPS.
		assertEquals(1, shadowOf(lm).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
		// No Geo answer is queued, so the place line falls back to coordinates rounded to two
		// decimals: 48.8566 gives 48.86 and 2.3522 gives 2.35.
		shadowOf(lm).simulateLocation(fix(LocationManager.GPS_PROVIDER, 48.8566, 2.3522)); // geocoder finds nothing
		ShadowLooper.idleMainLooper();
		assertEquals("Lat: 48.86 / Lng: 2.35", text(tv, R.id.place));
		assertEquals("Lat: 48.86 / Lng: 2.35", lastWork("location_position").getStringExtra("uplace"));
		assertFalse(prefs.contains("ishaAngleF"));
	}

	static Location fix(String provider, double lat, double lng) {
		Location l = new Location(provider);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setTime(System.currentTimeMillis());
		return l;
	}

	// Depth-first search for the first Button whose text equals label; null if the tree has none.
	// contentEquals compares characters, so styled or non-String text still matches.
	static Button button(View v, String label) {
		if (v instanceof Button && label.contentEquals(((Button) v).getText()))
			return (Button) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			Button b = button(((ViewGroup) v).getChildAt(i), label);
			if (b != null)
				return b;
		}
		return null;
	}

	/** Buttons, the message alarms of the enabled languages, and shared text as a place. */
	@Test
	public void buttonsMessageAlarmsAndSharedText() {
		prefs.edit().putString("lang", "fr").commit(); // Arabic and French messages on, English off
		clock(20, 0); // past 19:00, the evening message waits for tomorrow
		TvActivity tv = start(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Tunis"));
		assertEquals("Tunis", lastWork("locations").getStringExtra("locationsP"));

		// Every alarm must target MessageReceiver. One-shot alarms (interval 0) are set for 19:00
		// and must lie in the future; repeating ones recur hourly. The sorted actions show both
		// message kinds for ar and fr and none for en.
		TreeSet<String> armed = new TreeSet<>();
		for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
			Intent fired = shadowOf(a.operation).getSavedIntent();
			assertEquals(MessageReceiver.class.getName(), fired.getComponent().getClassName());
			armed.add(fired.getAction());
			if (a.getIntervalMs() == 0) {
				assertEquals(19 * 60, PrayerTimesServiceTest.minuteOfDay(a.getTriggerAtMs()));
				assertTrue(a.getTriggerAtMs() > System.currentTimeMillis());
			} else
				assertEquals(3_600_000L, a.getIntervalMs());
		}
		assertEquals("[message_ar, message_ar_date, message_fr, message_fr_date]", armed.toString());

		View root = tv.getWindow().getDecorView();
		// The buttons are found by their visible labels, so these lookups depend on the strings of
		// the default language.
		button(root, "Compass").performClick();
		assertEquals(compass.class.getName(), shadowOf(tv).getNextStartedActivity().getComponent().getClassName());
		button(root, "Map").performClick();
		assertEquals(MapsCompass.class.getName(), shadowOf(tv).getNextStartedActivity().getComponent().getClassName());
		button(root, "Book").performClick();
		Intent book = shadowOf(tv).getNextStartedActivity();
		assertEquals(InfoTab.class.getName(), book.getComponent().getClassName());
		// With lang set to fr, the book opens InfoTab with the French message action.
		assertEquals("net.jalrodex.qiblasalat.MESSAGE_RECEIVED_FR", book.getAction());
	}

	/** On return: the share is not sent again, each minute asks once, and none once the screen is gone. */
	@Test
	public void returningSendsNoOldShareAndTicksOnce() {
		ActivityController<TvActivity> screen = Robolectric.buildActivity(TvActivity.class,
				new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Tunis")).setup();
		work.clear();
		screen.pause().stop().restart().resume();
		assertNull(lastWork("locations"));
		work.clear();
		// Exactly one request per tick after the restart, so the minute receiver is registered
		// only once.
		tick();
		assertEquals(1, work.size());
		screen.pause().stop().destroy();
		work.clear();
		tick();
		assertTrue(work.isEmpty());
	}

	/** Offline sharing is refused, and permission results 12, 13 and 14. */
	@Test
	public void offlineShareAndPermissionResults() {
		// With no network at launch, the shared place is refused with a toast and no message alarm
		// is armed either.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		TvActivity tv = start(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Tunis"));
		assertNull(lastWork("locations"));
		assertEquals(tv.getString(R.string.turn_internet), ShadowToast.getTextOfLatestToast());
		assertTrue(shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms().isEmpty());

		int[] granted = {PackageManager.PERMISSION_GRANTED};
		// Request code 12 with storage granted queues two downloads, the fajr adhan first and then
		// the general one.
		tv.onRequestPermissionsResult(12, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, granted);
		DownloadManager dm = tv.getSystemService(DownloadManager.class);
		assertEquals(2, shadowOf(dm).getRequestCount());
		assertEquals("https://archive.org/download/dhikr_islam/adhanfajr.mp3", shadowOf(shadowOf(dm).getRequest(0)).getUri().toString());
		assertEquals("https://archive.org/download/dhikr_islam/adhan.mp3", shadowOf(shadowOf(dm).getRequest(1)).getUri().toString());

		// the Hijri-date event: without READ_CALENDAR it asks (14) and adds it to calendar 3
		tv.onRequestPermissionsResult(13, new String[]{Manifest.permission.WRITE_CALENDAR}, new int[]{PackageManager.PERMISSION_DENIED});
		assertTrue(shadowOf(tv.getContentResolver()).getInsertStatements().isEmpty());
		// With WRITE_CALENDAR granted but READ_CALENDAR missing, the screen asks again with code
		// 14 instead of writing.
		tv.onRequestPermissionsResult(13, new String[]{Manifest.permission.WRITE_CALENDAR}, granted);
		assertEquals(14, shadowOf(tv).getLastRequestedPermission().requestCode);
		shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR);
		tv.onRequestPermissionsResult(14, new String[]{Manifest.permission.READ_CALENDAR}, granted);
		List<ShadowContentResolver.InsertStatement> events = shadowOf(tv.getContentResolver()).getInsertStatements();
		// Two events are inserted, not one, and each is titled with the date line exactly as
		// shown.
		assertEquals(2, events.size());
		for (ShadowContentResolver.InsertStatement event : events) {
			assertEquals(CalendarContract.Events.CONTENT_URI, event.getUri());
			assertEquals(text(tv, R.id.date), event.getContentValues().getAsString(CalendarContract.Events.TITLE));
			assertEquals(3L, (long) event.getContentValues().getAsLong(CalendarContract.Events.CALENDAR_ID));
		}
	}
}
