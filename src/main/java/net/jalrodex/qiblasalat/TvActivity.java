/*
 * Shows a screen of prayer times, place, coordinates, time zone, qibla and compass figures, night
 * divisions and a date line, and keeps them current while the activity is started. Place requests
 * from reverse-geocoded location fixes, typed or spoken search queries and shared text are sent as
 * work to PrayerTimes. The results come back as a PRAY_CHANGED broadcast, and prayerChangeReceiver
 * copies its extras into the views. A minute tick asks PrayerTimes to recompute and refreshes the
 * date line and the next-prayer highlight. State is shared through the MyPrefs preferences file
 * and one editor made in onCreate; onCreate builds the receivers, onStart registers them and
 * onStop unregisters them.
 */
package net.jalrodex.qiblasalat;

import android.Manifest;
import android.app.AlarmManager;
import android.app.DownloadManager;
import android.app.PendingIntent;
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
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.CalendarContract;
import android.speech.RecognizerIntent;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

public class TvActivity extends AppCompatActivity {
    /**
     * Single editor created in onCreate and shared by the receivers, the location listener and
     * onResume. Values put on it are written only when apply() runs on it, so the apply in
     * connectivityReceiver also writes the flags onResume queued.
     */
    SharedPreferences.Editor prefsEditor;
    TextView placeView;
    TextView capView;
    TextView decView;
    TextView capMView;
    TextView com360View;
    TextView com400View;
    String declination;
    String magneticBearing;
    String com360Value;
    String com400Value;
    SearchView searchView;
    protected LocationManager locationManager;
    private LocationListener locationListener;
    /**
     * Result of the last reverse geocode; asked for at most one entry, and may be null or empty.
     */
    List<Address> addresses;
    String qiblaAngle;
    TextView dateView;
    String placeName;
    TextView nightDurationView;
    TextView secondMidNightView;
    TextView thirdNightView;
    TextView lastThirdNightView;
    String nightDuration;
    String secondMidNight;
    String thirdNight;
    String lastThirdNight;
    String timezone;
    TextView tmzView;
    /**
     * Separate manager fields for the hourly repeating alarm and the exact evening alarm, each
     * paired with the PendingIntent below it.
     */
    AlarmManager repeatingAlarmManager;
    AlarmManager exactAlarmManager;
    PendingIntent repeatingAlarmIntent;
    PendingIntent eveningAlarmIntent;
    TextView fajrView;
    TextView sunriseView;
    TextView dhuhrView;
    TextView asrView;
    TextView maghribView;
    TextView ishaView;
    TextView latView;
    TextView lngView;
    String imsakTime;
    String fajrTime;
    String sunTime;
    String dhuhrTime;
    String asrTime;
    String maghribTime;
    String ishaTime;
    String latText;
    String lngText;
    /**
     * Filled either from a location fix or from PRAY_CHANGED extras, where a missing extra yields
     * 1000.
     */
    double latitude;
    double longitude;
    boolean autoAngle;
    /**
     * Set to 13 or 18 by the country check in the location listener, then stored as ishaAngleF.
     */
    private float ishaAngle;
    TextView imsakView;
    /**
     * Reassigned from the same MyPrefs file in several methods, so every read here sees one shared
     * store.
     */
    SharedPreferences prefs;
    /**
     * Name of the one preferences file every read and write in this activity uses.
     */
    String prefsName = "MyPrefs";
    TextView fajrTuneView;
    TextView dhuhrTuneView;
    TextView asrTuneView;
    TextView maghribTuneView;
    TextView ishaTuneView;
    /**
     * Per-prayer offsets read from prefs keys tuneFa, tuneDh, tuneAs, tuneMa and tuneIs, each
     * defaulting to 5 when unset.
     */
    private int fajrTuneValue;
    private int dhuhrTuneValue;
    private int asrTuneValue;
    private int maghribTuneValue;
    private int ishaTuneValue;
    boolean asrHanafi;
    /**
     * Decide which languages get message alarms; the defaults are set in onCreate from the UI
     * language.
     */
    boolean showArMessage;
    boolean showEsMessage;
    boolean showFrMessage;
    boolean showEnMessage;
    /**
     * Replaced from the lang preference in onCreate, startBook and updateHijriDate;
     * updatePrayerHighlight reads it to place the minute mark before or after the number.
     */
    String language = "ar";
    String appLanguage;
    String savedPlace;
    boolean isFrench;
    boolean isArabic;
    boolean isEnglish;
    boolean isSpanish;
    boolean isGerman;
    boolean isTurkish;
    boolean isRussian;
    boolean isPersian;
    final FragmentManager fragmentManager = getSupportFragmentManager();
    private BroadcastReceiver connectivityReceiver;
    private BroadcastReceiver timeTickReceiver;
    private BroadcastReceiver prayerChangeReceiver;

    /**
     * Opens the compass screen after a short toast; the View parameter is not used.
     */
    public void startCompass(View view) {
        Toast.makeText(this, R.string.com_start, Toast.LENGTH_SHORT).show();
        startActivity(new Intent(this, compass.class));
    }

    public void startMaps(View view) {

        Intent mapsIntent = new Intent(this, MapsCompass.class);
        startActivity(mapsIntent);

    }

