/*
 * Shows one month of prayer times, one text row per day, for the location and settings saved in
 * shared preferences. onCreate loads every setting into fields and then calls showMonth for the
 * current month. The previous and next buttons move a month offset and call showMonth again.
 * showMonth clears the table, passes each date's Julian day to PrayerTimeCalculator, adds the
 * per-prayer tunes, formats the times and appends them, highlighting today's row. The fields must
 * be loaded before showMonth runs, because it reads them directly.
 */
package net.jalrodex.qiblasalat;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import app.prayer.PrayerTimeCalculator;

public class MonthPrayers extends AppCompatActivity {
    SharedPreferences prefs;
    String appLanguage, language = "ar", prefsName = "MyPrefs", lastLine, timeZoneText;
    boolean isArabic, isEnglish, use12HourFormat, asrHanafi, autoTimeZone;
    String userPlace;
    /**
     * The tunes hold already-scaled values that showMonth adds straight onto the computed times.
     */
    double fajrTune, dhuhrTune, asrTune, maghribTune, ishaTune;
    double fajrAngle, ishaAngle;
    private double latitude, longitude;
    /**
     * The number of months away from the current month that is on screen; 0 is this month, and
     * negative values are earlier months.
     */
    private int monthOffset;
     String  latText, lngText;
    ImageButton prevButton, nextButton;
    TextView monthTitle;
    /**
     * Rebuilds the whole table for the month monOffs months away from today, so the result depends
     * only on the offset and the loaded fields.
     */
    public void showMonth(int monOffs){
        Calendar calMonth = Calendar.getInstance(TimeZone.getDefault());
        // The device zone offset plus daylight saving offset, in milliseconds, converted to hours;
        // for example 3600000 + 3600000 gives 2.0.
        double offsetHours = (double) (calMonth.get(Calendar.ZONE_OFFSET) + calMonth.get(Calendar.DST_OFFSET)) / (60 * 60 * 1000) ;
        if (autoTimeZone) {
        } else {
            // When automatic time zone is off, the saved text is used as the hour offset instead,
            // for example "5.5" gives 5.5.
            offsetHours = Double.parseDouble(timeZoneText);
        }
        TextView txtThis = findViewById(R.id.monthp);
        TextView txtMonth = findViewById(R.id.month_text);

        Calendar calirun = new GregorianCalendar();
        // The calendar starts at today and shifts by whole months. Calendar clamps the day, so
        // January 31 plus one month lands on the last day of February, and the loop then resets
        // the day anyway.
        calirun.add(Calendar.MONTH, monOffs);
        Calendar calcur =  new GregorianCalendar();
        // The length of the target month, for example 29 for a leap-year February, bounds the
        // loop.
        int monthdays = calirun.getActualMaximum(Calendar.DAY_OF_MONTH);

        txtMonth.setText((calirun.get(Calendar.MONTH) + 1) + " / " + (calirun.get(Calendar.YEAR)));

        // The view is cleared first so that each call replaces the previous month rather than
        // adding to it.
        txtThis.setText("");
        boolean isToday;
        CharSequence chars;

        // One calculator serves the whole month; only its Julian day changes per row.
        PrayerTimeCalculator calculator = new PrayerTimeCalculator();
        calculator.setLatitude(latitude);
        calculator.setLongitude(longitude);
        calculator.setUse12HourFormat(use12HourFormat);
        for (int i = 1; i <= monthdays; i++) {
            // per day start =========================================
            isToday = false;
            calirun.set(Calendar.DAY_OF_MONTH, i);
            // Today is matched on month, day and year against a calendar created at the current
            // moment, so only the current month can contain a highlighted row.
            if ((calirun.get(Calendar.MONTH) == calcur.get(Calendar.MONTH)) &&
                    (calirun.get(Calendar.DATE) == calcur.get(Calendar.DATE)) &&
                    (calirun.get(Calendar.YEAR) == (calcur.get(Calendar.YEAR)))){
                isToday = true;
            }
            int cyear = calirun.get(Calendar.YEAR);
            int cmonth = calirun.get(Calendar.MONTH);
            int cday = calirun.get(Calendar.DAY_OF_MONTH);

            // The Julian day is moved back by longitude/360 of a day; for example, longitude 45
            // subtracts 0.125.
            double delta = longitude / 360;
            double julianDay = calculator.toJulianDay(cyear, cmonth+1, cday);
            calculator.setJulianDay(julianDay-delta);
            // Indices 1 and 3 to 6 get tunes below, index 2 is printed as computed, and index 0 is
            // not used.
            double [] time = calculator.computePrayerTimes(fajrAngle, ishaAngle, offsetHours, asrHanafi);
            double fajrTime = time[1];
            double dhuhrTime = time[3];
            double asrTime = time[4];
            double maghribTime = time[5];
            double ishaTime = time[6];
            // tunes:
            fajrTime = fajrTime + fajrTune;
            dhuhrTime = dhuhrTime + dhuhrTune;
            asrTime = asrTime + asrTune;
            maghribTime = maghribTime + maghribTune;
            ishaTime = ishaTime + ishaTune;
            // prayer times:
             lastLine = (calirun.get(Calendar.DAY_OF_MONTH)) + " | " + calculator.formatTime(fajrTime) + " | " +
                    calculator.formatTime(time[2]) + " | " + calculator.formatTime(dhuhrTime) + " | " +
                    calculator.formatTime(asrTime) + " | " + calculator.formatTime(maghribTime) + " | " +
                    calculator.formatTime(ishaTime) + "\n";

            // Plain rows keep their trailing newline. Html.fromHtml treats a newline as
            // whitespace, so today's row has a <br/> added to end the line.
            chars = lastLine;
            // highlight today's line
            if (isToday)
                chars = Html.fromHtml("<b><u><font color='#4f9c2c'>" + lastLine + "</font></u></b>" + "<br/>");
            txtThis.append(chars);
            // per day end =========================================
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_month_prayers);
        // -------------- shared preferences first
        prefs = getSharedPreferences(prefsName,MODE_PRIVATE);
        // These settings must be read before showMonth(0) below, which uses them.
        autoTimeZone = prefs.getBoolean("AutoTimeZone",true);
        timeZoneText = prefs.getString("tmz_t","");
        appLanguage = getString(R.string.lang_app);
        language = prefs.getString("lang",appLanguage);//language saved by user
        isArabic = language.equals("ar");
        isEnglish = language.equals("en");
        userPlace = prefs.getString("uplace","");
        use12HourFormat = prefs.getBoolean("Format12", isEnglish);
        asrHanafi = prefs.getBoolean("AsrHanafi", false);
        // Each stored tune is scaled by 0.0167; the default 5 becomes 0.0835, which is added to
        // that prayer's time.
        fajrTune = prefs.getInt("tuneFa", 5) * 0.0167;
        dhuhrTune = prefs.getInt("tuneDh", 5) * 0.0167;
        asrTune = prefs.getInt("tuneAs", 5) * 0.0167;
        maghribTune = prefs.getInt("tuneMa", 5) * 0.0167;
        ishaTune = prefs.getInt("tuneIs", 5) * 0.0167;
        fajrAngle = prefs.getFloat("fajrAngleF", 18);
        ishaAngle = prefs.getFloat("ishaAngleF", 13);
        monthTitle = findViewById(R.id.month);
        monthTitle.setText(userPlace);
        latText =prefs.getString("latT", "1000");
        lngText =prefs.getString("lngT", "1000");
        // These parses throw if the saved text is not a number.
        latitude = Double.parseDouble(latText);
        longitude = Double.parseDouble(lngText);
        prevButton = findViewById(R.id.button_month_1);
        nextButton = findViewById(R.id.button_month_2);
        // For Arabic, the arrow images swap so that the arrows point the other way.
        if (language.equals("ar")) {
            prevButton.setImageResource(R.drawable.right_arrow);
            nextButton.setImageResource(R.drawable.left_arrow);
        }
        monthOffset = 0;
        showMonth(0);
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // Going back one month, for example from offset 0 to -1, redraws the previous
                    // month.
                    monthOffset--;
                    showMonth(monthOffset);
                    Log.d("count_1--", "..." + monthOffset);
                }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    monthOffset++;
                    showMonth(monthOffset);
                    Log.d("count_1++", "..." + monthOffset);
                }
        });
    }
}
