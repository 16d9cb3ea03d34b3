/*
 * Robolectric tests of the adhan path. Preferences are written, the scheduling service is started,
 * an alarm is fired through the shadow alarm manager, and the notification and its channel are
 * inspected. Two schedulers are covered. AlarmService with AdhanAlarm uses one channel per prayer
 * and option set. ServiceStart reads the older preference keys, posts on the shared "channel" and
 * publishes the saved place as a broadcast. Helpers such as prefs(), alarms(), scheduled() and
 * LAT/LNG come from SettingsAlarmsTest by static import. Every test runs in the Riyadh zone and
 * gets the previous default zone back afterwards.
 */
package net.jalrodex.qiblasalat;

import static net.jalrodex.qiblasalat.SettingsAlarmsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;

import java.util.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

import app.prayer.PrayerTimeCalculator;

@RunWith(RobolectricTestRunner.class)
public class AdhanNotificationsTest {
	/**
	 * The single Robolectric application, used by every helper here.
	 */
	final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Captured when the test instance is built, before riyadh() replaces the default, so
	 * restoreZone can put it back.
	 */
	final TimeZone zone = TimeZone.getDefault();

	@Before
	public void riyadh() throws Exception {
		TestDevice.forgetLibraryState();
		// Riyadh sits at UTC+3 all year with no daylight saving, so the HH:mm checks below agree
		// with the calculator's zone argument of 3.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Riyadh"));
	}

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	ShadowNotificationManager notifications() {
		return shadowOf(app.getSystemService(NotificationManager.class));
	}

	/**
	 * Firing only sends the alarm's PendingIntent.
	 */
	void fire(ShadowAlarmManager.ScheduledAlarm alarm) {
		alarms().fireAlarm(alarm);
		// Idling the main looper runs the targeted receiver, so its notification exists before the
		// caller reads it.
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Builds the resource URI of a raw resource id, the form a channel's sound is compared
	 * against.
	 */
	String raw(int id) {
		return "android.resource://" + app.getPackageName() + "/" + id;
	}

	// The Fajr alarm fires and AdhanAlarm posts its notification with the adhanfajr sound, vibration and repeat.
	@Test
	public void firedAlarmPostsThePrayersNotification() {
		// Adhan, vibration and repeat are switched on for fajr. The channel checked below is named
		// from the label plus "AdhanViber".
		prefs().edit().putString("latT", LAT).putString("lngT", LNG).putBoolean("FajrAdhan", true)
				.putBoolean("FajrViber", true).putBoolean("FajrRepeat", true).commit();
		grantExactAlarms();
		runAlarmService();
		// scheduled() is used as a map keyed by alarm action; "adhan_fajr" is the action
		// AlarmService gives the fajr alarm.
		fire(scheduled().get("adhan_fajr"));

		// Index 0 holds this notification, because nothing else is posted in this test.
		Notification n = notifications().getNotification(0);
		String label = app.getString(R.string.fajrLabel);
		assertEquals(app.getString(R.string.adhan), n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals(label, n.extras.getString(Notification.EXTRA_TEXT));
		// The channel id joins the label with the chosen options, so each combination gets its own
		// channel. A channel's sound and vibration stay fixed once it has been created.
		assertEquals(label + "AdhanViber", n.getChannelId());
		// The repeat option shows up as FLAG_INSISTENT, so the sound loops until the user acts.
		assertTrue((n.flags & Notification.FLAG_INSISTENT) != 0);
		assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0); // repeat keeps the tap dismissing it
		NotificationChannel channel = app.getSystemService(NotificationManager.class).getNotificationChannel(label + "AdhanViber");
		assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.getImportance());
		assertEquals(Uri.parse(raw(R.raw.adhanfajr)), channel.getSound());
		assertTrue(channel.shouldVibrate());
		assertArrayEquals(new long[] { 100, 200, 300, 400, 500, 400, 300, 200, 400 }, channel.getVibrationPattern());
		// The tap opens an activity, and that activity is MainActivity.
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertTrue(shadowOf(n.contentIntent).isActivityIntent());
		assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
	}

