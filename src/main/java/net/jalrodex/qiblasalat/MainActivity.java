/*
 * Runs the app's main screen: it keeps one location in a private preferences file and derives from
 * it the prayer times, the night segments, the Qibla values and a Hijri date, then shows them with
 * the next prayer highlighted. The coordinates are stored as the strings "latT" and "lngT", where
 * "1000" means none yet. A GPS or network fix, typed coordinates, a typed, spoken or shared
 * address each replace them; each of these paths saves the new values and calls updatePrayerTimes
 * and updateQiblaViews. A minute-tick receiver, registered between onStart and onStop, redraws the
 * date and times, and onResume reloads the saved coordinates and refreshes everything. Alarms are
 * also armed here: a midnight alarm, plus daily message and hourly date broadcasts for each
 * enabled language while online.
 */
package net.jalrodex.qiblasalat;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.speech.RecognizerIntent;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.prayer.PrayerTimeCalculator;
import app.prayer.QiblaCalculator;

import location.LocationClient;

import startup.StartupHelper;

import xml.QiblaWidget;

public class MainActivity extends AppCompatActivity {


    /**
     * Prayer, night-segment, tuning and location TextViews. updatePrayerTimes and updateHijriDate
     * look them up again with findViewById on every refresh, so they hold views only after the
     * first refresh has run.
     */
    TextView imsakView, fajrView, sunriseView, dhuhrView, asrView, maghribView, ishaView, nightDurationView, secondMidNightView, thirdNightView, lastThirdNightView;
    TextView fajrTuneView, dhuhrTuneView, asrTuneView, maghribTuneView, ishaTuneView, latView, lngView, tmzLocView, placeView, dateView;

    /**
     * Qibla output views, looked up and filled only by updateQiblaViews.
     */
    TextView capView, decView, capmView, com360View, com400View;
    Button locateButton;
    Button alertButton;
    Toolbar toolbar;
    /**
     * Used by showInfoFragment to add the information fragment into info_frame_layout.
     */
    final FragmentManager fragmentManager = getSupportFragmentManager();


    /**
     * Isha twilight angle in degrees. updatePrayerTimes reloads it on every call from the
     * "ishaAngleF" preference (default 13). The location and address paths set it to 13 or 18 by
     * country and save it back under that key.
     */
    private float ishaAngle;
    private LocationManager locationManager;

    /**
     * Last Geocoder result, shared by the location listener, the coordinate search and
     * geocodeAddress.
     */
    List<Address> addresses;

    /**
     * Current coordinates in degrees. They are loaded from the "latT" and "lngT" strings, whose
     * default "1000" parses to 1000.0. That value exceeds the 90 and 180 bounds, so the update
     * methods return early until a real location has been saved.
     */
    double latitude, longitude;


    /**
     * Qibla values as two-decimal text, kept from the last updateQiblaViews call.
     */
    String capValue, decValue, capmValue, com360Value, com400Value;
    /**
     * locationText is the last reverse-geocoded address or the coordinate fallback text; place is
     * the name shown in placeView and saved under "uplace".
     */
    String locationText, savedLat, savedLng, timeZoneText, place;

    /**
     * Display options re-read from preferences on use: Format12, AsrHanafi and AutoTimeZone in
     * updatePrayerTimes, and AngleAuto in the location listener.
     */
    boolean format12h, asrHanafi, autoTimeZone, angleAuto;

    /**
     * Set once in onCreate from the "lang" preference; at most one is true, and none when the code
     * is not one of these eight. They choose defaults such as the 12-hour format, and which
     * message actions the menu sends.
     */
    boolean frLanguage, deLanguage, trLanguage, ruLanguage, faLanguage, enLanguage, arLanguage, esLanguage;


    /**
     * Name of the private SharedPreferences file that every read and write in this class goes
     * through, including the local lookup in the catch-up menu case.
     */
    String prefsName = "MyPrefs";

    /**
     * Language code, replaced in onCreate and in updateHijriDate by the "lang" preference, or by
     * the lang_app string resource when none is stored.
     */
    String language = "ar";

    /**
     * ISO 3166 two-letter codes compared with Address.getCountryCode(). While AngleAuto is on, a
     * match sets the Isha angle to 18 degrees, and any other code, or null, sets it to 13.
     */
    String[] angle18Countries = {"TN", "AF", "DZ", "MA", "BH", "BD", "BN", "BF", "TD", "CD", "DJ", "EG", "ET", "GA", "GM", "GH", "GN", "IN", "IR", "IL", "CI", "JO", "KZ",
            "KE", "KW", "LB", "LY", "MG", "MY", "MV", "ML", "MR", "MU", "YT", "MM", "NA", "NE", "NG", "OM", "PK", "PS", "QA", "CG", "SA", "SN", "SS", "SD", "SY", "TJ", "TG", "TR", "TM",
            "TC", "AE", "UZ", "YE", "CN", "ID"};

    /**
     * Country codes for which a location fix stores "ar" as the language preference. The value is
     * only written here, so it takes effect the next time onCreate reads "lang".
     */
    String[] arabicCountries = {"TN", "AF", "DZ", "MA", "BH", "EG", "ET", "JO", "KW", "LY", "OM", "PS", "QA", "SA", "SS", "SD", "SY", "AE", "YE", "LB"};

    String defaultLanguage;
    /**
     * Shared preference handles; updateHijriDate reassigns both, and every write goes through
     * prefsEditor followed by apply().
     */
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    /**
     * Hold the last PendingIntents and AlarmManager handles created by scheduleMessageRepeat and
     * scheduleDateAlarm; each call overwrites them.
     */
    PendingIntent messageAlarmIntent, dateAlarmIntent;

    AlarmManager messageAlarmManager, dateAlarmManager;

    /**
     * Which languages get the message and date alarms. In onCreate, Arabic defaults to on and the
     * others default to on only when they match the app language.
     */
    boolean messageEnEnabled, messageArEnabled, messageFrEnabled, messageEsEnabled;


    /**
     * Registered in onStart and unregistered in onStop, so minute refreshes and connectivity
     * rescheduling run only while the activity is started.
     */
    private BroadcastReceiver timeTickReceiver;
    private BroadcastReceiver connectivityReceiver;

    /**
     * Handles a single fix: onLocationChanged removes this listener from the LocationManager after
     * the first update.
     */
    private LocationListener locationListener;

    // Computes the Qibla direction and shows it in the TextViews

    private void updateQiblaViews(double lat, double lng) {
        // Skip invalid coordinates
        if (lat > 90 || lng > 180)
            return;

        // The calculator returns five values, shown in index order in the cap, dec, capm, com360
        // and com400 views.
        QiblaCalculator qiblaCalculator = new QiblaCalculator();
        double[] qibla = qiblaCalculator.computeQiblaDirection(lat, lng);


        capView = findViewById(R.id.cap);
        decView = findViewById(R.id.dec);
        capmView = findViewById(R.id.capm);
        com360View = findViewById(R.id.com360);
        com400View = findViewById(R.id.com400);

        // Locale.US keeps a dot separator and Latin digits whatever locale setLocale installed;
        // for example 118.2345 becomes "118.23".
        capValue = String.format(Locale.US, "%.2f", qibla[0]);
        decValue = String.format(Locale.US, "%.2f", qibla[1]);
        capmValue = String.format(Locale.US, "%.2f", qibla[2]);
        com360Value = String.format(Locale.US, "%.2f", qibla[3]);
        com400Value = String.format(Locale.US, "%.2f", qibla[4]);

        capView.setText(getString(R.string.cap_qibla) + " " + capValue);
        decView.setText(getString(R.string.decl) + " " + decValue);
        capmView.setText(getString(R.string.cap_m) + " " + capmValue);
        com360View.setText(getString(R.string.com_360) + " " + com360Value);
        com400View.setText(getString(R.string.com_400) + " " + com400Value);

        // Index 2 is also persisted as a float under "capms"; apply() writes asynchronously
        // through the shared editor.
        prefsEditor.putFloat("capms", (float) qibla[2]);
        prefsEditor.apply();
    }


