/*
 * Rebuilds the day's alarms on each start command. It books a wake-up for the next midnight, reads
 * the saved location and school, broadcasts them, computes prayer times with PrayerTimeCalculator
 * and sets or cancels one exact alarm per prayer. Each schedule method turns an hour and minute
 * into the next future occurrence and gives AlarmManager a broadcast pending intent for its
 * receiver class. Each cancel method rebuilds that same pending intent so AlarmManager can match
 * and drop it. Binding is refused, so the service works through start commands.
 */
package net.jalrodex.qiblasalat;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import app.prayer.PrayerTimeCalculator;

public class ServiceStart extends Service {

    /**
     * Fetched again on every schedule or cancel call, so none needs to be set beforehand.
     */
    AlarmManager fajrAlarm, dhuhrAlarm, asrAlarm, maghribAlarm, ishaAlarm, midnightAlarm;
    String prefsName = "MyPrefs";
    Boolean fajrEnabled, dhuhrEnabled, asrEnabled, maghribEnabled, ishaEnabled;
    int fajrHour, fajrMinute, dhuhrHour, dhuhrMinute;
    int asrHour, asrMinute, maghribHour, maghribMinute;
    int ishaHour, ishaMinute;
    boolean hanafi;
    double latitude, longitude;
    SharedPreferences prefs;

    /**
     * Overwritten on every schedule or cancel call; no method reads an earlier value.
     */
    PendingIntent midnightIntent, ishaIntent;
    PendingIntent dhuhrIntent, fajrIntent, asrIntent, maghribIntent;
    String latString, lngString;

    /**
     * Only hour and minute are cleared, so the target is today at 00:00 plus the current seconds,
     * which has already passed at any later moment; adding one day gives the coming midnight.
     * Example: called at 15:20:30, it yields tomorrow at 00:00:30.
     */
    public void scheduleMidnightAlarm() {
        // Set the alarm to start at 00:00

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);

        long time = calendar.getTimeInMillis();

        if (calendar.getTimeInMillis() < System.currentTimeMillis()) {
            time += AlarmManager.INTERVAL_DAY;
        }

// Create pending intent
        midnightIntent = PendingIntent.getBroadcast(this, 0, new Intent(this, AlarmService.class), PendingIntent.FLAG_IMMUTABLE);

        // Schedule alarm
        midnightAlarm = (AlarmManager) getSystemService(ALARM_SERVICE);