	// Rules of AdhanAlarm: Ring wins over Adhan with the default alarm sound, other prayers use adhan, no repeat no insistence.
	@Test
	public void soundTypeAndLabelPerPrayer() {
		// create() is enough here: only buildAlarmIntent is used, to make the same intents the
		// service schedules.
		AlarmService service = Robolectric.buildService(AlarmService.class).create().get();
		AdhanAlarm receiver = new AdhanAlarm();
		// Maghrib has both of the first two flags set and ends on the "Sound" channel with the
		// default alarm sound; qiyam has only the first flag and ends on the "Adhan" channel.
		receiver.onReceive(app, service.buildAlarmIntent("adhan_maghrib", true, true, false, false, false));
		receiver.onReceive(app, service.buildAlarmIntent("adhan_qiyam", true, false, false, false, false));
		receiver.onReceive(app, new Intent(app, AdhanAlarm.class));
		NotificationManager manager = app.getSystemService(NotificationManager.class);
		String maghrib = app.getString(R.string.maghribLabel), qiyam = app.getString(R.string.qiyamLabel);
		assertEquals(android.provider.Settings.System.DEFAULT_ALARM_ALERT_URI, manager.getNotificationChannel(maghrib + "Sound").getSound());
		// The default-alarm-sound channel is created without vibration.
		assertFalse(manager.getNotificationChannel(maghrib + "Sound").shouldVibrate());
		assertEquals(Uri.parse(raw(R.raw.adhan)), manager.getNotificationChannel(qiyam + "Adhan").getSound());
		// one id for all: the last prayer replaces the earlier one, and an intent without action posts nothing
		Notification n = notifications().getNotification(0);
		assertEquals(1, notifications().getAllNotifications().size());
		assertEquals(qiyam, n.extras.getString(Notification.EXTRA_TEXT));
		// No repeat flag was passed, so FLAG_INSISTENT stays clear.
		assertEquals(0, n.flags & Notification.FLAG_INSISTENT);
	}