    /**
     * Computes the times for the current day at the given coordinates, adds the per-prayer minute
     * tunings and shows them, then passes the tuned times to highlightNextPrayer. The Fajr and
     * Isha angles are read from preferences, not from the ishaAngle field, so callers that change
     * the angle must save it before calling.
     */
    private void updatePrayerTimes(double lat, double lng) {

        // Same guard as updateQiblaViews: the unset location (1000, 1000) leaves every view
        // untouched.
        if (lat > 90 || lng > 180)
            return;

        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        autoTimeZone = prefs.getBoolean("AutoTimeZone", true);

        // Offset in hours from the zone and daylight-saving offsets in milliseconds. For a zone
        // one hour ahead of UTC during summer time, (3,600,000 + 3,600,000) / 3,600,000 = 2.0. The
        // float division keeps half-hour zones such as 5.5.
        double timezone = (calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET)) / (float) (60 * 60 * 1000);
        if (!autoTimeZone) {
            // With the automatic zone off, the manual value saved under "tmz_t" is used. When
            // nothing is saved there, the device offset just computed serves as the default
            // string.
            timeZoneText = prefs.getString("tmz_t", String.valueOf(timezone));
            timezone = Double.parseDouble(timeZoneText);
        }

        // The 12-hour format defaults to on only when the app language is English.
        format12h = prefs.getBoolean("Format12", enLanguage);
        asrHanafi = prefs.getBoolean("AsrHanafi", false);

        // Fajr defaults to 18 degrees and Isha to 13 unless preferences hold other values.
        float fajrAngle = 18;
        fajrAngle = prefs.getFloat("fajrAngleF",fajrAngle);
        ishaAngle = prefs.getFloat("ishaAngleF",13);

        PrayerTimeCalculator prayerTimeCalculator = new PrayerTimeCalculator();
        prayerTimeCalculator.setLatitude(lat);


        prayerTimeCalculator.setLongitude(lng);