    /**
     * Opens InfoTab with an action chosen from the saved language, so InfoTab can tell which
     * language's messages to show. FLAG_ACTIVITY_REORDER_TO_FRONT brings a running InfoTab forward
     * instead of stacking a new one. Languages other than ar, fr, en and es fall back to the
     * English action, for example de or tr.
     */
    public void startBook(View view) {
        Intent infoIntent = new Intent(this, InfoTab.class);

        // This starting value is always replaced by the switch below.
        String message_action = "net.jalrodex.qiblasalat.MESSAGE_RECEIVED";

        appLanguage = getString(R.string.lang_app);
        language = (prefs.getString("lang",appLanguage));

        switch (language) {
            case "ar":
                message_action = "net.jalrodex.qiblasalat.MESSAGE_RECEIVED";
                break;
            case "fr":
                message_action = "net.jalrodex.qiblasalat.MESSAGE_RECEIVED_FR";
                break;
            case "en":
                message_action = "net.jalrodex.qiblasalat.MESSAGE_RECEIVED_EN";
                break;
            case "es":
                message_action = "net.jalrodex.qiblasalat.MESSAGE_RECEIVED_ES";
                break;
            default:
                message_action = "net.jalrodex.qiblasalat.MESSAGE_RECEIVED_EN";
                break;
        }

        infoIntent.setAction(message_action);
        infoIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(infoIntent);
    }

    /**
     * Finds the next prayer from decimal hours stored under fajrD, dhuhrD, asrD, maghribD and
     * ishaD, writes how long remains into the remain view and highlights that prayer's row. For
     * example, with dhuhrD 12.75 and a clock of 10:30, timeDec is 10.5, so dhuhr is chosen with
     * 2.25 hours left. The comparisons are strict, so a clock exactly equal to a stored time
     * matches no branch, which leaves cPrayerDate at 0. In that case the midnight text is shown
     * and no row is highlighted.
     */
    private void updatePrayerHighlight() {
        prefs = getSharedPreferences(prefsName, MODE_PRIVATE);

        // Missing keys read as 0.0, which makes every daytime branch fail until the prayer hours
        // have been stored.
        double fajrD = prefs.getFloat("fajrD",0.0f);
        double dhuhrD = prefs.getFloat("dhuhrD",0.0f);
        double asrD = prefs.getFloat("asrD",0.0f);
        double maghribD = prefs.getFloat("maghribD",0.0f);
        double ishaD = prefs.getFloat("ishaD",0.0f);

        String prayer_now = "";
        double cPrayerDate = 0;

        Date date = new Date();
        int hours = date.getHours();
        int minutes = date.getMinutes();
        // Seconds are dropped, and the 60.0 divisor keeps the division in floating point. For
        // example, 21:45 gives 21.75.
        double timeDec = hours + (minutes / 60.0);

        // When isha is earlier in the day than fajr, isha falls after midnight. In that case the
        // hours before fajr are resolved here, and the daytime hours by the branches below.
        if (ishaD < fajrD && timeDec < fajrD){
            // Example: ishaD 0.5 (00:30), fajrD 3.2 and a clock of 00:15 give timeDec 0.25, so
            // isha is next. At 01:00 fajr is next.
            if (timeDec < ishaD){
                prayer_now = "isha";
                cPrayerDate = ishaD;
            }else if (timeDec < fajrD){
                prayer_now = "fajr";
                cPrayerDate = fajrD;
            }
        }else if (timeDec > fajrD && timeDec < dhuhrD){
            prayer_now = "dhuhr";
            cPrayerDate = dhuhrD;
        }else if (timeDec > dhuhrD && timeDec < asrD){
            prayer_now = "asr";
            cPrayerDate = asrD;
        }else if (timeDec > asrD && timeDec < maghribD){
            prayer_now = "maghrib";
            cPrayerDate = maghribD;
        }else if (timeDec > maghribD && timeDec < ishaD){
            prayer_now = "isha";
            cPrayerDate = ishaD;
        }else if (timeDec < fajrD){
            prayer_now = "fajr";
            cPrayerDate = fajrD;
        }

        LinearLayout prayerFajr = findViewById(R.id.prayerFajr);
        LinearLayout prayerDhuhr = findViewById(R.id.prayerDhuhr);
        LinearLayout prayerAsr = findViewById(R.id.prayerAsr);
        LinearLayout prayerMaghrib = findViewById(R.id.prayerMaghrib);
        LinearLayout prayerIsha = findViewById(R.id.prayerIsha);
        TextView remainView = findViewById(R.id.remain);


        // Converts the remaining decimal hours to milliseconds. For example, 2.25 hours gives
        // 8,100,000 ms, which yields hD 2 and minD 15 below.
        long diff = Math.round((cPrayerDate - timeDec)*3600.0*1000.0);

        // The modulo keeps hours within 0 to 23 and minutes within 0 to 59. Integer division drops
        // the leftover seconds.
        int hD = (int)((diff / (1000*60*60)) % 24);
        int minD = (int)((diff / (1000*60)) % 60);
        String prayer_name = "";
        LinearLayout prayerLayout = null;
        switch (prayer_now){
            case "fajr":
                prayer_name = getString(R.string.fajr);
                prayerLayout = prayerFajr;
                break;
            case "dhuhr":
                prayer_name =  getString(R.string.dhuhr);
                prayerLayout = prayerDhuhr;
                break;
            case "asr":
                prayer_name =  getString(R.string.asr);
                prayerLayout = prayerAsr;
                break;
            case "maghrib":
                prayer_name =  getString(R.string.maghrib);
                prayerLayout = prayerMaghrib;
                break;
            case "isha":
                prayer_name =  getString(R.string.isha);
                prayerLayout = prayerIsha;
                break;
        }
        String hourse_text = "";
        String minutes_text = "";
        // The hour part appears only when at least one whole hour remains, so 0h 40m reads as just
        // the minutes.
        if (hD > 0){
            hourse_text = ""+hD+"h:";
        }
        // Arabic text puts the minute mark before the number; every other language puts it after.
        if (language.equals("ar")){
            minutes_text = "'"+minD;
        }else{
            minutes_text = ""+minD+"'";
        }
        String shwHour = prayer_name+" "+getString(R.string.after)+" "+hourse_text+minutes_text;
        // Both parts are zero when under a minute is left, because integer division truncates. For
        // example, 30 seconds remaining gives 0 and 0, and the now text is shown instead of a
        // countdown.
        if (hD == 0 && minD == 0){
            shwHour = prayer_name+" "+getString(R.string.prayerNow);
        }else if (hD <= 0 && minD < 0){
            remainView.setText(R.string.midnightChange);
        }

        // A positive cPrayerDate means one of the branches picked a prayer.
        if (cPrayerDate > 0){
            remainView.setText(shwHour);
            Log.d("text hour",shwHour);
        }else{
            remainView.setText(R.string.midnightChange);
        }

        Log.d("currentP",prayer_now);
        Log.d("decHour",String.valueOf(timeDec));
        Log.d("fajrD",String.valueOf(fajrD));

        // Every row is reset first so only the current prayer's row keeps the highlight drawable.
        prayerFajr.setBackgroundResource(R.drawable.border_b);
        prayerDhuhr.setBackgroundResource(R.drawable.border_b);
        prayerAsr.setBackgroundResource(R.drawable.border_b);
        prayerMaghrib.setBackgroundResource(R.drawable.border_b);
        prayerIsha.setBackgroundResource(R.drawable.border_b);
        // No prayer is highlighted between isha and midnight
        if (prayerLayout != null) {
            prayerLayout.setBackgroundResource(R.drawable.border_d);
        }
    }