	// ServiceStart re-arms midnight, broadcasts the saved place, arms the enabled prayers; each receiver notifies.
	@Test
	public void serviceStartArmsTheOlderAlarms() {
		// These are the older keys: "lat"/"lng" instead of "latT"/"lngT", and bare prayer names as
		// the switches, with "Hanafi" for the asr school.
		prefs().edit().putString("lat", LAT).putString("lng", LNG).putString("uplace", "Mecca").putBoolean("Hanafi", true)
				.putBoolean("Fajr", true).putBoolean("Asr", true).putBoolean("Isha", true).commit();
		List<Intent> local = new ArrayList<>();
		// Collects the service's local PRAY_CHANGED broadcasts so their extras can be read.
		androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(app).registerReceiver(
				new android.content.BroadcastReceiver() {
					public void onReceive(android.content.Context c, Intent i) { local.add(i); }
				}, new android.content.IntentFilter("net.jalrodex.qiblasalat.PRAY_CHANGED"));
		// Taken before the start, so every trigger can be checked to fall after it.
		long now = System.currentTimeMillis();
		// No flags and start id 1. The controller calls onStartCommand directly, so the broadcasts
		// and alarms exist when it returns.
		Robolectric.buildService(ServiceStart.class).create().startCommand(0, 1);

		Intent pray = local.get(0);
		assertEquals(List.of(21.4225, 39.8262, true, "Mecca"), List.of(pray.getDoubleExtra("lat", 0), pray.getDoubleExtra("lng", 0),
				pray.getBooleanExtra("hnf", false), pray.getStringExtra("uplace")));
		// The same action also goes out as an ordinary broadcast restricted to this package.
		assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> i.getAction().equals(pray.getAction()) && app.getPackageName().equals(i.getPackage())));

		Map<String, ShadowAlarmManager.ScheduledAlarm> alarms = scheduled();
		// Keys are target class names with a leading dot. There are only the three prayers
		// switched on, plus the AlarmService midnight alarm.
		assertEquals(Set.of(".AdhanFajr", ".AdhanAsr", ".AdhanIsha", ".AlarmService"), alarms.keySet());
		PrayerTimeCalculator calculator = new PrayerTimeCalculator();
		calculator.setSchool(PrayerTimeCalculator.hanafiSchool);
		Calendar day = Calendar.getInstance();
		day.setTimeInMillis(now);
		// The expected clock times come from the calculator in Hanafi mode at zone 3. Indexes 0, 3
		// and 6 of the list are read as fajr, asr and isha.
		ArrayList<String> t = calculator.getPrayerTimes(day, 21.4225, 39.8262, 3);
		Map<String, String> expected = Map.of(".AlarmService", "00:00", ".AdhanFajr", t.get(0), ".AdhanAsr", t.get(3), ".AdhanIsha", t.get(6));
		for (Map.Entry<String, String> e : expected.entrySet()) {
			ShadowAlarmManager.ScheduledAlarm a = alarms.get(e.getKey());
			assertEquals(AlarmManager.RTC_WAKEUP, a.type);
			// Each trigger lies after the start and no more than a day ahead. That is the next
			// occurrence: today's if it is still to come, otherwise tomorrow's.
			assertTrue(e.getKey(), a.triggerAtTime > now && a.triggerAtTime <= System.currentTimeMillis() + AlarmManager.INTERVAL_DAY);
			// Formatting in the default zone, Riyadh, compares wall-clock HH:mm.
			assertEquals(e.getKey(), e.getValue(), new java.text.SimpleDateFormat("HH:mm", Locale.US).format(new Date(a.triggerAtTime)));
		}

		fire(alarms.get(".AdhanFajr"));
		fire(alarms.get(".AdhanIsha"));
		// Ids 0 and 1: unlike AdhanAlarm, this path posts each prayer under its own id, so both
		// notifications remain.
		Notification fajr = notifications().getNotification(0), isha = notifications().getNotification(1);
		assertEquals(List.of("channel", "Salat al-Fajr  صلاة الفجر"), List.of(fajr.getChannelId(), fajr.extras.getString(Notification.EXTRA_TEXT)));
		assertEquals(List.of("channel", "Salat al-Ishaa  صلاة العشاء"), List.of(isha.getChannelId(), isha.extras.getString(Notification.EXTRA_TEXT)));
		// notNumber reaches 2 after the two prayers fire.
		assertEquals(2, prefs().getInt("notNumber", 0));
		assertEquals(MainActivity.class.getName(), shadowOf(isha.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	// Rule of ServiceStart: a prayer turned off is cancelled on the next start of the running service.
	@Test
	public void serviceStartCancelsAPrayerTurnedOff() {
		prefs().edit().putBoolean("Dhuhr", true).putBoolean("Maghrib", true).commit();
		// The controller is kept so a later command reaches the same running instance.
		ServiceController<ServiceStart> running = Robolectric.buildService(ServiceStart.class).create().startCommand(0, 1);
		// The first start arms only the two prayers switched on, plus the midnight alarm.
		assertEquals(Set.of(".AdhanDhuhr", ".AdhanMaghrib", ".AlarmService"), scheduled().keySet());
		prefs().edit().putBoolean("Dhuhr", false).commit();
		// Start id 2 on the same instance re-reads the switches and cancels Dhuhr.
		running.startCommand(0, 2);
		assertEquals(Set.of(".AdhanMaghrib", ".AlarmService"), scheduled().keySet());
		// and by a fresh instance, as when the system has re-created the service
		prefs().edit().putBoolean("Maghrib", false).commit();
		// A new instance with start id 1 again applies the switches, cancelling Maghrib.
		Robolectric.buildService(ServiceStart.class).create().startCommand(0, 1);
		assertEquals(Set.of(".AlarmService"), scheduled().keySet());
	}
}