        prayerTimeCalculator.setUse12HourFormat(format12h);
        Calendar cal = new GregorianCalendar();
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);

        // The Julian day for the date is shifted by the longitude as a fraction of a full turn;
        // longitude 10 subtracts 10 / 360 ≈ 0.0278 day.
        prayerTimeCalculator.setJulianDay(prayerTimeCalculator.toJulianDay(year, month + 1,
                day) - lng / 360);

        double[] prayerTimes = prayerTimeCalculator.computePrayerTimes(fajrAngle, ishaAngle, timezone, asrHanafi);

        // Imsak is 15 minutes (900 / 3600 = 0.25 h) before the value at index 0 and gets no
        // tuning.
        double imsak = prayerTimes[0] - (15 * 60) / 3600.;

        // Per-prayer tunings in whole minutes, default 5, possibly negative. They are added to the
        // times and shown with a sign below.
        int corr_fa_t = prefs.getInt("tuneFa", 5);
        int corr_dh_t = prefs.getInt("tuneDh", 5);
        int corr_as_t = prefs.getInt("tuneAs", 5);
        int corr_ma_t = prefs.getInt("tuneMa", 5);
        int corr_is_t = prefs.getInt("tuneIs", 5);

        // 0.0167 h is about one minute (1/60), so the default tune of 5 adds 0.0835 h, just over 5
        // minutes. For example, a computed Dhuhr of 12.50 h becomes 12.5835 h, about 12:35.
        double fajrTune = 0.0167 * corr_fa_t;
        double dhuhrTune = 0.0167 * corr_dh_t;
        double asrTune = 0.0167 * corr_as_t;
        double maghribTune = 0.0167 * corr_ma_t;
        double ishaTune = 0.0167 * corr_is_t;

        // Indexes 1, 3, 4, 5 and 6 are the five tuned prayers; index 2 is shown as sunrise without
        // tuning.
        double PrayerTimeFajr = prayerTimes[1] + 0 + fajrTune;
        double PrayerTimeDhuhr = prayerTimes[3] + 0 + dhuhrTune;
        double PrayerTimeAsr = prayerTimes[4] + 0 + asrTune;
        double PrayerTimeMaghrib = prayerTimes[5] + 0 + maghribTune;
        double PrayerTimeIsha = prayerTimes[6] + 0 + ishaTune;

        // Get the current minute of the hour
        int minute = cal.get(Calendar.MINUTE);
        int hourOffset = 0;
        // Current time as decimal hours at minute resolution, with seconds ignored; 14:45 gives
        // 14.75.
        double time = cal.get(Calendar.HOUR_OF_DAY) + minute / 60.0;  // Current time in hours (float value)

        // After Isha the times are recomputed for tomorrow, so the screen shows the coming night
        // and day instead of prayers that have already passed. hourOffset becomes 24 so tomorrow's
        // times sort after the current clock: at 22.0 h a Fajr of 5.2 is passed as 29.2, and 29.2
        // - 22.0 = 7.2 h remain.
        if (time > PrayerTimeIsha) {
            // Calendar.add rolls month and year too, so the last day of a year moves to the first
            // day of the next before its Julian day is taken.
            cal.add(Calendar.DATE, 1);
            prayerTimeCalculator.setJulianDay(prayerTimeCalculator.toJulianDay(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1,
                    cal.get(Calendar.DAY_OF_MONTH)) - lng / 360);
            prayerTimes = prayerTimeCalculator.computePrayerTimes(fajrAngle, ishaAngle, timezone, asrHanafi);
            imsak = prayerTimes[0] - (15 * 60) / 3600.;

            PrayerTimeFajr = prayerTimes[1] + 0 + fajrTune;
            PrayerTimeDhuhr = prayerTimes[3] + 0 + dhuhrTune;
            PrayerTimeAsr = prayerTimes[4] + 0 + asrTune;
            PrayerTimeMaghrib = prayerTimes[5] + 0 + maghribTune;
            PrayerTimeIsha = prayerTimes[6] + 0 + ishaTune;
            hourOffset = 24;
        }

        // formatTime follows the 12-hour flag given to the calculator above.
        String imsakT = prayerTimeCalculator.formatTime(imsak);
        String fajrTime = prayerTimeCalculator.formatTime(PrayerTimeFajr);
        String sunriseTime = prayerTimeCalculator.formatTime(prayerTimes[2]);
        String dhuhrTime = prayerTimeCalculator.formatTime(PrayerTimeDhuhr);
        String asrTime = prayerTimeCalculator.formatTime(PrayerTimeAsr);
        String maghribTime = prayerTimeCalculator.formatTime(PrayerTimeMaghrib);
        String ishaTime = prayerTimeCalculator.formatTime(PrayerTimeIsha);

        // Indexes 7 to 10 (night duration and its segments) come straight from the calculator
        // without tuning.
        String nightDurationTime = prayerTimeCalculator.formatTime(prayerTimes[7]);
        String secondMidNightTime = prayerTimeCalculator.formatTime(prayerTimes[8]);
        String thirdNightTime = prayerTimeCalculator.formatTime(prayerTimes[9]);
        String lastThirdNightTime = prayerTimeCalculator.formatTime(prayerTimes[10]);


        imsakView = findViewById(R.id.imsak);
        fajrView = findViewById(R.id.fajr);
        sunriseView = findViewById(R.id.sunrise);
        dhuhrView = findViewById(R.id.dhuhr);
        asrView = findViewById(R.id.asr);
        maghribView = findViewById(R.id.maghrib);
        ishaView = findViewById(R.id.isha);
        fajrTuneView = findViewById(R.id.fajrTune);
        dhuhrTuneView = findViewById(R.id.dhuhrTune);
        asrTuneView = findViewById(R.id.asrTune);
        maghribTuneView = findViewById(R.id.maghribTune);
        ishaTuneView = findViewById(R.id.ishaTune);

        imsakView.setText(imsakT);
        fajrView.setText(fajrTime);
        sunriseView.setText(sunriseTime);
        dhuhrView.setText(dhuhrTime);
        asrView.setText(asrTime);
        maghribView.setText(maghribTime);
        ishaView.setText(ishaTime);

        latView = findViewById(R.id.lat);
        lngView = findViewById(R.id.lng);


        // Coordinates are appended unformatted, at full double precision.
        latView.setText(getString(R.string.latitude) + " " + lat);
        lngView.setText(getString(R.string.longitude) + " " + lng);
        tmzLocView = findViewById(R.id.tmz_loc);
        // The zone is appended without a space and as a double, e.g. "2.0".
        tmzLocView.setText(getString(R.string.timezone) + timezone);


        String corr_fa_text = "";
        String corr_dh_text = "";
        String corr_as_text = "";
        String corr_is_text = "";
        String corr_ma_text = "";

        // Negative ints already carry their minus sign, so only zero and positive values get a
        // "+": 5 becomes "+5", 0 becomes "+0" and -3 stays "-3".
        if (corr_fa_t >= 0)
            corr_fa_text = "+";
        corr_fa_text += corr_fa_t;
        if (corr_dh_t >= 0)
            corr_dh_text = "+";
        corr_dh_text += corr_dh_t;
        if (corr_as_t >= 0)
            corr_as_text = "+";
        corr_as_text += corr_as_t;
        if (corr_ma_t >= 0)
            corr_ma_text = "+";
        corr_ma_text += corr_ma_t;
        if (corr_is_t >= 0)
            corr_is_text = "+";
        corr_is_text += corr_is_t;

        fajrTuneView.setText(corr_fa_text);
        dhuhrTuneView.setText(corr_dh_text);
        asrTuneView.setText(corr_as_text);
        maghribTuneView.setText(corr_ma_text);
        ishaTuneView.setText(corr_is_text);

        // Build the text of each segment of the night
        String nightText = getString(R.string.nightDuration) + " " + nightDurationTime;
        String secondMidNight = getString(R.string.secondMidNight) + " " + secondMidNightTime;
        String thirdNight = getString(R.string.thirdNight) + " " + thirdNightTime;
        String lastThirdNight = getString(R.string.lastThirdNight) + " " + lastThirdNightTime;

        // Defining TextViews for each section of the night duration
        nightDurationView = findViewById(R.id.nightDuration);
        secondMidNightView = findViewById(R.id.secondMidNight);
        thirdNightView = findViewById(R.id.thirdNight);
        lastThirdNightView = findViewById(R.id.lastThirdNight);

        // Set up each segment individually
        nightDurationView.setText(nightText);
        secondMidNightView.setText(secondMidNight);
        thirdNightView.setText(thirdNight);
        lastThirdNightView.setText(lastThirdNight);

        //   Call to highlight the next prayer

       highlightNextPrayer(PrayerTimeFajr + hourOffset, PrayerTimeDhuhr + hourOffset, PrayerTimeAsr + hourOffset, PrayerTimeMaghrib + hourOffset, PrayerTimeIsha + hourOffset);

    }

    /**
     * Dispatches toolbar menu clicks. Cases that only choose a screen set menuIntent and break to
     * the shared startActivity at the end. Cases that launch something themselves, or decide at
     * run time, return directly. Returning false for an unknown id reports the click as unhandled.
     */
    private boolean handleMenuItem(MenuItem item) {
        Intent menuIntent;
        switch (item.getItemId()) {
            case R.id.jalrodex:
                // Opens the settings screen.
                openSettings();
                return true;

            case R.id.qibla_exp:
                menuIntent = new Intent(this, PictureActivity.class);
                break;

            case R.id.counter:
                menuIntent = new Intent(this, CounterActivity.class);
                break;

            case R.id.share_app:
                // The share text goes through a chooser, so the user picks the receiving app each
                // time.
                Intent sendIntent = new Intent();
                sendIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, getResources().getText(R.string.share_app_text));
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getText(R.string.share_app_sub));
                sendIntent.setType("text/plain");
                menuIntent = Intent.createChooser(sendIntent, getResources().getText(R.string.share_app));
                break;

            case R.id.messageInfo:
                menuIntent = new Intent(this, InfoTab.class);
                // The info screen is told which language's messages to show through the intent
                // action: French, English and Spanish have their own, and every other language
                // gets the unsuffixed action.
                String msgAction;

                if (frLanguage) {
                    msgAction = "net.jalrodex.qiblasalat.MESSAGE_RECEIVED_FR";
                } else if (enLanguage) {
                    msgAction = "net.jalrodex.qiblasalat.MESSAGE_RECEIVED_EN";
                } else if (esLanguage) {
                    msgAction = "net.jalrodex.qiblasalat.MESSAGE_RECEIVED_ES";
                } else {
                    msgAction = "net.jalrodex.qiblasalat.MESSAGE_RECEIVED";
                }
                menuIntent.setAction(msgAction);
                startActivity(menuIntent);
                return true;

            case R.id.invocation:
                menuIntent = new Intent(this, InfoTab.class);
                // French gets the DOUA action; every other language gets the DUA action.
                String douaAction = "net.jalrodex.qiblasalat.MESSAGE_RECEIVED_DUA";
                if (frLanguage) douaAction = "net.jalrodex.qiblasalat.MESSAGE_RECEIVED_DOUA";
                menuIntent.setAction(douaAction);
                startActivity(menuIntent);
                return true;

            case R.id.rattrapage:
                // A stored "remaining" value decides the screen: with none, PrayerCatchup opens;
                // otherwise PrayerCatchupView.
                SharedPreferences prefs = getSharedPreferences(prefsName, MODE_PRIVATE);
                String remaining = prefs.getString("remaining", null);
                menuIntent = (remaining == null)
                        ? new Intent(this, PrayerCatchup.class)
                        : new Intent(this, PrayerCatchupView.class);
                startActivity(menuIntent);
                return true;

            case R.id.openSite:
                // The site address comes from a string resource. Without an app to view it,
                // startActivity throws; the exception is caught and logged instead of crashing the
                // activity.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(getString(R.string.Url_Site)));
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    Log.d("Error", String.valueOf(e));
                }
                return true;

            case R.id.mirath:
                menuIntent = new Intent(this, MirathActivity.class);
                break;

            case R.id.zakat:
                menuIntent = new Intent(this, ZakatActivity.class);
                break;

            case R.id.other_apps:
                // getLaunchIntentForPackage returns null when that package is not installed; a
                // store page is then opened, with the same catch-and-log guard.
                PackageManager packageManager = getPackageManager();
                Intent quranIntent = packageManager.getLaunchIntentForPackage("net.jalrodex.quran");
                if (quranIntent != null) {
                    startActivity(quranIntent);
                } else {
                    Intent storeIntent = new Intent(Intent.ACTION_VIEW);
                    storeIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=net.jalrodex.quran"));
                    try {
                        startActivity(storeIntent);
                    } catch (Exception e) {
                        Log.d("Error", String.valueOf(e));
                    }
                }
                return true;

            case R.id.calendar_save:
                // Direct insertion needs WRITE_CALENDAR. Request code 13 is matched in
                // onRequestPermissionsResult, which calls addCalendarEvent once the permission is
                // granted.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_CALENDAR}, 13);
                } else {
                    addCalendarEvent();
                }
                return true;

            case R.id.calendar_write:
                // This path hands the event to the calendar app through an insert intent, so no
                // calendar permission is requested.
                openCalendarInsert();
                return true;

            case R.id.maps_compass:
                menuIntent = new Intent(this, ProxySensor.class);
                break;

            case R.id.mic:
                try {
                    // The result returns to onActivityResult under request code 3563, where the
                    // first phrase is geocoded as an address. Without a speech recognizer,
                    // starting the intent throws and a toast is shown instead.
                    Intent speechIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                    speechIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                    speechIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
                    startActivityForResult(speechIntent, 3563);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(this, "No mic activity", Toast.LENGTH_LONG).show();
                }
                return true;

            case R.id.month_prayers:
                menuIntent = new Intent(this, MonthPrayers.class);
                break;

            default:
                return false;
        }

        // Start the determined activity
        startActivity(menuIntent);
        return true;
    }





    /**
     * Click handler for the alert button; it opens settings like the menu item.
     */
    private void onAlertClick(View view) {
        openSettings();
    }

    /**
     * Requests one location fix. With the GPS provider off, it only shows a toast. Without fine
     * location, it requests the permission with code 10, and onRequestPermissionsResult repeats
     * the request. From Android 12 the fused provider is used when a network is connected,
     * otherwise GPS; earlier versions use the network provider in place of fused. Updates are
     * asked every 1000 ms with no distance threshold, but the listener removes itself after the
     * first fix.
     */
    private void onLocateClick(View view) {
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            Toast.makeText(MainActivity.this, R.string.turn_position, Toast.LENGTH_LONG).show();
        } else {
            if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 10);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    if (isNetworkAvailable())
                        locationManager.requestLocationUpdates(LocationManager.FUSED_PROVIDER, 1000L, 0, locationListener);
                    else
                        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000L, 0, locationListener);

                } else {
                    if (isNetworkAvailable())
                        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000L, 0, locationListener);
                    else
                        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000L, 0, locationListener);
                }

            }
        }
    }

    /**
     * Adds a new InformationFragment into info_frame_layout with the current language on each
     * call. onCreate posts it once, 700 ms after creation.
     */
    private void showInfoFragment() {
        // Start a new FragmentTransaction
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // Add the information fragment
        fragmentTransaction.add(R.id.info_frame_layout, InformationFragment.newInstance(language, "2"));

        // Commit the transaction
        fragmentTransaction.commit();
    }

    /**
     * updateHijriDate runs first because it reloads the prefs, prefsEditor and language fields
     * that the other two calls read.
     */
    private void refreshTimes() {
        updateHijriDate();
        updatePrayerTimes(latitude, longitude);
        updateQiblaViews(latitude, longitude);
        Log.d("Handler Post", "Handler Post");
    }

    // Method to highlight the next prayer based on the current time and prayer times
    private void highlightNextPrayer(double fajrTime, double dhuhrTime, double asrTime, double maghribTime, double ishaTime) {
        // Chooses the first of the five prayers after the current clock time, writes "<name> after
        // hh:mm" into the remain view, and gives that prayer's row the border_d background and
        // every other row border_b. The inputs are decimal hours, already raised by 24 when
        // updatePrayerTimes switched to tomorrow. The comparisons are strict, so a clock exactly
        // on a prayer time matches no range; then no row is highlighted and the locate prompt is
        // shown.
        String nextPrayer = "";
        double upComingTime = 0;  // The next prayer time to display

        // Get the current time in hours and minutes
        Calendar cal = new GregorianCalendar();
        double minutes = cal.get(Calendar.MINUTE);
        // Decimal hours at minute resolution, so the remaining time comes out in whole minutes.
        double currentTime = cal.get(Calendar.HOUR_OF_DAY) + minutes / 60.0;

        Log.d("Minutes: ", "... " + minutes);



        // Logic to determine the next prayer time based on the current time
        if (ishaTime < fajrTime) {
            // Isha at the beginning of the day
            if (currentTime < ishaTime) {
                // This branch handles an Isha value smaller than Fajr. Before Isha, Isha is next;
                // between Isha and Fajr, Fajr is next.
                upComingTime = ishaTime;
                nextPrayer = "isha";
            } else if (currentTime < fajrTime) {
                upComingTime = fajrTime;
                nextPrayer = "fajr";
            }
        } else {
            // Isha at the end of the day
            if (currentTime > fajrTime && currentTime < dhuhrTime) {
                // In the usual order, each prayer is next from the previous one until its own
                // time. A clock before Fajr makes Fajr next, e.g. 22.0 against a Fajr shifted to
                // 29.2 after Isha.
                upComingTime = dhuhrTime;
                nextPrayer = "dhuhr";
            } else if (currentTime > dhuhrTime && currentTime < asrTime) {
                upComingTime = asrTime;
                nextPrayer = "asr";
            } else if (currentTime > asrTime && currentTime < maghribTime) {
                upComingTime = maghribTime;
                nextPrayer = "maghrib";
            } else if (currentTime > maghribTime && currentTime < ishaTime) {
                upComingTime = ishaTime;
                nextPrayer = "isha";
            } else if (currentTime < fajrTime) {
                upComingTime = fajrTime;
                nextPrayer = "fajr";
            }
        }

        // Fetch the LinearLayouts for each prayer
        LinearLayout fajrLayout = findViewById(R.id.prayerFajr);
        LinearLayout dhuhrLayout = findViewById(R.id.prayerDhuhr);
        LinearLayout asrLayout = findViewById(R.id.prayerAsr);
        LinearLayout maghribLayout = findViewById(R.id.prayerMaghrib);
        LinearLayout ishaLayout = findViewById(R.id.prayerIsha);

        TextView remainView = findViewById(R.id.remain);

        // Calculate the remaining time until the next prayer in milliseconds
        long millis = Math.round(3600.0 * 1000 * (upComingTime - currentTime));
        int hh = (int) ((millis / (1000 * 60 * 60)) % 24);
        int mm = (int) ((millis / (1000 * 60)) % 60);

        LinearLayout upcomingLayout = null;
        String nextPrayerName = "";

        // Pick the name and layout of the next prayer
        switch (nextPrayer) {
            case "fajr":
                nextPrayerName = getString(R.string.fajr);
                upcomingLayout = fajrLayout;
                break;
            case "dhuhr":
                nextPrayerName = getString(R.string.dhuhr);
                upcomingLayout = dhuhrLayout;
                break;
            case "asr":
                nextPrayerName = getString(R.string.asr);
                upcomingLayout = asrLayout;
                break;
            case "maghrib":
                nextPrayerName = getString(R.string.maghrib);
                upcomingLayout = maghribLayout;
                break;
            case "isha":
                nextPrayerName = getString(R.string.isha);
                upcomingLayout = ishaLayout;
                break;
        }

        // Format the hours and minutes as two-digit strings
        String h = "";
        if (hh < 10) {
            h += "0";
        }
        h += hh;

        String m = "";
        if (mm < 10) {
            m += "0";
        }
        m += mm;

        // Display the remaining time to the next prayer
        String txt = "" + nextPrayerName + " " + getString(R.string.after) + " " + h + ":" + m;

        // Less than a minute away yields 0:00; 0.005 h gives 18,000 ms and mm = 0, so the prayer
        // is reported as now.
        if (hh == 0 && mm == 0) {
            txt = "" + nextPrayerName + " " + getString(R.string.prayerNow);
        } else if (hh <= 0 && mm < 0) {
            remainView.setText(R.string.search_place_locate);
        }


        // upComingTime stays 0 when no prayer was chosen, and the remain view then shows the
        // locate prompt in place of a countdown.
        if (upComingTime > 0) {
            remainView.setText(txt);
            Log.d("text hour", txt);
        } else {
            remainView.setText(R.string.search_place_locate);
        }

        // Every row is reset before the chosen one is marked, so the previous minute's highlight
        // does not linger.
        fajrLayout.setBackgroundResource(R.drawable.border_b);
        dhuhrLayout.setBackgroundResource(R.drawable.border_b);
        asrLayout.setBackgroundResource(R.drawable.border_b);
        maghribLayout.setBackgroundResource(R.drawable.border_b);
        ishaLayout.setBackgroundResource(R.drawable.border_b);

        if (upcomingLayout != null)
            upcomingLayout.setBackgroundResource(R.drawable.border_d);
    }


    /**
     * Writes an event titled with the Hijri date text, from now until 23:59 today, straight into
     * the calendar provider. When READ_CALENDAR is granted, the target is the first visible
     * primary calendar. Otherwise that permission is requested with code 14, and the insert goes
     * ahead with the fallback id: 1, or 3 on Android 6.0 and later.
     */
    private void addCalendarEvent() {
        long calendarId = 1;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            calendarId = 3;

        ContentResolver cr = getContentResolver();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED)
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CALENDAR}, 14);
        else {

            String selection = Events.VISIBLE + " = 1 AND "
                    + Events.IS_PRIMARY + " = 1";

            // Only the first matching row is used, and the cursor is closed afterwards.
            Cursor cur = cr.query(Calendars.CONTENT_URI, null, selection, null, null);

            if (cur != null) {
                if (cur.moveToFirst()) {
                    calendarId = cur.getLong(cur.getColumnIndex(Calendars._ID));
                }
            }

            if (cur != null) {
                cur.close();
            }
        }
        long startMillis = System.currentTimeMillis();
        long endMillis = System.currentTimeMillis();

        // updateHijriDate also redraws the date view as a side effect.
        String hijirDateText = updateHijriDate();

        Calendar beginTime = Calendar.getInstance();
        // 23:59 today in the default zone; seconds and milliseconds keep their current values.
        beginTime.set(beginTime.get(Calendar.YEAR), beginTime.get(Calendar.MONTH),
                beginTime.get(Calendar.DAY_OF_MONTH), 23, 59);
        endMillis = beginTime.getTimeInMillis();

        String timeZoneId = TimeZone.getDefault().getID();

        ContentValues values = new ContentValues();
        values.put(Events.DTSTART, startMillis);
        values.put(Events.DTEND, endMillis);
        values.put(Events.TITLE, hijirDateText);
        values.put(Events.DESCRIPTION, hijirDateText);
        values.put(Events.CALENDAR_ID, calendarId);
        values.put(Events.EVENT_TIMEZONE, timeZoneId);
        Uri eventUri = cr.insert(Events.CONTENT_URI, values);
        // insert returns the new event's Uri, or null on failure; the id is its last path segment.
        long eventId = eventUri == null ? -1 : Long.parseLong(eventUri.getLastPathSegment());
    }

    /**
     * Sends the alarm_service_islam_ms action to the widget provider as an explicit broadcast, and
     * enqueues the same action to AlarmService. Callers are geocodeAddress, the location
     * listener's refresh and onResume.
     */
    private void updateWidgetAndAlarms() {

        // Send update to the Qibla widget
        Intent widgetIntent = new Intent(this, QiblaWidget.class);
        widgetIntent.setAction("alarm_service_islam_ms");
        getApplicationContext().sendBroadcast(widgetIntent);

        // Schedule alarms using AlarmService
        Intent alarmIntent = new Intent(this, AlarmService.class);
        alarmIntent.setAction("alarm_service_islam_ms");
        AlarmService.enqueue(this, alarmIntent);
    }

    /**
     * Opens the calendar app's insert screen, prefilled with the same Hijri title and now-to-23:59
     * span as addCalendarEvent; the user confirms the save there.
     */
    private void openCalendarInsert() {
        long startMillis = System.currentTimeMillis();
        long endMillis = System.currentTimeMillis();

        // Create a calendar instance to set the end time to the end of the day
        Calendar beginTime = Calendar.getInstance();
        beginTime.set(beginTime.get(Calendar.YEAR), beginTime.get(Calendar.MONTH), beginTime.get(Calendar.DAY_OF_MONTH), 23, 59);
        endMillis = beginTime.getTimeInMillis();

        // Get the Hijri date text
        String hijirDateText = updateHijriDate();

        // Open the calendar app to insert the event
        startActivity(new Intent(Intent.ACTION_INSERT)
                .setData(Events.CONTENT_URI)
                .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startMillis)
                .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endMillis)
                .putExtra(Events.TITLE, hijirDateText)
                .putExtra(Events.DESCRIPTION, hijirDateText));
    }


    /**
     * Builds the date view text: the weekday and Gregorian date in the default locale, preceded by
     * a Hijri day, month name and year when the stored anchor allows it. It also reloads the
     * prefs, prefsEditor and language fields from storage, and returns the text, which the
     * calendar methods use as the event title. Month names are Arabic for "ar", French
     * transliterations for "fr", and the other transliterations for any other language.
     */
    public String updateHijriDate() {
        prefs = getSharedPreferences(prefsName, MODE_PRIVATE);
        prefsEditor = prefs.edit();
        defaultLanguage = getString(R.string.lang_app);
        language = prefs.getString("lang", defaultLanguage);

        String month1, month2, month3, month4, month5, month6, month7, month8, month9, month10, month11, month12;

        switch (language) {
            case "ar":
                month1 = "محرم";
                month2 = "صفر";
                month3 = "ربيع الأول";
                month4 = "ربيع الآخر";
                month5 = "جمادى الأولى";
                month6 = "جمادى الآخرة";
                month7 = "رجب";
                month8 = "شعبان";
                month9 = "رمضان";
                month10 = "شوال";
                month11 = "ذو القعدة";
                month12 = "ذو الحجة";
                break;

            case "fr":
                month1 = "Mou\u1e25arram";
                month2 = "\u1e62afar";
                month3 = "Rab\u012b`ou l-\u2018awwal";
                month4 = "Rab\u012b`ou al-\u2018\u0101khir";
                month5 = "Joum\u0101da l-\u2018O\u016bl\u0101";
                month6 = "Joum\u0101da al-\u2018\u0101khirah";
                month7 = "Rajab";
                month8 = "Cha`b\u0101n";
                month9 = "Rama\u1e0d\u0101n";
                month10 = "Chaww\u0101l";
                month11 = "dhou l-Qa`dah";
                month12 = "dhou l-\u1e24ijjah";
                break;

            default:
                month1 = "Mu\u1e25arram";
                month2 = "\u1e62afar";
                month3 = "Rab\u012b`u l-\u2018awwal";
                month4 = "Rab\u012b`u al-\u2018\u0101khir";
                month5 = "Jum\u0101da l-\u2018\u016al\u0101";
                month6 = "Jum\u0101da al-\u2018\u0101khirah";
                month7 = "Rajab";
                month8 = "Cha`b\u0101n";
                month9 = "Rama\u1e0d\u0101n";
                month10 = "Chaww\u0101l";
                month11 = "dhu l-Qa`dah";
                month12 = "dhu l-\u1e24ijjah";
                break;
        }

        // Hijri month 1 sits at index 0, so a stored month number m reads arrayMonths[m - 1].
        String[] arrayMonths = {month1, month2, month3, month4, month5, month6, month7, month8, month9, month10, month11, month12};

        String hijriAnchor = "";
        String todayText = "";
        String dateText = "";
        String savedDateText = "";

        // The anchor comes from "nbm" while automatic dates are on, and from "hijirDateText"
        // otherwise. An empty anchor leaves only the Gregorian text.
        hijriAnchor = prefs.getString("nbm", "");
        boolean autoUpdate = prefs.getBoolean("autoDate", true);

        if (!autoUpdate)
            hijriAnchor = prefs.getString("hijirDateText", "");

        // Both formats use the default locale, which setLocale set to the app language, so the
        // weekday name follows that language.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        SimpleDateFormat sdf1 = new SimpleDateFormat("EEEE dd/MM/yyyy", Locale.getDefault());

        todayText = sdf.format(new Date());
        dateText = sdf1.format(new Date());

        dateView = findViewById(R.id.date);

        if (!hijriAnchor.isEmpty()) {

            try {
                // The Hijri part needs java.time, so below Android 8.0 only the Gregorian text is
                // shown.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Stored value: month index, Hijri year, saved date and day offset
                    String[] parts = hijriAnchor.split(" ");

                    savedDateText = parts[2];
                    String[] partsDateS = savedDateText.split("/");
                    int hijriYear = Integer.parseInt(parts[1]);

                    Date savedDay = sdf.parse(savedDateText);
                    Date today = sdf.parse(todayText);

                    int jour = Integer.parseInt(partsDateS[0]);
                    int mois = Integer.parseInt(partsDateS[1]);
                    int annee = Integer.parseInt(partsDateS[2]);

                    LocalDate dateLocal = LocalDate.now();
                    LocalDate dateSaved = LocalDate.of(annee, mois, jour);

                    // Positive when the saved date lies in the past, negative when it lies in the
                    // future.
                    long days = ChronoUnit.DAYS.between(dateSaved, dateLocal);
                    StringBuilder dateBuilder = new StringBuilder();
                    StringBuilder month = new StringBuilder();
                    long daysCount = 0;
                    long days0 = 0;
                    System.out.println("Days 1: 0  dateLS " + savedDateText + " dateL " + savedDay);

                    if (today.compareTo(savedDay) == 0) {
                        // On the saved day itself, the text starts with day 1 of the stored month.
                        int m = Integer.parseInt(parts[0]);
                        daysCount = 1;
                        month.append(arrayMonths[m - 1]);
                    } else if (today.compareTo(savedDay) < 0) {
                        // A saved date still in the future counts back into the month before the
                        // stored one, from the stored offset. Two days early with offset 29 gives
                        // 1 + (-2 + 29) = 28. Stored month 1 wraps to the twelfth month of the
                        // previous year.
                        daysCount = 1;
                        days0 = days + Long.parseLong(parts[3]);
                        daysCount += days0;
                        System.out.println("Days: " + daysCount + "  " + hijriYear + " " + dateText);

                        if (parts[0].equals("1")) {
                            // Previous month belongs to the previous Hijri year
                            hijriYear--;
                            month.append(arrayMonths[11]);
                        } else
                            month.append(arrayMonths[Integer.parseInt(parts[0]) - 2]);
                    } else if (days < 30) {
                        // Up to 29 days after the saved date, the day is 1 + days in the stored
                        // month; five days later is day 6. From 30 days on, only the Gregorian
                        // text is shown.
                        daysCount = 1;
                        daysCount += days;
                        month.append(arrayMonths[Integer.parseInt(parts[0]) - 1]);
                    } else {
                        daysCount = 0;
                        month.append("");
                    }

                    if (daysCount > 0 && !month.toString().isEmpty())
                        dateBuilder.append(daysCount).append(" ").append(month.toString()).append(" ").append(hijriYear).append(" ").append(dateText);
                    else
                        dateBuilder.append(dateText);


                    dateText = dateBuilder.toString();
                }
            } catch (Exception e) {
                // A short anchor, a non-numeric part or a month number outside 1 to 12 throws and
                // is caught here, leaving dateText as the plain Gregorian text.
                e.printStackTrace();
            }
        }

        dateView.setText(dateText);
        Log.d("Date Full", dateText);

        return dateText;
    }

    public boolean isNetworkAvailable() {
        // getActiveNetworkInfo returns null when there is no default network, which counts as
        // unavailable.
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    /**
     * Resolves a place name to the first Geocoder match and takes its address line and
     * coordinates; with AngleAuto on, it also sets the Isha angle by country. It then saves and
     * refreshes. An empty string does nothing. The finally block runs even when the lookup throws
     * or finds nothing, so in that case the previous coordinates and place are saved and redrawn.
     */
    public void geocodeAddress(String address) {
        if (!address.isEmpty()) {
            Geocoder coder = new Geocoder(this);
            try {
                addresses = coder.getFromLocationName(address, 1);
                if (addresses != null && !addresses.isEmpty()) {
                    Address location = addresses.get(0);
                    place = location.getAddressLine(0);
                    latitude = location.getLatitude();
                    longitude = location.getLongitude();

                    // The angle is saved under "ishaAngleF" in finally before updatePrayerTimes
                    // runs, because that method reads the angle from preferences, not from this
                    // field.
                    if (prefs.getBoolean("AngleAuto", true)) {
                        String countryCode = addresses.get(0).getCountryCode();
                        List<String> angle18List = new ArrayList<>(Arrays.asList(angle18Countries));

                        ishaAngle = 13;
                        if (angle18List.contains(countryCode))
                            ishaAngle = 18;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                placeView.setText(place);
                prefsEditor.putString("latT", String.valueOf(latitude));
                prefsEditor.putString("lngT", String.valueOf(longitude));
                prefsEditor.putString("uplace", place);
                prefsEditor.putFloat("ishaAngleF", ishaAngle);
                prefsEditor.apply();
                updateQiblaViews(latitude, longitude);
                updatePrayerTimes(latitude, longitude);
                updateWidgetAndAlarms();
            }
        }
    }

    /**
     * Sets the JVM default locale and this context's resources to lang, so strings and date
     * formats follow the app language. onCreate calls it before super.onCreate and setContentView,
     * so the inflated layout already uses it.
     */
    public void setLocale(String lang) {
        Locale myLocale = new Locale(lang);
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
    }

    public void openSettings() {
        startActivity(new Intent(this, SettingActivity.class));
    }

    /**
     * Hands the message for one language action to MessageService at once, and arms a daily
     * repeating broadcast to MessageReceiver at 19:00. All languages share request code 6, but
     * PendingIntents differ by action, so each language keeps its own alarm, and a repeat call for
     * the same action replaces it.
     */
    public void scheduleMessageRepeat(String action) {

        Intent msgIntent = new Intent(this, MessageReceiver.class);
        msgIntent.setAction(action);
        Calendar calendar = new GregorianCalendar();
        calendar.setTimeInMillis(System.currentTimeMillis());

        // 19:00 today. If that time has already passed, 19:00 tomorrow, since AlarmManager fires
        // a past first repeat at once.
        calendar.set(Calendar.HOUR_OF_DAY, 19);
        calendar.set(Calendar.MINUTE, 0);
        if (calendar.getTimeInMillis() <= System.currentTimeMillis()) calendar.add(Calendar.DATE, 1);
        long triggerMillis = calendar.getTimeInMillis();

        Log.d("MessageReceiver", action);

        MessageService.submitMessageWork(this,msgIntent);

        // Adding the two flags equals OR-ing them, since they are distinct single-bit constants.
        int intentFlag = PendingIntent.FLAG_UPDATE_CURRENT + PendingIntent.FLAG_MUTABLE;

        messageAlarmIntent = PendingIntent.getBroadcast(this, 6, msgIntent, intentFlag);
        messageAlarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        if (messageAlarmManager != null)
            messageAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP, triggerMillis, AlarmManager.INTERVAL_DAY, messageAlarmIntent);

    }

    /**
     * Arms an hourly repeating broadcast with the given action to MessageReceiver, starting now on
     * the elapsed-time clock. Request code 16 with a per-language action gives one alarm per
     * language; calling again replaces that alarm and fires it at once.
     */
    public void scheduleDateAlarm(String action) {

        Intent dateIntent = new Intent(this, MessageReceiver.class);

        dateIntent.setAction(action);
        Calendar calendar = new GregorianCalendar();
        calendar.setTimeInMillis(System.currentTimeMillis());

        calendar.set(Calendar.HOUR_OF_DAY, 18);
        calendar.set(Calendar.MINUTE, 0);
        long triggerMillis = calendar.getTimeInMillis();


        int intentFlag = PendingIntent.FLAG_UPDATE_CURRENT + PendingIntent.FLAG_MUTABLE;

        dateAlarmIntent = PendingIntent.getBroadcast(this, 16, dateIntent, intentFlag);
        dateAlarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        dateAlarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), AlarmManager.INTERVAL_HOUR, dateAlarmIntent);

    }


    /**
     * Schedules one exact alarm for the next midnight to the boot receiver. Each call replaces the
     * previous one, because the request code (0) and the action stay the same. BootReceiver calls
     * it too, to arm the midnight after the one that reached it.
     */
    public static void scheduleDailyAlarm(Context context) {
        Calendar calendar = new GregorianCalendar();

        // Set the alarm time to the beginning of the day (midnight)
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        // Seconds and milliseconds keep their current values, so the target falls a few seconds
        // past midnight.
        long midnightTime = calendar.getTimeInMillis();

        // Ensure the time is in the future
        if (midnightTime < System.currentTimeMillis()) {
            // Add one day to ensure the alarm is set for the next day
            midnightTime += AlarmManager.INTERVAL_DAY;
        }

        // Create the Intent with the correct action
        Intent intent = new Intent(context, BootReceiver.class);
        intent.setAction("alarm_service_islam_ms");

        // PendingIntent flags
        int intentFlag = PendingIntent.FLAG_UPDATE_CURRENT + PendingIntent.FLAG_IMMUTABLE;

        // Create the PendingIntent
        PendingIntent bootAlarmIntent = PendingIntent.getBroadcast(context, 0, intent, intentFlag);

        // Get the AlarmManager and set the alarm
        AlarmManager bootAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (bootAlarmManager != null) {
            // From Android 6.0 an exact alarm that may fire in Doze is used; older versions get an
            // alarm-clock entry, which is also exact.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                bootAlarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, midnightTime, bootAlarmIntent);
            } else {
                AlarmManager.AlarmClockInfo alarmClockInfo = new AlarmManager.AlarmClockInfo(midnightTime, bootAlarmIntent);
                bootAlarmManager.setAlarmClock(alarmClockInfo, bootAlarmIntent);
            }
        }
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result for request code 3563 is handled; the first recognized phrase
        // is geocoded.
        if (requestCode == 3563 && resultCode == RESULT_OK) {
            ArrayList<String> thingsYouSaid = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            if (thingsYouSaid != null) {
                geocodeAddress(thingsYouSaid.get(0));
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The task is sent to the background before the default back handling runs.
        moveTaskToBack(true);
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LinearLayout parentLayout = findViewById(R.id.mainLayout);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Preferences and language are read before super.onCreate so that setLocale applies before
        // the layout is inflated.
        prefs = getSharedPreferences(prefsName, MODE_PRIVATE);
        prefsEditor = prefs.edit();
        defaultLanguage = getString(R.string.lang_app);
        language = prefs.getString("lang", defaultLanguage);

        StartupHelper.initialize(this);
        frLanguage = language.equals("fr");
        arLanguage = language.equals("ar");
        enLanguage = language.equals("en");
        esLanguage = language.equals("es");
        deLanguage = language.equals("de");
        trLanguage = language.equals("tr");
        ruLanguage = language.equals("ru");
        faLanguage = language.equals("fa");

        setLocale(language);
        super.onCreate(savedInstanceState);

        // Light or dark theme follows the system setting.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        setContentView(R.layout.activity_main);

        toolbar = findViewById(R.id.toolbar);

        // Set the custom Toolbar as the support ActionBar
        setSupportActionBar(toolbar);
        Drawable menuIcon = ContextCompat.getDrawable(getApplicationContext(), R.drawable.menu);
        toolbar.setOverflowIcon(menuIcon);
        // The menu is inflated onto the toolbar with handleMenuItem as its listener;
        // onCreateOptionsMenu inflates the same resource and adds the search view.
        toolbar.inflateMenu(R.menu.menu);

        toolbar.setOnMenuItemClickListener(this::handleMenuItem);

        // The Hijri date is redrawn 11 seconds after creation, in addition to the redraw from
        // onResume. The no-argument Handler posts to the main thread's looper.
        new Handler().postDelayed(this::updateHijriDate, 11000);


        TextView explainedPrayers = findViewById(R.id.expl_prayers_text);
        // Every line break in the explanation is doubled to space out paragraphs.
        explainedPrayers.setText(getString(R.string.explain_prayer_time).replace("\n", System.lineSeparator() + System.lineSeparator()));


        // A counter of 0 marks the first run; it becomes 1 below, after the GPS reminder.
        int launchId = prefs.getInt("LaunchId", 0);

        place = prefs.getString("uplace", getString(R.string.search_place_locate));

        placeView = findViewById(R.id.place);
        placeView.setText(place);

        // "1000" marks a missing location and makes the bounds checks skip drawing.
        savedLat = prefs.getString("latT", "1000");
        savedLng = prefs.getString("lngT", "1000");

        latitude = Double.parseDouble(savedLat);
        longitude = Double.parseDouble(savedLng);

        messageEnEnabled = prefs.getBoolean("MessageEn", enLanguage);
        messageArEnabled = prefs.getBoolean("MessageAr", true);
        messageFrEnabled = prefs.getBoolean("MessageFr", frLanguage);
        messageEsEnabled = prefs.getBoolean("MessageEs", esLanguage);


        // On each connectivity broadcast while the activity is started, reschedules the message
        // and date alarms for every enabled language if a network is up, and writes their flags
        // back as true. Each rescheduling also fires the date alarm at once.
        connectivityReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (isNetworkAvailable()) {
                    if (messageArEnabled) {
                        scheduleMessageRepeat("message_ar");
                        scheduleDateAlarm("message_ar_date");
                        prefsEditor.putBoolean("MessageAr", true);
                    }

                    if (messageFrEnabled) {
                        scheduleMessageRepeat("message_fr");
                        scheduleDateAlarm("message_fr_date");
                        prefsEditor.putBoolean("MessageFr", true);
                    }

                    if (messageEnEnabled) {
                        scheduleMessageRepeat("message_en");
                        scheduleDateAlarm("message_en_date");
                        prefsEditor.putBoolean("MessageEn", true);
                    }

                    if (messageEsEnabled) {
                        scheduleMessageRepeat("message_es");
                        scheduleDateAlarm("message_es_date");
                        prefsEditor.putBoolean("MessageEs", true);
                    }

                }
                prefsEditor.apply();
            }
        };



        // Receives the system minute tick between onStart and onStop; each tick redraws the Hijri
        // date and the prayer times so the countdown advances. Qibla values are not recomputed
        // here.
        timeTickReceiver = new BroadcastReceiver() {


            private void refreshPrayerDisplay() {
                // Update the date, prayer times, and highlight the next prayer
                updateHijriDate();
                updatePrayerTimes(latitude, longitude);
            }

            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action.compareTo("android.intent.action.TIME_TICK") == 0) {
                    // Posting defers the refresh to a later pass of the main looper instead of
                    // running it inside onReceive.
                    new Handler().post(this::refreshPrayerDisplay);
                }
            }
        };



        locateButton = findViewById(R.id.locate);
        alertButton = findViewById(R.id.alert);
        alertButton.setOnClickListener(this::onAlertClick);

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        new LocationClient();
// Define the LocationListener
        locationListener = new LocationListener() {

            // Runs after onLocationChanged returns, so the new coordinates and Isha angle are
            // already in the fields and preferences.
            private void refreshLocationDisplay() {
                // Update prayer times, Qibla and alarms
                updatePrayerTimes(latitude, longitude);
                updateQiblaViews(latitude, longitude);
                updateWidgetAndAlarms();
            }

            // Reverse-geocodes the fix for a display name, saves the coordinates and name,
            // refreshes the screen and stops further updates. When the Geocoder throws or returns
            // no address, the text falls back to two-decimal coordinates such as "Lat: 12.34 /
            // Lng: 56.78".
            @Override
            public void onLocationChanged(Location location) {
                Geocoder geocoder = new Geocoder(MainActivity.this);
                try {
                    addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                    try {
                        locationText = addresses.get(0).getAddressLine(0);

                        // With AngleAuto on, the country code sets the Isha angle to 18 or 13, and
                        // listed Arabic-speaking countries also store "ar" as the language. Both
                        // are saved before the posted refresh reads "ishaAngleF".
                        angleAuto = prefs.getBoolean("AngleAuto", true);
                        if (angleAuto) {
                            String countryCode = addresses.get(0).getCountryCode();
                            List<String> angle18List = new ArrayList<>(Arrays.asList(angle18Countries));
                            List<String> arabicCountryList = new ArrayList<>(Arrays.asList(arabicCountries));
                            ishaAngle = 13;
                            if (angle18List.contains(countryCode))
                                ishaAngle = 18;

                            if (arabicCountryList.contains(countryCode))
                                prefsEditor.putString("lang", "ar");

                            prefsEditor.putFloat("ishaAngleF", ishaAngle);
                            prefsEditor.apply();
                        }
                    } catch (Exception e) {
                        // An empty or null result list makes get(0) throw, which lands here and
                        // uses the coordinate text.
                        e.printStackTrace();
                        locationText = "Lat: " + String.format(Locale.US, "%.2f", location.getLatitude()) + " / Lng: " + String.format(Locale.US, "%.2f", location.getLongitude());
                    }
                    if (addresses == null) {
                        locationText = "Lat: " + String.format(Locale.US, "%.2f", location.getLatitude()) + " / Lng: " + String.format(Locale.US, "%.2f", location.getLongitude());
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    locationText = "Lat: " + String.format(Locale.US, "%.2f", location.getLatitude()) + " / Lng: " + String.format(Locale.US, "%.2f", location.getLongitude());
                }
                latitude = location.getLatitude();
                longitude = location.getLongitude();

                Toast.makeText(MainActivity.this, locationText, Toast.LENGTH_LONG).show();
                placeView.setText(locationText);

                // Refresh UI and start alarms

                new Handler().post(this::refreshLocationDisplay);

                // These writes finish before the posted refresh runs, since it only starts after
                // this callback returns.
                prefsEditor.putString("latT", String.valueOf(latitude));
                prefsEditor.putString("lngT", String.valueOf(longitude));
                prefsEditor.putString("uplace", locationText);
                prefsEditor.apply();
                // One fix is enough: removing the listener ends the 1-second updates requested by
                // onLocateClick.
                locationManager.removeUpdates(locationListener);

                // AlarmService is enqueued here and again by updateWidgetAndAlarms in the posted
                // refresh.
                Intent alarmIntent = new Intent(MainActivity.this, AlarmService.class);
                alarmIntent.setAction("alarm_service_islam_ms");

                // Enqueue the work
                AlarmService.enqueue(MainActivity.this, alarmIntent);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };


        locateButton.setOnClickListener(this::onLocateClick);
        // First launch only: reminds the user to turn on location if GPS is off, then stores the
        // counter so the reminder is not shown again.
        if (launchId == 0) {
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
                Toast.makeText(MainActivity.this, R.string.turn_position, Toast.LENGTH_LONG).show();
            launchId += 1;
            prefsEditor.putInt("LaunchId", launchId);
            prefsEditor.apply();
        }

        new Handler().postDelayed(this::showInfoFragment, 700);

        // Every creation rearms the midnight alarm; the fixed request code and action make it
        // replace the pending one.
        scheduleDailyAlarm(this);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        MenuItem searchItem = menu.findItem(R.id.search);
        // The search item's action view is a SearchView, wired to this activity's searchable
        // configuration.
        SearchView searchView = (SearchView) searchItem.getActionView();
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        if (searchManager != null) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        }
        searchView.setQueryHint(getString(R.string.enter_address));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String query) {
                return false;
            }

            // Coordinates typed as "lat,lng" or "lat lng", each with a dot, are used directly:
            // "36.8 10.18" gives latitude 36.8 and longitude 10.18. Anything else, including "36
            // 10" without dots, is geocoded as an address when online.
            @Override
            public boolean onQueryTextSubmit(String query) {
                Pattern latPattern = Pattern.compile("^-?[0-9]{1,2}[.][0-9]*");
                // latPattern is anchored at the start to pick the latitude, lngPattern at the end to pick the
                // longitude.
                Pattern lngPattern = Pattern.compile("-?[0-9]{1,3}[.][0-9]*$");
                Matcher latMatcher = latPattern.matcher(query);
                Matcher lngMatcher = lngPattern.matcher(query);
                String regex = "^-?[0-9]{1,2}[.][0-9]*[, ]-?[0-9]{1,3}[.][0-9]*$";
                // The full pattern allows 1 or 2 integer digits for latitude, 1 to 3 for
                // longitude, and one comma or space between them. After it passes, the
                // start-anchored and end-anchored matchers can only find those two numbers.
                if (Pattern.matches(regex, query)) {
                    if (latMatcher.find() && lngMatcher.find()) {
                        latitude = Double.parseDouble(latMatcher.group(0));
                        longitude = Double.parseDouble(lngMatcher.group(0));
                        place = latMatcher.group(0) + " " + lngMatcher.group(0);
                        // Times and Qibla are redrawn before the reverse lookup, so the screen
                        // updates even if the Geocoder fails. The lookup only supplies a place
                        // name, with the typed coordinates kept as the fallback.
                        updateQiblaViews(latitude, longitude);
                        updatePrayerTimes(latitude, longitude);
                        prefsEditor.putString("latT", String.valueOf(latitude));
                        prefsEditor.putString("lngT", String.valueOf(longitude));

                        Geocoder geocoder = new Geocoder(MainActivity.this);
                        try {
                            addresses = geocoder.getFromLocation(latitude, longitude, 1);
                            if (addresses != null && !addresses.isEmpty())
                                place = addresses.get(0).getAddressLine(0);
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            placeView.setText(place);
                            prefsEditor.putString("uplace", place);
                            prefsEditor.apply();
                        }
                    }
                } else {
                    if (isNetworkAvailable())
                        geocodeAddress(query);
                    else {
                        Toast.makeText(MainActivity.this, R.string.turn_internet, Toast.LENGTH_LONG).show();
                        // Returning false reports the query as unhandled, leaving it to the
                        // SearchView's default handling.
                        return false;
                    }
                }
                return true;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(connectivityReceiver);

    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes the new intent visible to getIntent in onResume, which runs after
        // onNewIntent and handles shared text.
        setIntent(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(connectivityReceiver);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

// Check if the permission request was granted or denied
        if (requestCode == 10 && grantResults.length > 0) {
            // Code 10 comes from onLocateClick, and a grant repeats its provider choice. Codes 13
            // (write) and 14 (read) come from the calendar paths, and both lead to
            // addCalendarEvent.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // The permission was granted
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    // With neither fine nor coarse location granted, nothing is requested.
                    return;
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    if (isNetworkAvailable())
                        locationManager.requestLocationUpdates(LocationManager.FUSED_PROVIDER, 1000L, 0, locationListener);
                    else
                        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000L, 0, locationListener);
                } else {
                    if (isNetworkAvailable())
                        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000L, 0, locationListener);
                    else
                        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000L, 0, locationListener);
                }
            }
        } else if (grantResults.length > 0 && requestCode == 13 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            addCalendarEvent();
        } else if (grantResults.length > 0 && requestCode == 14 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            addCalendarEvent();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Coordinates are re-read on every resume, so the last saved values are used.
        savedLat = prefs.getString("latT", "1000");
        savedLng = prefs.getString("lngT", "1000");
        latitude = Double.parseDouble(savedLat);
        longitude = Double.parseDouble(savedLng);
        // Post the task to refresh prayer times and other data
        new Handler().post(this::refreshTimes);
        updateWidgetAndAlarms();

        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();
        // Text shared as text/plain is looked up as an address. Offline, a toast asks for internet
        // and the intent keeps its action, so a later resume retries it.
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if ("text/plain".equals(type)) {
                if (isNetworkAvailable()) {
                    String address = intent.getStringExtra(android.content.Intent.EXTRA_TEXT);
                    if (address != null) {
                        geocodeAddress(address);
                        // Searched once: later resumes must not replace a place chosen since.
                        intent.setAction(null);
                    }
                } else {
                    Toast.makeText(MainActivity.this, R.string.turn_internet, Toast.LENGTH_LONG).show();
                }
            }
        }
        // Rearms the per-language message and date alarms on every resume while online.
        if (isNetworkAvailable()) {
            if (messageArEnabled) {
                scheduleMessageRepeat("message_ar");
                scheduleDateAlarm("message_ar_date");
            }
            if (messageFrEnabled) {
                scheduleMessageRepeat("message_fr");
                scheduleDateAlarm("message_fr_date");
            }
            if (messageEnEnabled) {
                scheduleMessageRepeat("message_en");
                scheduleDateAlarm("message_en_date");
            }
            if (messageEsEnabled) {
                scheduleMessageRepeat("message_es");
                scheduleDateAlarm("message_es_date");
            }
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // TIME_TICK is delivered only to receivers registered at run time, so it is registered
        // here and removed in onStop.
        IntentFilter timeTickFilter = new IntentFilter("android.intent.action.TIME_TICK");

        registerReceiver(timeTickReceiver, timeTickFilter);
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(connectivityReceiver, intentFilter);

    }

    @Override
    public void onStop() {
        super.onStop();
        unregisterReceiver(connectivityReceiver);
        unregisterReceiver(timeTickReceiver);

    }

    /**
     * Opens the info screen with the message action for the stored language. French, Spanish and
     * Arabic have their own actions, and any other language gets the English one, unlike the menu
     * item, which sends other languages the Arabic action. REORDER_TO_FRONT brings an existing
     * InfoTab instance forward instead of creating another.
     */
    public void startBook(View view) {
        Intent intent = new Intent(this, InfoTab.class);
        defaultLanguage = getString(R.string.lang_app);
        language = prefs.getString("lang", defaultLanguage);
        String msgAction = "net.jalrodex.qiblasalat.MESSAGE_RECEIVED";
        switch (language) {
            case "fr":
                msgAction = "net.jalrodex.qiblasalat.MESSAGE_RECEIVED_FR";
                break;
            case "es":
                msgAction = "net.jalrodex.qiblasalat.MESSAGE_RECEIVED_ES";
                break;
            case "ar":
                msgAction = "net.jalrodex.qiblasalat.MESSAGE_RECEIVED";
                break;
            default:
                msgAction = "net.jalrodex.qiblasalat.MESSAGE_RECEIVED_EN";
                break;

        }


        intent.setAction(msgAction);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    public void startCompass(View view) {
        // A short toast shows before the compass screen opens.
        Toast.makeText(MainActivity.this, R.string.com_start, Toast.LENGTH_SHORT).show();
        startActivity(new Intent(this, compass.class));
    }

    public void startMaps(View view) {
        // Opens the maps compass screen.
        startActivity(new Intent(this, MapsCompass.class));
    }



}