    /**
     * Builds the date line and returns it: an optional day, month name and year, then the weekday
     * and dd/MM/yyyy in the default locale. The month data comes from nbm when autoDate is true
     * (the default), or from hijirDateText otherwise. The prefix is only computed on API 26 and
     * up, because the day count uses LocalDate. Any parse or index error is printed, and the line
     * keeps just the weekday and date. addCalendarEvent also uses the returned text.
     */
    public String updateHijriDate(){
        prefs = getSharedPreferences(prefsName,MODE_PRIVATE);
        prefsEditor = prefs.edit();
        String today;
        String dateText = "";
        String hijirDate = "";

        appLanguage = getString(R.string.lang_app);
        language = (prefs.getString("lang",appLanguage));
        String month1;
        String month2;
        String month3;
        String month4;
        String month5;
        String month6;
        String month7;
        String month8;
        String month9;
        String month10;
        String month11;
        String month12;

        // Picks twelve month names for the saved language; ar and fr have their own spellings and
        // every other language uses the default set.
        switch (language){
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
        }

        // Index 0 holds the first month, so stored month number n maps to hMonths[n-1].
        String[] hMonths = {
                month1,
                month2,
                month3,
                month4,
                month5,
                month6,
                month7,
                month8,
                month9,
                month10,
                month11,
                month12
        };

        String hijirDateText_committed = prefs.getString("nbm","");
        boolean is_auto_date = prefs.getBoolean("autoDate", true);
        String hijirDateText_manual = prefs.getString("hijirDateText", "");
        if (!is_auto_date){
            hijirDateText_committed = hijirDateText_manual;
        }

        // Formatting today with the day-only pattern and parsing it back drops the time of day.
        // That way compareTo with the stored start date is 0 for the whole of that day.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        SimpleDateFormat sdfDate = new SimpleDateFormat("EEEE dd/MM/yyyy", Locale.getDefault());
        today = sdf.format(new Date());
        dateText = sdfDate.format(new Date());
        dateView = findViewById(R.id.date);
        // An empty or missing stored text skips the prefix entirely.
        if (hijirDateText_committed != null && !hijirDateText_committed.isEmpty() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try{
                // Stored text: "<month> <year> <dd/MM/yyyy of month start> <month length>"
                String[] hijirDateTextSpit = hijirDateText_committed.split(" ");
                String[] hijirDateSplit = hijirDateTextSpit[2].split("/");
                int hYear = Integer.parseInt(hijirDateTextSpit[1]);
                Date hDate = sdf.parse(hijirDateTextSpit[2]);
                Date tDate = sdf.parse(today);
                int commensantDay = Integer.parseInt(hijirDateSplit[0]);
                int commensantMonth = Integer.parseInt(hijirDateSplit[1]);
                int comensentYear = Integer.parseInt(hijirDateSplit[2]);

                LocalDate Ldate1 = LocalDate.now();
                LocalDate Ldate2 = LocalDate.of(comensentYear, commensantMonth, commensantDay);

                // Whole days from the stored month start to today; the value is negative when the
                // start lies in the future.
                long days_diff =  ChronoUnit.DAYS.between(Ldate2,Ldate1);

                long t = tDate.getTime();
                long hD = hDate.getTime();

                int comperaresInt = tDate.compareTo(hDate);

                String dateHijir = "";
                long days_nbr = 0;
                // Today is the stored start day, so it is day 1 of the stored month.
                if (comperaresInt == 0){
                    dateHijir = hMonths[Integer.parseInt(hijirDateTextSpit[0])-1];
                    days_nbr = 1;
                }else if (tDate.compareTo(hDate) < 0){
                    days_nbr = 29;
                    // Only the exact text 30 gives a 30-day month; any other length field counts
                    // as 29.
                    if (hijirDateTextSpit[3].equals("30")) days_nbr = 30;
                    days_nbr += days_diff + 1;
                    // Stepping back from month 1 wraps to the twelfth name and lowers the year by
                    // one.
                    if(hijirDateTextSpit[0].equals("1")){
                        dateHijir = hMonths[11];
                        hYear--;
                    }else{
                        dateHijir = hMonths[Integer.parseInt(hijirDateTextSpit[0])-2];
                    }
                }else if (days_diff < 30){
                    days_nbr = days_diff + 1;

                    dateHijir = hMonths[Integer.parseInt(hijirDateTextSpit[0])-1];

                }
                // When 30 or more days have passed, no branch sets a month name, so no prefix is
                // added.
                hijirDate = "";
                if (days_nbr > 0 && !dateHijir.isEmpty()) {
                    hijirDate = ""+days_nbr+" "+dateHijir+" "+hYear+" ";
                }
                dateText = hijirDate+dateText;
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        dateView.setText(dateText);

        return dateText;
    }

    /**
     * Inserts a calendar event running from now until 23:59 today, with the date line as both
     * title and description. The calendar id starts as 3 on API 23 and up, or 1 below that. When
     * READ_CALENDAR is granted, it is replaced by the first visible primary calendar's id. Without
     * that permission it asks with code 14 and still inserts using the default id.
     * onRequestPermissionsResult calls this method again when code 13 or 14 is granted.
     */
    private void addCalendarEvent() {
        long calID;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            calID = 3;
        } else {
            calID = 1;
        }

        ContentResolver cr = getContentResolver();
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_CALENDAR}, 14);
        } else {
            // Selects calendars that are both visible and marked primary; only the first row of
            // the result is used.
            String selection = "visible = 1 AND " + CalendarContract.Calendars.IS_PRIMARY
                    + " = 1";

            Cursor cursor = cr.query(CalendarContract.Calendars.CONTENT_URI, null, selection, null,
                    null);

            if (cursor != null && cursor.moveToFirst()) {
                calID = cursor.getLong(cursor.getColumnIndex(CalendarContract.Calendars._ID));
            }
            if (cursor != null) {
                cursor.close();
            }
        }

        long startMillis = System.currentTimeMillis();

        String eventText = updateHijriDate();

        Calendar endTime = Calendar.getInstance();
        // This set call changes only the date, hour and minute, so the seconds and milliseconds
        // keep their current values.
        endTime.set(endTime.get(Calendar.YEAR), endTime.get(Calendar.MONTH), endTime.get(Calendar.DATE), 23, 59);

        long endMillis = endTime.getTimeInMillis();
        String timeZoneValue = TimeZone.getDefault().getID();

        ContentValues values = new ContentValues();
        values.put(CalendarContract.Events.DTSTART, startMillis);
        values.put(CalendarContract.Events.DTEND, endMillis);
        values.put(CalendarContract.Events.TITLE, eventText);
        values.put(CalendarContract.Events.DESCRIPTION, eventText);
        values.put(CalendarContract.Events.CALENDAR_ID, calID);
        values.put(CalendarContract.Events.EVENT_TIMEZONE, timeZoneValue);

        // The provider returns the new event's URI; its last path segment is the event row id.
        Uri event = cr.insert(CalendarContract.Events.CONTENT_URI, values);

        long eventID = Long.parseLong(event.getLastPathSegment());
    }

    /**
     * Queues a DownloadManager download of the named file into the public Downloads folder under
     * the same name, and returns the download id. The fajr file gets its own notification title.
     * onRequestPermissionsResult calls this only for a file that does not already exist there.
     */
    public long downloadAdhan(String adhan_file){

        String direct_url = "https://archive.org/download/dhikr_islam/"+adhan_file;

        Uri adhanUri = Uri.parse(direct_url);
        DownloadManager downloadManager = (DownloadManager) this.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(adhanUri);
        String downloadTitle = "Adhan Download";
        if (adhan_file.equals("adhanfajr.mp3")) downloadTitle = "Adhan Fajr Download";
        Environment.getExternalStorageDirectory().getPath();
        String downloadDirectory = Environment.DIRECTORY_DOWNLOADS;

        request.setTitle(downloadTitle);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, adhan_file);

        return downloadManager.enqueue(request);
    }

    /**
     * Returns false when there is no active network. A network that is still connecting counts as
     * connected. This check gates message scheduling, non-coordinate searches and shared-text
     * places.
     */
    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    /**
     * Sets the JVM default locale and updates the base context's resources, so getString and
     * Locale.getDefault-based formatting use the chosen language. For this reason, the weekday
     * names in updateHijriDate follow it as well. onCreate calls it before super.onCreate and
     * setContentView so the inflated layout picks up the language.
     */
    public void setAppLocale(String languageCode){
        Locale my_locale = new Locale(languageCode);
        Locale.setDefault(my_locale);
        Configuration my_config = new Configuration();
        my_config.locale = my_locale;
        getBaseContext().getResources().updateConfiguration(my_config,getBaseContext().getResources().getDisplayMetrics());
    }

    /**
     * Schedules one exact alarm at 19:00 today that delivers action_message to MessageReceiver.
     * PendingIntent matching includes the action, so each language gets its own alarm even though
     * they share request code 6. Calling again with the same action replaces that language's
     * alarm. A 19:00 that has already passed is moved to 19:00 tomorrow, since AlarmManager fires
     * a past trigger time at once.
     */
    public void scheduleMessageAlarm(String action_message) {

        Intent intent = new Intent(this, MessageReceiver.class);

        intent.setAction(action_message);

        int requestID = 6;

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, 19);
        calendar.set(Calendar.MINUTE, 0);
        // Example: at 20:30 the 19:00 trigger has passed, so the alarm moves to 19:00 the next
        // day; at 18:59 it stays today.
        if (calendar.getTimeInMillis() <= System.currentTimeMillis()) calendar.add(Calendar.DATE, 1);
        long timeMill = calendar.getTimeInMillis();



        // Also delivers the intent at once to any receiver registered with LocalBroadcastManager
        // for this action, separately from the alarm.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        int currentApiVersion = android.os.Build.VERSION.SDK_INT;
        // FLAG_UPDATE_CURRENT makes a matching existing PendingIntent take this intent's extras,
        // instead of creating a second one.
        int corrected_flag = PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_MUTABLE;
        eveningAlarmIntent = PendingIntent.getBroadcast(this, requestID, intent, corrected_flag);
        exactAlarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        if (exactAlarmManager != null) {
            // On API 23 and up the alarm may fire during idle (Doze) mode; older versions use
            // plain setExact.
            if (currentApiVersion >= Build.VERSION_CODES.M) {
                exactAlarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, timeMill, eveningAlarmIntent);
            } else {
                exactAlarmManager.setExact(AlarmManager.RTC_WAKEUP, timeMill, eveningAlarmIntent);
            }
        }
    }

    /**
     * Sets an hourly alarm that delivers action_message to MessageReceiver, first firing now,
     * because the start is the current elapsed realtime. Request code 16 plus the action identify
     * the alarm, so a repeated call for one language replaces that language's alarm. The interval
     * is 60*60*1000 = 3,600,000 ms. ELAPSED_REALTIME_WAKEUP counts from boot, so changes to the
     * wall clock do not shift it. The intent is also sent once through LocalBroadcastManager right
     * away.
     */
    public void scheduleRepeatingMessage(String action_message) {

        Intent intent = new Intent(this, MessageReceiver.class);

        intent.setAction(action_message);

        int requestID = 16;

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, 18);
        calendar.set(Calendar.MINUTE, 0);
        long timeMill = calendar.getTimeInMillis();

        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        int currentApiVersion = Build.VERSION.SDK_INT;

        int corrected_flag = PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_MUTABLE;
        repeatingAlarmIntent = PendingIntent.getBroadcast(this, requestID, intent, corrected_flag);

        long interval = 60*60*1000;

        // Repeat every hour, starting now
        repeatingAlarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
        repeatingAlarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(),
                interval, repeatingAlarmIntent);

    }

    /**
     * Handles four request codes, checking only the first grant result: 10 starts a location
     * update, 12 fetches missing adhan files, and 13 and 14 retry the calendar event.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 10) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                // Location permission granted: request a location update.
                if (
                        ContextCompat.checkSelfPermission(TvActivity.this,
                                Manifest.permission.ACCESS_FINE_LOCATION)
                                == PackageManager.PERMISSION_GRANTED
                                ||
                                ContextCompat.checkSelfPermission(TvActivity.this,
                                        Manifest.permission.ACCESS_COARSE_LOCATION)
                                        == PackageManager.PERMISSION_GRANTED) {


                    // The network provider is preferred over GPS. With neither enabled, no update
                    // is requested. Updates are asked every 1000 ms with no minimum distance, but
                    // the listener removes itself on its first fix.
                    if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0, locationListener);
                    } else if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, locationListener);
                    }


                }
            }
        } else if (requestCode == 12) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Builds the same public Downloads paths that downloadAdhan writes to, so a file
                // already downloaded is not fetched again.
                String directory = Environment.getExternalStorageDirectory().getPath() + "/" + Environment.DIRECTORY_DOWNLOADS + "/";
                String adhan_fajr_file = directory + "adhanfajr.mp3";
                String adhan_file = directory + "adhan.mp3";

                File af = new File(adhan_fajr_file);
                File a = new File(adhan_file);

                if (!af.exists()) {
                    downloadAdhan("adhanfajr.mp3");
                }

                if (!a.exists()) {
                    downloadAdhan("adhan.mp3");
                }

            }
        } else if (requestCode == 13) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                addCalendarEvent();
            }
        } else if (requestCode == 14) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                addCalendarEvent();
            }
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Request 3563 returns speech recognition results. The first, best-ranked phrase is sent
        // to PrayerTimes as a locations query, the same way a typed search is.
        if(requestCode == 3563 && resultCode == RESULT_OK) {
            List<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            if(results != null){
                String place_query = results.get(0);
                Intent service=new Intent(this, PrayerTimes.class);
                service.setAction("locations");
                service.putExtra("locationsP", place_query);
                PrayerTimes.enqueueWork(this,service);
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Sends the whole task to the background instead of finishing, so the activity and its
        // state stay alive.
        moveTaskToBack(true);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        LinearLayout ll = findViewById(R.id.mainLayout);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        prefs = getSharedPreferences(prefsName, MODE_PRIVATE);
        prefsEditor = prefs.edit();

        appLanguage = getString(R.string.lang_app);
        // Read before super.onCreate so setAppLocale can apply the language before any view is
        // inflated.
        language = (prefs.getString("lang",appLanguage));

        // Exactly one flag is true for a supported code; for any other code all of them stay
        // false.
        isFrench = language.equals("fr");
        isArabic = language.equals("ar");
        isEnglish = language.equals("en");
        isSpanish = language.equals("es");
        isGerman = language.equals("de");
        isTurkish = language.equals("tr");
        isRussian = language.equals("ru");
        isPersian = language.equals("fa");

        setAppLocale(language);

        super.onCreate(savedInstanceState);

        // Light or dark theme follows the system setting.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);

        setContentView(R.layout.activity_tv);

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateHijriDate();
            }
        }, 11000);

        // Shows the last stored place, coordinates and time zone until a PRAY_CHANGED broadcast
        // brings fresh values.
        latText = prefs.getString("latT","");
        lngText = prefs.getString("lngT","");
        savedPlace = prefs.getString("uplace", getString(R.string.search_place_locate));
        int lid = prefs.getInt("LaunchId", 0);
        asrHanafi = prefs.getBoolean("AsrHanafi",false);
        timezone = prefs.getString("tmz_t","");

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

        TextView expl_prayersTextView = findViewById(R.id.expl_prayers_text);
        // Each newline becomes two line separators, so the explanation shows a blank line between
        // paragraphs.
        String expl_prayersString = getString(R.string.explain_prayer_time).replace("\n",System.lineSeparator()+System.lineSeparator());
        expl_prayersTextView.setText(expl_prayersString);

        placeView = findViewById(R.id.place);
        placeView.setText(savedPlace);
        latView = findViewById(R.id.lat);
        latView.setText(getString(R.string.latitude)+" "+latText);
        lngView = findViewById(R.id.lng);
        lngView.setText(getString(R.string.longitude)+" "+lngText);

        nightDurationView = findViewById(R.id.nightDuration);
        secondMidNightView = findViewById(R.id.secondMidNight);
        thirdNightView = findViewById(R.id.thirdNight);
        lastThirdNightView = findViewById(R.id.lastThirdNight);
        tmzView = findViewById(R.id.tmz_loc);
        tmzView.setText(getString(R.string.timezone)+timezone);


        latView = findViewById(R.id.lat);
        lngView = findViewById(R.id.lng);
        capView = findViewById(R.id.cap);
        decView = findViewById(R.id.dec);
        capMView = findViewById(R.id.capm);
        com360View = findViewById(R.id.com360);
        com400View = findViewById(R.id.com400);

        // Arabic messages default to on; the others default to on only when the UI language
        // matches. A stored value always wins over these defaults.
        showEnMessage = prefs.getBoolean("MessageEn", isEnglish);
        showArMessage = prefs.getBoolean("MessageAr", true);
        showFrMessage = prefs.getBoolean("MessageFr", isFrench);
        showEsMessage = prefs.getBoolean("MessageEs", isSpanish);

        // Runs on each connectivity broadcast. While connected it schedules the evening alarm and
        // hourly alarm for each enabled language and marks that language as enabled in prefs.
        // apply() runs even when offline, writing any values already queued on the shared editor.
        connectivityReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                if (isNetworkConnected()) {

                    if (showArMessage){
                        scheduleMessageAlarm("message_ar");
                        scheduleRepeatingMessage("message_ar_date");
                        prefsEditor.putBoolean("MessageAr", true);
                    }

                    if (showFrMessage){
                        scheduleMessageAlarm("message_fr");
                        scheduleRepeatingMessage("message_fr_date");
                        prefsEditor.putBoolean("MessageFr", true);
                    }
                    if (showEnMessage){
                        scheduleMessageAlarm("message_en");
                        scheduleRepeatingMessage("message_en_date");
                        prefsEditor.putBoolean("MessageEn", true);
                    }
                    if (showEsMessage){
                        scheduleMessageAlarm("message_es");
                        scheduleRepeatingMessage("message_es_date");
                        prefsEditor.putBoolean("MessageEs", true);
                    }

                }
                prefsEditor.apply();
            }
        };

        // ACTION_TIME_TICK arrives once a minute and can only be received by a receiver registered
        // in code, which onStart does. Each tick asks PrayerTimes to recompute and then refreshes
        // the date line and the highlight.
        timeTickReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                if(intent.getAction().compareTo(Intent.ACTION_TIME_TICK)==0) {
                    Intent service = new Intent(TvActivity.this, PrayerTimes.class);
                    service.setAction("update_prayer_service");
                    PrayerTimes.enqueueWork(context,service);
                    updateHijriDate();
                    updatePrayerHighlight();
                }
            }
        };

        // Copies one PRAY_CHANGED result into the fields and views. Missing float extras become 1,
        // missing doubles 1000 and missing strings null. A missing uplace keeps the current place
        // text. The extra keys, including lastThirdNidhtT, must match the sender's spelling
        // exactly.
        prayerChangeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction() != null && intent.getAction().equals("net.jalrodex.qiblasalat.PRAY_CHANGED")) {

                    if (intent.getStringExtra("uplace") != null){
                        savedPlace = intent.getStringExtra("uplace");
                        placeView = findViewById(R.id.place);
                        placeView.setText(savedPlace);
                    }
                    latText = intent.getStringExtra("latT");
                    lngText = intent.getStringExtra("lngT");

                    float qiblaDegrees = intent.getFloatExtra("cap", 1);
                    float declinationDegrees = intent.getFloatExtra("decs", 1);
                    float magneticDegrees = intent.getFloatExtra("capms", 1);
                    float compass360Degrees = intent.getFloatExtra("com360s", 1);
                    float compass400Grads = intent.getFloatExtra("com400s", 1);
                    // Locale.US keeps a decimal point whatever the UI locale. For example, 118.987
                    // becomes 118.99.
                    qiblaAngle = String.format(Locale.US, "%.2f", qiblaDegrees);
                    declination = String.format(Locale.US, "%.2f", declinationDegrees);
                    magneticBearing = String.format(Locale.US, "%.2f", magneticDegrees);
                    com360Value = String.format(Locale.US, "%.2f", compass360Degrees);
                    com400Value = String.format(Locale.US, "%.2f", compass400Grads);

                    imsakTime = intent.getStringExtra("imsakT");
                    fajrTime = intent.getStringExtra("fajrT");
                    sunTime = intent.getStringExtra("sunT");
                    dhuhrTime = intent.getStringExtra("dhuhrT");
                    asrTime = intent.getStringExtra("asrT");
                    maghribTime = intent.getStringExtra("maghribT");
                    ishaTime = intent.getStringExtra("ishaT");

                    timezone = intent.getStringExtra("tmz_t");

                    nightDuration = intent.getStringExtra("nightDurationT");
                    secondMidNight = intent.getStringExtra("secondMidNightT");
                    thirdNight = intent.getStringExtra("thirdNightT");
                    lastThirdNight = intent.getStringExtra("lastThirdNidhtT");

                    latitude = intent.getDoubleExtra("latitude", 1000);
                    longitude = intent.getDoubleExtra("longitude", 1000);

                    String fajrTune = "";
                    String dhuhrTune = "";
                    String asrTune = "";
                    String maghribTune = "";
                    String ishaTune = "";

                    // Offsets come from preferences, not from the broadcast, so a changed offset
                    // shows on the next broadcast.
                    fajrTuneValue = prefs.getInt("tuneFa", 5);
                    dhuhrTuneValue = prefs.getInt("tuneDh", 5);
                    asrTuneValue = prefs.getInt("tuneAs", 5);
                    maghribTuneValue = prefs.getInt("tuneMa", 5);
                    ishaTuneValue = prefs.getInt("tuneIs", 5);

                    imsakView.setText(imsakTime);
                    fajrView.setText(fajrTime);
                    sunriseView.setText(sunTime);
                    dhuhrView.setText(dhuhrTime);
                    asrView.setText(asrTime);
                    maghribView.setText(maghribTime);
                    ishaView.setText(ishaTime);

                    // Non-negative offsets get an explicit plus sign. For example, 3 becomes +3, 0
                    // becomes +0 and -2 stays -2.
                    fajrTune = (fajrTuneValue >= 0)? ("+"+fajrTuneValue):(""+fajrTuneValue);
                    dhuhrTune = (dhuhrTuneValue >= 0)? ("+"+dhuhrTuneValue):(""+dhuhrTuneValue);
                    asrTune = (asrTuneValue >= 0)? ("+"+asrTuneValue):(""+asrTuneValue);
                    maghribTune = (maghribTuneValue >= 0)? ("+"+maghribTuneValue):(""+maghribTuneValue);
                    ishaTune = (ishaTuneValue >= 0)? ("+"+ishaTuneValue):(""+ishaTuneValue);

                    fajrTuneView.setText(fajrTune);
                    dhuhrTuneView.setText(dhuhrTune);
                    asrTuneView.setText(asrTune);
                    maghribTuneView.setText(maghribTune);
                    ishaTuneView.setText(ishaTune);

                    // The fields are overwritten with labelled text, so each broadcast rebuilds
                    // the labels from the raw extras.
                    nightDuration = getString(R.string.nightDuration) +" "+nightDuration;
                    secondMidNight = getString(R.string.secondMidNight) +" "+secondMidNight;
                    thirdNight = getString(R.string.thirdNight) +" "+thirdNight;
                    lastThirdNight = getString(R.string.lastThirdNight) +" "+lastThirdNight;

                    nightDurationView.setText(nightDuration);
                    secondMidNightView.setText(secondMidNight);
                    thirdNightView.setText(thirdNight);
                    lastThirdNightView.setText(lastThirdNight);

                    // Runs after the new times are shown so the highlight reflects the same
                    // update.
                    updatePrayerHighlight();

                    latView.setText(getString(R.string.latitude)+" "+latText);
                    lngView.setText(getString(R.string.longitude)+" "+lngText);
                    tmzView.setText(getString(R.string.timezone)+timezone);

                    capView.setText(getString(R.string.cap_qibla)+" "+qiblaAngle);
                    decView.setText(getString(R.string.decl)+" "+declination);
                    capMView.setText(getString(R.string.cap_m)+" "+magneticBearing);
                    com360View.setText(getString(R.string.com_360)+" "+com360Value);
                    com400View.setText(getString(R.string.com_400)+" "+com400Value);

                }
            }
        };

        // Acquire a reference to the system Location Manager
        locationManager = (LocationManager) this.getSystemService(LOCATION_SERVICE);


        // Handles one location fix: it stops further updates, reverse-geocodes one address for a
        // place name and, when AngleAuto is on, derives the isha angle and a default language from
        // the country code. It then shows the name and sends the coordinates and name to
        // PrayerTimes as location_position. The name and coordinates are stored under uplace, lat
        // and lng.
        locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // Called when a new location is found.
                locationManager.removeUpdates(locationListener);
                Geocoder gcd = new Geocoder(TvActivity.this);

                // Country codes whose presence sets an isha angle of 18 instead of 13.
                String[] countries18 = {"TN", "AF", "DZ", "MA", "BH", "BD", "BN", "BF", "TD", "CD", "DJ", "EG", "ET", "GA", "GM", "GH", "GN", "IN", "IR", "IL", "CI", "JO", "KZ", "KE", "KW", "LB", "LY", "MG", "MY", "MV", "ML", "MR", "MU", "YT", "MM", "NA", "NE", "NG", "OM", "PK", "PS", "QA", "CG", "SA", "SN", "SS", "SD", "SY", "TJ", "TG", "TR", "TM", "TC", "AE", "UZ", "YE", "CN", "ID"};
                // Country codes that store ar as defaultLang.
                String[] countriesArabics = {"TN", "AF", "DZ", "MA", "BH", "EG", "ET", "JO", "KW", "LY", "OM", "PS", "QA", "SA", "SS", "SD", "SY", "AE", "YE"};
                try {
                    addresses = gcd.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                    try{
                        // An empty or null address list throws here and is caught below, which
                        // falls back to a coordinate name.
                        placeName = addresses.get(0).getAddressLine(0);
                        autoAngle = prefs.getBoolean("AngleAuto", true);

                        if (autoAngle) {
                            String countryCode = addresses.get(0).getCountryCode();

                            ArrayList<String> countries18List = new ArrayList<>(Arrays.asList(countries18));
                            ArrayList<String> countriesArabicsList = new ArrayList<>(Arrays.asList(countriesArabics));

                            // 13 is kept when the country code is null or absent from the list.
                            ishaAngle = 13;

                            if (countries18List.contains(countryCode)){
                                ishaAngle = 18;
                            }
                            // Only ever writes ar; a country outside this list leaves any earlier
                            // defaultLang unchanged.
                            if (countriesArabicsList.contains(countryCode)){
                                prefsEditor.putString("defaultLang", "ar");
                            }
                            prefsEditor.putFloat("ishaAngleF", ishaAngle);
                            prefsEditor.apply();
                        }

                    }catch(Exception e) {
                        e.printStackTrace();
                        // Fallback name with two decimals. For example, 12.3456 and -6.7891 give
                        // "Lat: 12.35 / Lng: -6.79".
                        placeName = "Lat: "+String.format(Locale.US, "%.2f", location.getLatitude())+" / Lng: "+String.format(Locale.US, "%.2f", location.getLongitude());
                    }
                    if(addresses==null){
                        placeName = "Lat: "+String.format(Locale.US, "%.2f", location.getLatitude())+" / Lng: "+String.format(Locale.US, "%.2f", location.getLongitude());
                    }
                } catch (IOException e) {
                    // Geocoder throws IOException when its lookup fails, for example with no
                    // network, and the coordinate name is used.
                    e.printStackTrace();
                    placeName = "Lat: "+String.format(Locale.US, "%.2f", location.getLatitude())+" / Lng: "+String.format(Locale.US, "%.2f", location.getLongitude());
                }

                latitude = location.getLatitude();
                longitude = location.getLongitude();

                CharSequence text = placeName;
                int duration = Toast.LENGTH_LONG;
                Toast toast = Toast.makeText(TvActivity.this, text, duration);
                toast.show();

                placeView = findViewById(R.id.place);
                placeView.setText(placeName);

                Intent service=new Intent(TvActivity.this, PrayerTimes.class);
                service.setAction("location_position");

                service.putExtra("latitude", latitude);
                service.putExtra("longitude", longitude);
                service.putExtra("uplace", placeName);
                PrayerTimes.enqueueWork(TvActivity.this,service);

                // Coordinates are stored as decimal strings under lat and lng, keys that differ
                // from the latT and lngT read in onCreate.
                prefsEditor.putString("uplace",placeName);
                prefsEditor.putString("lat", String.valueOf(latitude));
                prefsEditor.putString("lng", String.valueOf(longitude));
                prefsEditor.apply();
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {}

            @Override
            public void onProviderEnabled(String provider) {}

            @Override
            public void onProviderDisabled(String provider) {}
        };

        searchView = findViewById(R.id.searchViewTv);

        // When the search field gains focus, the soft keyboard is shown so text can be typed
        // without touching the field.
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(view, 0);
                }
            }
        });
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // Sends a submitted query to PrayerTimes as a locations request. Coordinate text is sent
        // even when offline; any other text needs a network, or a toast is shown and nothing is
        // sent.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                Intent service=new Intent(TvActivity.this, PrayerTimes.class);
                service.setAction("locations");

                // Coordinates ("lat,lng" or "lat lng") can be resolved without internet
                String regex =  "^-?[0-9]{1,2}[.][0-9]*[, ]-?[0-9]{1,3}[.][0-9]*$";

                // Both numbers need a decimal point and exactly one comma or space between them.
                // For example, "12.5,-7.25" matches, while "12,7" and "12.5, -7.25" do not.
                if (Pattern.matches(regex, query)) {
                    Log.d("Query: ", query);
                }else {
                    if (!isNetworkConnected()) {
                        Toast.makeText(TvActivity.this, R.string.turn_internet, Toast.LENGTH_LONG).show();
                        return false;
                    }
                }
                service.putExtra("locationsP",query);
                PrayerTimes.enqueueWork(TvActivity.this,service);

                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                return false;
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(prayerChangeReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(connectivityReceiver);

    }

    @Override
    public void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);

    }

    @Override
    public void onPause(){
        super.onPause();

        LocalBroadcastManager.getInstance(this).unregisterReceiver(prayerChangeReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(connectivityReceiver);
    }

    /**
     * Each resume refreshes the date line, asks PrayerTimes to recompute and handles a shared
     * plain-text place, then reschedules the message alarms while online. Rescheduling replaces
     * each language's pending alarms, because their PendingIntents match by action and request
     * code.
     */
    @Override
    public void onResume(){

        super.onResume();

        updateHijriDate();

        Intent service=new Intent(TvActivity.this, PrayerTimes.class);
        service.setAction("update_prayer_service");
        PrayerTimes.enqueueWork(this,service);
        // Get intent, action and MIME type
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        // Text shared from another app is treated as a place query, sent only when a network is
        // available.
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if ("text/plain".equals(type)) {
                if (isNetworkConnected()) {
                    String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
                    if (sharedText != null) {
                        Intent servicePlace=new Intent(TvActivity.this, PrayerTimes.class);
                        servicePlace.setAction("locations");
                        servicePlace.putExtra("locationsP",sharedText);
                        PrayerTimes.enqueueWork(TvActivity.this,servicePlace);
                        // Sent once: later resumes must not replace a place chosen since.
                        intent.setAction(null);
                    }
                }else{
                    Toast.makeText(this, R.string.turn_internet,Toast.LENGTH_LONG).show();
                }
            }
        }

        // The flags put here stay queued on the shared editor until a later apply() call writes
        // them.
        if (isNetworkConnected()) {
            if (showArMessage) {
                scheduleMessageAlarm("message_ar");
                scheduleRepeatingMessage("message_ar_date");
                prefsEditor.putBoolean("MessageAr", true);
            }
            if (showFrMessage) {
                scheduleMessageAlarm("message_fr");
                scheduleRepeatingMessage("message_fr_date");
                prefsEditor.putBoolean("MessageFr", true);
            }
            if (showEnMessage) {
                scheduleMessageAlarm("message_en");
                scheduleRepeatingMessage("message_en_date");
                prefsEditor.putBoolean("MessageEn", true);
            }
            if (showEsMessage) {
                scheduleMessageAlarm("message_es");
                scheduleRepeatingMessage("message_es_date");
                prefsEditor.putBoolean("MessageEs", true);
            }
        }
    }

    @Override
    public void onStart(){

        super.onStart();

        registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
        IntentFilter intentFilter2 = new IntentFilter("net.jalrodex.qiblasalat.PRAY_CHANGED");
        registerReceiver(prayerChangeReceiver, intentFilter2, Context.RECEIVER_NOT_EXPORTED);
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(connectivityReceiver, filter);
    }

    @Override
    public void onStop(){

        super.onStop();
        unregisterReceiver(prayerChangeReceiver);
        unregisterReceiver(connectivityReceiver);
        unregisterReceiver(timeTickReceiver);
    }

}
