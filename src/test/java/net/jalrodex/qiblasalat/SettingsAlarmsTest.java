/*
 * Drives the settings screen and AlarmService under Robolectric. The tests check that stored
 * preferences appear in the views, that clicks and typed values are written back to "MyPrefs", and
 * that the service arms one exact alarm per enabled prayer. Static helpers set a default zone in
 * which the real clock reads a chosen minute, grant exact-alarm permission, run the service's work
 * directly and index the armed alarms by key. Each test clears library state and fixes the zone
 * first. The JVM default zone and locale are restored afterwards because the tests change them.
 */
package net.jalrodex.qiblasalat;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;

import java.util.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import app.prayer.PrayerTimeCalculator;
import xml.QiblaWidget;

@RunWith(RobolectricTestRunner.class)
public class SettingsAlarmsTest {
	/**
	 * Kept as strings because the place is stored with putString; timesOf parses them back to
	 * doubles.
	 */
	static final String LAT = "21.4225", LNG = "39.8262";
	/**
	 * JUnit makes a new instance for each test, so zone and locale hold the defaults from just
	 * before that test, and restoreDefaults puts them back.
	 */
	final Application app = RuntimeEnvironment.getApplication();
	final TimeZone zone = TimeZone.getDefault();
	final Locale locale = Locale.getDefault();

	@Before
	public void saveDefaults() throws Exception {
		TestDevice.forgetLibraryState();
		// A fixed base zone for reproducible times; tests that need a particular clock reading
		// replace it through zoneAt.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Riyadh"));
	}