        // From KitKat on this is a one-shot exact alarm, not repeated by this call; older versions
        // repeat it every day.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            midnightAlarm.setExact(AlarmManager.RTC_WAKEUP, time, midnightIntent);
        } else {
            midnightAlarm.setRepeating(AlarmManager.RTC_WAKEUP, time, AlarmManager.INTERVAL_DAY, midnightIntent);
        }
    }

    // Schedule Fajr prayer alarm
    public void scheduleFajr(int hour, int minute) {
        // Places the alarm at the given hour and minute today, keeping the current seconds, and
        // moves it one day ahead if that moment has passed. Example: at 14:00, 05:30 lands on
        // tomorrow at 05:30, while 18:45 stays today.
        Calendar prayerTime = Calendar.getInstance();
        prayerTime.setTimeInMillis(System.currentTimeMillis());
        prayerTime.set(Calendar.HOUR_OF_DAY, hour);
        prayerTime.set(Calendar.MINUTE, minute);

        long time = prayerTime.getTimeInMillis();

        if (prayerTime.getTimeInMillis() < System.currentTimeMillis()) {
            time += AlarmManager.INTERVAL_DAY;
        }

        // Every alarm here uses request code 0, but each targets a different class, so the pending
        // intents stay distinct. With no update or cancel flag, an existing matching one is reused.
        fajrIntent = PendingIntent.getBroadcast(this, 0, new Intent(this, AdhanFajr.class), PendingIntent.FLAG_IMMUTABLE);
        fajrAlarm = (AlarmManager) getSystemService(ALARM_SERVICE);

        // The same version split as the midnight alarm: exact and one-shot from KitKat, daily
        // repeating before.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            fajrAlarm.setExact(AlarmManager.RTC_WAKEUP, time, fajrIntent);
        } else {
            fajrAlarm.setRepeating(AlarmManager.RTC_WAKEUP, time, AlarmManager.INTERVAL_DAY, fajrIntent);
        }
    }

    /**
     * The pending intent is made again here, so an alarm set by an earlier instance is cancelled
     * too.
     */
    public void cancelFajr() {
        fajrIntent = PendingIntent.getBroadcast(this, 0, new Intent(this, AdhanFajr.class), PendingIntent.FLAG_IMMUTABLE);
        fajrAlarm = (AlarmManager) getSystemService(ALARM_SERVICE);
        // getSystemService may return null, hence the check before cancel.
        if (fajrAlarm != null) {
            fajrAlarm.cancel(fajrIntent);
        }
    }

    // Schedule Dhuhr prayer alarm
    public void scheduleDhuhr(int hour, int minute) {
        // Same time computation as scheduleFajr; only the receiver class differs.
        Calendar prayerTime = Calendar.getInstance();
        prayerTime.setTimeInMillis(System.currentTimeMillis());
        prayerTime.set(Calendar.HOUR_OF_DAY, hour);
        prayerTime.set(Calendar.MINUTE, minute);

        long time = prayerTime.getTimeInMillis();

        if (prayerTime.getTimeInMillis() < System.currentTimeMillis()) {
            time += AlarmManager.INTERVAL_DAY;
        }

        // cancelDhuhr must rebuild this intent with the same receiver class and request code, or
        // the cancel will not match it.
        dhuhrIntent = PendingIntent.getBroadcast(this, 0, new Intent(this, AdhanDhuhr.class), PendingIntent.FLAG_IMMUTABLE);
        dhuhrAlarm = (AlarmManager) getSystemService(ALARM_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            dhuhrAlarm.setExact(AlarmManager.RTC_WAKEUP, time, dhuhrIntent);
        } else {
            dhuhrAlarm.setRepeating(AlarmManager.RTC_WAKEUP, time, AlarmManager.INTERVAL_DAY, dhuhrIntent);
        }
    }

    public void cancelDhuhr() {
        // Rebuilt exactly as in scheduleDhuhr so AlarmManager finds the alarm booked by any
        // earlier run.
        dhuhrIntent = PendingIntent.getBroadcast(this, 0, new Intent(this, AdhanDhuhr.class), PendingIntent.FLAG_IMMUTABLE);
        dhuhrAlarm = (AlarmManager) getSystemService(ALARM_SERVICE);
        if (dhuhrAlarm != null) {
            dhuhrAlarm.cancel(dhuhrIntent);
        }
    }

    // Schedule Asr prayer alarm
    public void scheduleAsr(int hour, int minute) {
        // Same next-occurrence rule: a time already passed today moves to tomorrow.
        Calendar prayerTime = Calendar.getInstance();
        prayerTime.setTimeInMillis(System.currentTimeMillis());
        prayerTime.set(Calendar.HOUR_OF_DAY, hour);
        prayerTime.set(Calendar.MINUTE, minute);

        long time = prayerTime.getTimeInMillis();

        if (prayerTime.getTimeInMillis() < System.currentTimeMillis()) {
            time += AlarmManager.INTERVAL_DAY;
        }

        // Targets AdhanAsr; cancelAsr builds the matching intent.
        asrIntent = PendingIntent.getBroadcast(this, 0, new Intent(this, AdhanAsr.class), PendingIntent.FLAG_IMMUTABLE);
        asrAlarm = (AlarmManager) getSystemService(ALARM_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            asrAlarm.setExact(AlarmManager.RTC_WAKEUP, time, asrIntent);
        } else {
            asrAlarm.setRepeating(AlarmManager.RTC_WAKEUP, time, AlarmManager.INTERVAL_DAY, asrIntent);
        }
    }

    public void cancelAsr() {
        asrIntent = PendingIntent.getBroadcast(this, 0, new Intent(this, AdhanAsr.class), PendingIntent.FLAG_IMMUTABLE);
        asrAlarm = (AlarmManager) getSystemService(ALARM_SERVICE);
        if (asrAlarm != null) {
            asrAlarm.cancel(asrIntent);
        }
    }

    // Schedule Maghrib prayer alarm
    public void scheduleMaghrib(int hour, int minute) {
        // Same next-occurrence rule as the other prayers.
        Calendar prayerTime = Calendar.getInstance();
        prayerTime.setTimeInMillis(System.currentTimeMillis());
        prayerTime.set(Calendar.HOUR_OF_DAY, hour);
        prayerTime.set(Calendar.MINUTE, minute);

        long time = prayerTime.getTimeInMillis();

        if (prayerTime.getTimeInMillis() < System.currentTimeMillis()) {
            time += AlarmManager.INTERVAL_DAY;
        }

        // Targets AdhanMaghrib; cancelMaghrib builds the matching intent.
        maghribIntent = PendingIntent.getBroadcast(this, 0, new Intent(this, AdhanMaghrib.class), PendingIntent.FLAG_IMMUTABLE);
        maghribAlarm = (AlarmManager) getSystemService(ALARM_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            maghribAlarm.setExact(AlarmManager.RTC_WAKEUP, time, maghribIntent);
        } else {
            maghribAlarm.setRepeating(AlarmManager.RTC_WAKEUP, time, AlarmManager.INTERVAL_DAY, maghribIntent);
        }
    }

    public void cancelMaghrib() {
        maghribIntent = PendingIntent.getBroadcast(this, 0, new Intent(this, AdhanMaghrib.class), PendingIntent.FLAG_IMMUTABLE);
        maghribAlarm = (AlarmManager) getSystemService(ALARM_SERVICE);
        if (maghribAlarm != null) {
            maghribAlarm.cancel(maghribIntent);
        }
    }

    // Schedule Isha prayer alarm
    public void scheduleIsha(int hour, int minute) {
        // Same next-occurrence rule as the other prayers.
        Calendar prayerTime = Calendar.getInstance();
        prayerTime.setTimeInMillis(System.currentTimeMillis());
        prayerTime.set(Calendar.HOUR_OF_DAY, hour);
        prayerTime.set(Calendar.MINUTE, minute);

        long time = prayerTime.getTimeInMillis();

        if (prayerTime.getTimeInMillis() < System.currentTimeMillis()) {
            time += AlarmManager.INTERVAL_DAY;
        }

        // Targets AdhanIsha; cancelIsha builds the matching intent.
        ishaIntent = PendingIntent.getBroadcast(this, 0, new Intent(this, AdhanIsha.class), PendingIntent.FLAG_IMMUTABLE);
        ishaAlarm = (AlarmManager) getSystemService(ALARM_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ishaAlarm.setExact(AlarmManager.RTC_WAKEUP, time, ishaIntent);
        } else {
            ishaAlarm.setRepeating(AlarmManager.RTC_WAKEUP, time, AlarmManager.INTERVAL_DAY, ishaIntent);
        }
    }

    public void cancelIsha() {
        ishaIntent = PendingIntent.getBroadcast(this, 0, new Intent(this, AdhanIsha.class), PendingIntent.FLAG_IMMUTABLE);
        ishaAlarm = (AlarmManager) getSystemService(ALARM_SERVICE);
        if (ishaAlarm != null) {
            ishaAlarm.cancel(ishaIntent);
        }
    }


    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means no client can bind to this service.
        return null;
    }

    /**
     * Broadcasts the saved location, recomputes today's prayer times and
     * schedules or cancels the alarm of each prayer.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Booked first, before any preference is read, so it is set even if parsing the stored
        // location below throws.
        scheduleMidnightAlarm();

        prefs = this.getSharedPreferences(prefsName, MODE_PRIVATE);
        latString = prefs.getString("lat", "48.8946897");
        lngString = prefs.getString("lng", "2.34700529");
        hanafi = prefs.getBoolean("Hanafi", false);
        // A stored value that is not a number makes parseDouble throw NumberFormatException,
        // ending this call before any prayer alarm is touched.
        latitude = Double.parseDouble(latString);
        longitude = Double.parseDouble(lngString);
        String userInputPlace = prefs.getString("uplace", "Paris, France");

        Intent prayIntent = new Intent();
        prayIntent.setAction("net.jalrodex.qiblasalat.PRAY_CHANGED");
        // setPackage limits the system-wide broadcast to this app; the same intent also goes to
        // local receivers.
        prayIntent.setPackage(getPackageName());
        prayIntent.putExtra("lat", latitude);
        prayIntent.putExtra("lng", longitude);
        prayIntent.putExtra("hnf", hanafi);
        prayIntent.putExtra("uplace", userInputPlace);
        sendBroadcast(prayIntent);
        LocalBroadcastManager.getInstance(this).sendBroadcast(prayIntent);

        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());

        int gmtOffset = calendar.get(Calendar.ZONE_OFFSET);
        // Both offsets are in milliseconds, and dividing by 3,600,000 gives hours with fractions
        // kept. Example: a 19,800,000 ms zone offset with no daylight saving gives 5.5.
        double timezone = (gmtOffset + calendar.get(Calendar.DST_OFFSET)) / 3600000.0;

        Calendar today = Calendar.getInstance();
        PrayerTimeCalculator prayerTimes = new PrayerTimeCalculator();

        // The school is a setting of the calculator instance, so it has to be chosen before
        // getPrayerTimes is called.
        if (hanafi) {
            prayerTimes.setSchool(prayerTimes.hanafiSchool);
        } else {
            prayerTimes.setSchool(prayerTimes.standardSchool);
        }


        ArrayList<String> timeStrings = prayerTimes.getPrayerTimes(today, latitude, longitude, timezone);


        // Entries 0, 2, 3, 5 and 6 are read for the five prayers, and the other entries are not
        // scheduled. Each string holds a two-digit hour at positions 0–1 and a minute at 3–4, so
        // "05:07" gives 5 and 7; a shorter string throws.
        fajrHour = Integer.parseInt(timeStrings.get(0).substring(0, 2));
        fajrMinute = Integer.parseInt(timeStrings.get(0).substring(3, 5));

        dhuhrHour = Integer.parseInt(timeStrings.get(2).substring(0, 2));
        dhuhrMinute = Integer.parseInt(timeStrings.get(2).substring(3, 5));

        asrHour = Integer.parseInt(timeStrings.get(3).substring(0, 2));
        asrMinute = Integer.parseInt(timeStrings.get(3).substring(3, 5));

        maghribHour = Integer.parseInt(timeStrings.get(5).substring(0, 2));
        maghribMinute = Integer.parseInt(timeStrings.get(5).substring(3, 5));

        ishaHour = Integer.parseInt(timeStrings.get(6).substring(0, 2));
        ishaMinute = Integer.parseInt(timeStrings.get(6).substring(3, 5));

        // Every prayer switch defaults to off, so no prayer alarm is set until it is turned on.
        fajrEnabled = prefs.getBoolean("Fajr", false);
        dhuhrEnabled = prefs.getBoolean("Dhuhr", false);
        asrEnabled = prefs.getBoolean("Asr", false);
        maghribEnabled = prefs.getBoolean("Maghrib", false);
        ishaEnabled = prefs.getBoolean("Isha", false);

        // Cancelling when a prayer is off removes any alarm left from an earlier run, because the
        // pending intent is rebuilt to match.
        if (fajrEnabled) {
            scheduleFajr(fajrHour, fajrMinute);
        } else {
            cancelFajr();
        }

        if (dhuhrEnabled) {
            scheduleDhuhr(dhuhrHour, dhuhrMinute);
        } else {
            cancelDhuhr();
        }

        if (asrEnabled) {
            scheduleAsr(asrHour, asrMinute);
        } else {
            cancelAsr();
        }

        if (maghribEnabled) {
            scheduleMaghrib(maghribHour, maghribMinute);
        } else {
            cancelMaghrib();
        }

        if (ishaEnabled) {
            scheduleIsha(ishaHour, ishaMinute);
        } else {
            cancelIsha();
        }


        // The value comes from Service's default, which tells the system whether to restart the
        // service after it is killed.
        return super.onStartCommand(intent, flags, startId);
    }
}