	@After
	public void restoreDefaults() {
		TimeZone.setDefault(zone);
		Locale.setDefault(locale);
	}

	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefs", 0);
	}

	/** A zone without DST in which the real clock reads minuteOfDay now (the app's calendars read the JDK clock, which Robolectric does not set). */
	static void zoneAt(int minuteOfDay) {
		// Minutes since UTC midnight, taken from the real clock.
		long utcMinute = System.currentTimeMillis() / 60000 % 1440;
		// The offset that turns utcMinute into minuteOfDay, wrapped into 0..1439. Example: at
		// 22:00 UTC (1320), asking for 09:00 (540) gives floorMod(-780, 1440) = 660, which is
		// +11:00.
		long offset = Math.floorMod(minuteOfDay - utcMinute, 1440L);
		// Offsets above 720 are moved to the negative side, keeping them within ±12 hours.
		// Example: at 12:00 UTC asking for 09:00 gives 1260, so -180 is used, which is -3:00.
		// SimpleTimeZone with only an offset has no DST.
		TimeZone.setDefault(new SimpleTimeZone((int) (offset > 720 ? offset - 1440 : offset) * 60000, "Test"));
	}

	/** As the system does for an app declaring USE_EXACT_ALARM. */
	static void grantExactAlarms() {
		// Both permissions are granted and the shadow's exact-alarm flag is set, so either check
		// the app makes passes.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.USE_EXACT_ALARM, Manifest.permission.SCHEDULE_EXACT_ALARM);
		ShadowAlarmManager.setCanScheduleExactAlarms(true);
	}

	static AlarmService runAlarmService() {
		// Only create() is run, and onHandleWork is called on the test thread with the app's
		// action. The alarms are therefore set before this returns, with no job queue involved.
		AlarmService service = Robolectric.buildService(AlarmService.class).create().get();
		service.onHandleWork(new Intent(service, AlarmService.class).setAction("alarm_service_islam_ms"));
		return service;
	}

	static ShadowAlarmManager alarms() {
		return shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class));
	}

	/** Scheduled alarms by the action (AdhanAlarm) or the receiver class name (older path). */
	static Map<String, ShadowAlarmManager.ScheduledAlarm> scheduled() {
		// A TreeMap keeps the keys sorted for readable assertions. Two alarms with the same key
		// keep only the later one listed.
		Map<String, ShadowAlarmManager.ScheduledAlarm> map = new TreeMap<>();
		for (ShadowAlarmManager.ScheduledAlarm a : alarms().getScheduledAlarms()) {
			Intent i = shadowOf(a.operation).getSavedIntent();
			// An intent with no action falls back to the receiver's short class name.
			map.put(i.getAction() != null ? i.getAction() : i.getComponent().getShortClassName(), a);
		}
		return map;
	}

	/** The alarm rings days after today at "HH:mm" plus tune minutes (one minute of rounding allowed). */
	static void assertRingsAt(ShadowAlarmManager.ScheduledAlarm alarm, int days, String hhmm, int tune) {
		Calendar at = Calendar.getInstance(), today = Calendar.getInstance();
		at.setTimeInMillis(alarm.triggerAtTime);
		// The expected minute of the day, wrapped past midnight. Example: "04:15" with tune -20
		// gives 255 - 20 = 235, which is 03:55. "00:10" with -20 gives floorMod(-10, 1440) = 1430,
		// which is 23:50.
		int expected = Math.floorMod(Integer.parseInt(hhmm.substring(0, 2)) * 60 + Integer.parseInt(hhmm.substring(3, 5)) + tune, 1440);
		int actual = at.get(Calendar.HOUR_OF_DAY) * 60 + at.get(Calendar.MINUTE);
		assertTrue(hhmm + "+" + tune + " but " + actual, Math.abs(actual - expected) <= 1);
		// The day is checked as the day of the year, counted from now plus days.
		today.add(Calendar.DAY_OF_MONTH, days);
		assertEquals(today.get(Calendar.DAY_OF_YEAR), at.get(Calendar.DAY_OF_YEAR));
	}

	/**
	 * Recomputes the prayer times with the test place; the tests read Fajr at index 0, Asr at 3
	 * and Isha at 6.
	 */
	static ArrayList<String> timesOf(Calendar day, double tz) {
		return new PrayerTimeCalculator().getPrayerTimes(day, Double.parseDouble(LAT), Double.parseDouble(LNG), tz);
	}

	static CheckBox box(ActivityController<SettingActivity> c, int id) {
		return c.get().findViewById(id);
	}

	/**
	 * Typing only changes the view; the tests read the stored values after the controller pauses.
	 */
	static void type(ActivityController<SettingActivity> c, int id, String text) {
		((EditText) c.get().findViewById(id)).setText(text);
	}

	static String text(ActivityController<SettingActivity> c, int id) {
		return ((EditText) c.get().findViewById(id)).getText().toString();
	}

	// The alert button opens the settings, which show what is stored and store every change.
	@Test
	public void settingsShowStoredValuesAndSaveEveryChange() {
		// A mix of flags on and off, so each box's state can be traced to its own key. The zone
		// and date are stored as text, and the auto modes are off so the typed values apply.
		prefs().edit().putString("latT", LAT).putString("lngT", LNG).putString("lang", "fr")
				.putBoolean("FajrAdhan", true).putBoolean("DhuhrRing", true).putBoolean("AsrSilent", true)
				.putBoolean("IshaViber", true).putBoolean("MaghribRepeat", true).putBoolean("BeforeAdhan", true)
				.putBoolean("MessageEn", true).putBoolean("autoDate", false).putString("hijirDateText", "9 1445 10/03/2024 0")
				.putBoolean("AutoTimeZone", false).putString("tmz_t", "2.5").putBoolean("AngleAuto", false)
				.putFloat("fajrAngleF", 16.5f).putFloat("ishaAngleF", 15f).putBoolean("Format12", true)
				.putBoolean("AsrHanafi", true).putInt("tuneFa", 7).putInt("tuneIs", 2).putInt("tuneQiyam", 30).commit();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The settings screen is built from the intent this click started, following the same path
		// a user takes.
		main.findViewById(R.id.alert).performClick();
		Intent opened = shadowOf(main).getNextStartedActivity();
		assertEquals(SettingActivity.class.getName(), opened.getComponent().getClassName());
		ActivityController<SettingActivity> c = Robolectric.buildActivity(SettingActivity.class, opened).setup();

		for (int id : new int[] { R.id.FaBox, R.id.DhRin, R.id.AsSil, R.id.IsVib, R.id.MaRep, R.id.BeAd, R.id.lang_fr,
				R.id.EnMessage, R.id.FrMessage, R.id.Box12, R.id.AsHa })
			assertTrue(c.get().getResources().getResourceEntryName(id), ((android.widget.CompoundButton) c.get().findViewById(id)).isChecked());
		for (int id : new int[] { R.id.FaRin, R.id.DhBox, R.id.AsBox, R.id.IsBox, R.id.BeSil, R.id.EsMessage, R.id.autoDate,
				R.id.autoTimeZone, R.id.autoAngle, R.id.lang_en })
			assertFalse(c.get().getResources().getResourceEntryName(id), ((android.widget.CompoundButton) c.get().findViewById(id)).isChecked());
		// tuneDh shows 5 although nothing was stored for it, so 5 is the value shown when it is
		// absent. The angles are shown as float text, for example "15.0".
		assertEquals(Arrays.asList("16.5", "15.0", "2.5", "9 1445 10/03/2024 0", "7", "5", "2", "30"),
				Arrays.asList(text(c, R.id.fajrAngle), text(c, R.id.ishaAngle), text(c, R.id.editTimeZone), text(c, R.id.higirDate),
						text(c, R.id.tuneFa), text(c, R.id.tuneDh), text(c, R.id.tuneIs), text(c, R.id.tuneQi)));

		type(c, R.id.fajrAngle, "19.5");
		type(c, R.id.ishaAngle, "17");
		type(c, R.id.editTimeZone, "4");
		type(c, R.id.higirDate, "9 1445 11/03/2024 1");
		type(c, R.id.tuneQi, "25");
		type(c, R.id.tuneFa, "1");
		type(c, R.id.tuneDh, "2");
		type(c, R.id.tuneAs, "3");
		type(c, R.id.tuneMa, "4");
		type(c, R.id.tuneIs, "6");
		// Ring on clears Adhan and Silent of its prayer; Silent on clears Adhan of Qiyam; Vibrate and Repeat stand alone
		for (int id : new int[] { R.id.FaRin, R.id.AsBox, R.id.BeSil, R.id.DhVib, R.id.IsRep, R.id.MaRep, R.id.lang_de,
				R.id.FrMessage, R.id.EnMessage, R.id.autoAngle, R.id.Box12, R.id.AsHa })
			c.get().findViewById(id).performClick();
		assertFalse(box(c, R.id.FaBox).isChecked());
		assertFalse(box(c, R.id.AsSil).isChecked());
		assertFalse(box(c, R.id.BeAd).isChecked());
		assertFalse(((RadioButton) c.get().findViewById(R.id.lang_fr)).isChecked());
		// The language change reaches the base context's configuration at once, before any pause.
		assertEquals("de", c.get().getBaseContext().getResources().getConfiguration().locale.getLanguage());
		// Pausing is what writes the typed fields to the preferences.
		c.pause();

		Map<String, ?> saved = prefs().getAll();
		Map<String, Object> expected = new TreeMap<>();
		// FajrRing, AsrAdhan, BeforeSilent, DhuhrViber, IshaRepeat and AngleAuto come from the
		// clicks; DhuhrRing and IshaViber stay from the seed.
		for (String key : "FajrRing AsrAdhan BeforeSilent DhuhrViber DhuhrRing IshaViber IshaRepeat AngleAuto".split(" "))
			expected.put(key, true);
		// FajrAdhan, AsrSilent and BeforeAdhan are cleared by the exclusions; the rest are
		// switched off by the clicks.
		for (String key : "FajrAdhan FajrSilent AsrRing AsrSilent BeforeAdhan BeforeRing MaghribRepeat MessageFr MessageEn Format12 AsrHanafi".split(" "))
			expected.put(key, false);
		// Map.of takes at most ten pairs, so tuneIs is added separately below. The angles must be
		// stored as Float, the tunes as Integer and the zone as a String.
		expected.putAll(Map.of("lang", "de", "fajrAngleF", 19.5f, "ishaAngleF", 17f, "tmz_t", "4", "hijirDateText", "9 1445 11/03/2024 1",
				"tuneQiyam", 25, "tuneFa", 1, "tuneDh", 2, "tuneAs", 3, "tuneMa", 4));
		expected.put("tuneIs", 6);
		// Only the listed keys are compared; other stored keys are not checked.
		for (Map.Entry<String, Object> e : expected.entrySet())
			assertEquals(e.getKey(), e.getValue(), saved.get(e.getKey()));

		// the auto boxes are stored at once, and from then on the typed zone and date are no longer taken
		box(c, R.id.autoTimeZone).performClick();
		box(c, R.id.autoDate).performClick();
		type(c, R.id.editTimeZone, "9");
		type(c, R.id.higirDate, "1 1 01/01/2000 0");
		c.pause();
		// The zone stays "4" and the date stays the one saved before, although "9" and another
		// date were typed after the auto boxes went on.
		assertEquals(List.of(true, true, "4", "9 1445 11/03/2024 1"), List.of(prefs().getBoolean("AutoTimeZone", false),
				prefs().getBoolean("autoDate", false), prefs().getString("tmz_t", ""), prefs().getString("hijirDateText", "")));
	}

	// Rules of the settings screen: defaults on a first run, exclusions turned off, and fields that do not parse.
	@Test
	public void settingsDefaultsAndFieldsThatDoNotParse() {
		// No preferences are written before this screen opens, so every view shows its first-run
		// value.
		ActivityController<SettingActivity> c = Robolectric.buildActivity(SettingActivity.class).setup();
		// nothing stored: the language of the resources (en) with its message box and the 12-hour format, auto modes on
		for (int id : new int[] { R.id.lang_en, R.id.EnMessage, R.id.Box12, R.id.autoDate, R.id.autoTimeZone, R.id.autoAngle })
			assertTrue(((android.widget.CompoundButton) c.get().findViewById(id)).isChecked());
		// First-run values: Fajr angle 18, Isha angle 13, Qiyam tune 20 and Maghrib tune 5.
		assertEquals(Arrays.asList("18.0", "13.0", "20", "5"), Arrays.asList(text(c, R.id.fajrAngle), text(c, R.id.ishaAngle),
				text(c, R.id.tuneQi), text(c, R.id.tuneMa)));
		// turning a box off clears only that box
		box(c, R.id.MaBox).performClick();
		box(c, R.id.MaVib).performClick();
		box(c, R.id.MaBox).performClick();
		// Each default passed to getBoolean is the opposite of the expected value, so a match
		// proves the value was written. Clearing MaBox leaves MaghribViber true, and Ring and
		// Silent read false.
		assertEquals(List.of(false, true, false, false), List.of(prefs().getBoolean("MaghribAdhan", true),
				prefs().getBoolean("MaghribViber", false), prefs().getBoolean("MaghribRing", true), prefs().getBoolean("MaghribSilent", true)));
		// a blank field keeps the value shown, and the fields parsed after it are skipped
		type(c, R.id.tuneFa, "9");
		type(c, R.id.tuneQi, "");
		c.pause();
		// The 9 typed for Fajr is lost: tuneFa stays 5 and tuneQiyam keeps the shown 20. This
		// shows that Qiyam is parsed before the Fajr tune.
		assertEquals(List.of(20, 5), List.of(prefs().getInt("tuneQiyam", 0), prefs().getInt("tuneFa", 0)));
		// a non-number angle keeps the default; the zone, date and tune values after it are still saved
		type(c, R.id.tuneQi, "15");
		type(c, R.id.fajrAngle, "abc");
		c.pause();
		// "abc" leaves fajrAngleF at 18 while the Qiyam tune of 15 is still saved.
		assertEquals(List.of(18f, 15), List.of(prefs().getFloat("fajrAngleF", 0), prefs().getInt("tuneQiyam", 0)));
	}

	// Saving from the settings enqueues AlarmService, whose work arms the alarm, and wakes the widget.
	@Test
	public void savingEnqueuesAlarmServiceAndWakesTheWidget() {
		prefs().edit().putString("latT", LAT).putString("lngT", LNG).commit();
		grantExactAlarms();
		ActivityController<SettingActivity> c = Robolectric.buildActivity(SettingActivity.class).setup();
		// Broadcasts sent during setup are dropped, so only those caused by the click are counted.
		shadowOf(app).clearBroadcastIntents();
		box(c, R.id.DhRin).performClick();
		JobInfo job = app.getSystemService(JobScheduler.class).getPendingJob(3);
		assertEquals(AlarmService.class.getName(), job.getService().getClassName());
		boolean widget = false;
		for (Intent i : shadowOf(app).getBroadcastIntents())
			widget |= "alarm_service_islam_ms".equals(i.getAction()) && QiblaWidget.class.getName().equals(i.getComponent().getClassName());
		assertTrue(widget);
		// The enqueued job is not executed by the scheduler, so its work is run by hand; with
		// DhRin on, only Dhuhr gets an alarm.
		runAlarmService();
		assertEquals(Set.of("adhan_dhuhr"), scheduled().keySet());
	}

	// For a saved place, one exact alarm per enabled prayer at its time plus its tune, tomorrow's once passed.
	@Test
	public void alarmServiceSchedulesEnabledPrayers() {
		// At 09:00 local time, Fajr and Qiyam have passed and move to tomorrow, while Asr and Isha
		// are still ahead today.
		zoneAt(9 * 60);
		prefs().edit().putString("latT", LAT).putString("lngT", LNG).putBoolean("AutoTimeZone", false).putString("tmz_t", "3")
				.putBoolean("FajrAdhan", true).putBoolean("AsrRing", true).putBoolean("IshaViber", true)
				.putBoolean("BeforeSilent", true).putBoolean("MaghribRepeat", true).putInt("tuneAs", 30).commit();
		grantExactAlarms();
		runAlarmService();
		Map<String, ShadowAlarmManager.ScheduledAlarm> alarms = scheduled();
		// Repeat alone arms nothing
		assertEquals(Set.of("adhan_asr", "adhan_fajr", "adhan_isha", "adhan_qiyam"), alarms.keySet());
		// The times are computed with the manual offset 3, as stored in tmz_t, and compared with
		// each alarm's clock time in the device zone.
		ArrayList<String> t = timesOf(Calendar.getInstance(), 3);
		// Fajr and Isha ring 5 minutes after their times with no tune stored. Qiyam rings 20
		// minutes before Fajr. Asr takes the stored 30.
		assertRingsAt(alarms.get("adhan_fajr"), 1, t.get(0), 5);
		assertRingsAt(alarms.get("adhan_qiyam"), 1, t.get(0), -20);
		assertRingsAt(alarms.get("adhan_asr"), 0, t.get(3), 30);
		assertRingsAt(alarms.get("adhan_isha"), 0, t.get(6), 5);
		// The Isha alarm carries AlarmClockInfo, so it was set as an alarm clock.
		assertNotNull(alarms.get("adhan_isha").getAlarmClockInfo());
		Intent isha = shadowOf(alarms.get("adhan_isha").operation).getSavedIntent();
		assertEquals(AdhanAlarm.class.getName(), isha.getComponent().getClassName());
		// Each default is the opposite of the expected value, so every extra must be present. Only
		// vibrate is on for Isha; its Repeat is false although MaghribRepeat is on.
		assertEquals(List.of(true, false, false, false, false), List.of(isha.getBooleanExtra("Viber", false),
				isha.getBooleanExtra("Adhan", true), isha.getBooleanExtra("Sound", true), isha.getBooleanExtra("Silent", true), isha.getBooleanExtra("Repeat", true)));
	}

	// In a half-hour zone (+5:30) the Dhuhr alarm rings at the time the main screen shows.
	@Test
	public void dhuhrAlarmInHalfHourZoneRingsAtTheShownTime() {
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
		// With the 24-hour format, the shown time ends in "HH:mm", which the last five characters
		// compare against.
		prefs().edit().putString("latT", "28.6139").putString("lngT", "77.209").putBoolean("Format12", false).putBoolean("DhuhrAdhan", true).commit();
		grantExactAlarms();
		String shown = ((android.widget.TextView) Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.dhuhr)).getText().toString();
		runAlarmService();
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(scheduled().get("adhan_dhuhr").triggerAtTime);
		// Locale.US keeps the formatted digits ASCII, whatever the default locale.
		assertEquals(shown.substring(shown.length() - 5), String.format(Locale.US, "%02d:%02d", at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE)));
	}

	// Rules of AlarmService: no place, no alarm; Qiyam keeps to the 18-degree dawn; the manual offset; turning off cancels.
	@Test
	public void alarmServiceRules() {
		zoneAt(9 * 60);
		grantExactAlarms();
		prefs().edit().putBoolean("FajrAdhan", true).putBoolean("BeforeAdhan", true).putBoolean("IshaAdhan", true)
				.putBoolean("AutoTimeZone", false).putString("tmz_t", "3").commit();
		runAlarmService();
		// With no latT and lngT stored, nothing is armed even though three prayers are on.
		assertTrue(scheduled().isEmpty());
		prefs().edit().putString("latT", LAT).putString("lngT", LNG).commit();
		runAlarmService();
		Map<String, ShadowAlarmManager.ScheduledAlarm> before = scheduled();
		// The Fajr angle goes from the 18 default to 15, the manual offset from 3 to 4, and Isha
		// is turned off.
		prefs().edit().putFloat("fajrAngleF", 15f).putString("tmz_t", "4").putBoolean("IshaAdhan", false).commit();
		runAlarmService();
		Map<String, ShadowAlarmManager.ScheduledAlarm> after = scheduled();
		// The Isha alarm is gone, so turning a prayer off cancels its alarm.
		assertEquals(Set.of("adhan_fajr", "adhan_qiyam"), after.keySet());
		long hour = 3600000;
		// Qiyam moves exactly one hour, within a minute, which is only the offset change: it
		// ignores fajrAngleF and keeps the 18-degree dawn.
		assertEquals(hour, after.get("adhan_qiyam").triggerAtTime - before.get("adhan_qiyam").triggerAtTime, 60000);
		// Once the hour is removed, Fajr moves 10 to 25 minutes later, because the smaller
		// 15-degree angle puts dawn later.
		long fajrLater = after.get("adhan_fajr").triggerAtTime - before.get("adhan_fajr").triggerAtTime - hour;
		assertTrue(fajrLater / 60000 + " min", fajrLater > 10 * 60000 && fajrLater < 25 * 60000);
	}

	// API 33+ permissions are asked for on opening and on turning an alarm on; request 12 granted queues the adhan files.
	@Test
	public void permissionRequestsAndAdhanDownloads() throws Exception {
		ActivityController<SettingActivity> c = Robolectric.buildActivity(SettingActivity.class).setup();
		// Opening the screen asks only for POST_NOTIFICATIONS.
		assertEquals(List.of(Manifest.permission.POST_NOTIFICATIONS), List.of(shadowOf(c.get()).getLastRequestedPermission().requestedPermissions));
		box(c, R.id.FaBox).performClick();
		// Turning an alarm on asks for USE_EXACT_ALARM and opens the exact-alarm settings page for
		// this package.
		assertEquals(List.of(Manifest.permission.USE_EXACT_ALARM), List.of(shadowOf(c.get()).getLastRequestedPermission().requestedPermissions));
		Intent exact = shadowOf(c.get()).getNextStartedActivity();
		assertEquals(android.provider.Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, exact.getAction());
		assertEquals("package:" + app.getPackageName(), exact.getDataString());
		// once granted, turning another alarm on asks for nothing
		shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
		// Started activities are drained below, so the later null check sees only what the next
		// click starts.
		grantExactAlarms();
		while (shadowOf(c.get()).getNextStartedActivity() != null);
		box(c, R.id.DhVib).performClick();
		assertNull(shadowOf(c.get()).getNextStartedActivity());

		java.io.File downloads = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "Download");
		downloads.mkdirs();
		new java.io.File(downloads, "adhan.mp3").delete();
		new java.io.File(downloads, "adhanfajr.mp3").createNewFile();
		// Result 0 is PERMISSION_GRANTED. With adhan.mp3 missing and adhanfajr.mp3 present, only
		// adhan.mp3 is queued.
		c.get().onRequestPermissionsResult(12, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, new int[] { 0 });
		new java.io.File(downloads, "adhanfajr.mp3").delete();
		// With both files now missing, both are queued, which gives three requests in all.
		c.get().onRequestPermissionsResult(12, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, new int[] { 0 });
		org.robolectric.shadows.ShadowDownloadManager manager = shadowOf(app.getSystemService(android.app.DownloadManager.class));
		List<String> queued = new ArrayList<>();
		// Request ids are read from 0 up to the request count.
		for (long id = 0; id < manager.getRequestCount(); id++) {
			org.robolectric.shadows.ShadowDownloadManager.ShadowRequest r = shadowOf(manager.getRequest(id));
			queued.add(r.getUri() + " " + r.getTitle() + " " + r.getDestination().getLastPathSegment());
		}
		String url = "https://archive.org/download/dhikr_islam/";
		// Each entry is the source, the title and the destination file name, in queue order.
		assertEquals(List.of(url + "adhan.mp3 Adhan Download adhan.mp3", url + "adhanfajr.mp3 Adhan Fajr Download adhanfajr.mp3",
				url + "adhan.mp3 Adhan Download adhan.mp3"), queued);
	}
}
