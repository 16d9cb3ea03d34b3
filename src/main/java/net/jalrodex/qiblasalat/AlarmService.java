/*
 * Computes today's prayer times from the stored location and options and sets one exact alarm per
 * prayer, each a broadcast to AdhanAlarm. Work arrives through enqueue and onHandleWork, which
 * call scheduleAllAlarms. That method reads preferences, runs PrayerTimeCalculator, shifts each
 * time by its tune value and moves to the next day once Isha has passed. It then splits the times
 * with toHourMinute, and for each prayer it builds an intent and PendingIntent, schedules them
 * with scheduleAlarm, and cancels the alarm again when none of that prayer's alert options is on.
 */
package net.jalrodex.qiblasalat;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.core.app.JobIntentService;
import androidx.core.content.ContextCompat;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import app.prayer.PrayerTimeCalculator;

public class AlarmService extends JobIntentService {
    public static void enqueue(Context context, Intent intent) {
        // Job id 3 must stay the same for every enqueue of this class, as JobIntentService
        // requires.
        JobIntentService.enqueueWork(context, AlarmService.class,3, intent);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        Log.d("on Handle Work", String.valueOf(intent));
        scheduleAllAlarms();
    }

    public void cancelAlarm(AlarmManager alarmManager, PendingIntent pi) {
        if (alarmManager != null) {
            alarmManager.cancel(pi);
        }
    }

    /**
     * Converts decimal hours to [hour, minute] by rounding to whole milliseconds and then dropping
     * the seconds. For example, 5.75 gives 20,700,000 ms, so minute is 345 % 60 = 45 and hour is
     * 5. The % 24 wraps times past midnight, so 25.5 gives [1, 30]. A negative time gives negative
     * fields: -0.25 gives [0, -15].
     */
    public int[] toHourMinute(double time) {
        long curTime = Math.round(time * 3600* 1000); // In milliseconds
        long minute = (int) (curTime / (60*1000)) % 60;
        long hour   = (int) (curTime / (60*60*1000)) % 24;
        int[] hourMinute = new int[2];
        hourMinute[0]= (int) hour;
        hourMinute[1]= (int) minute;
        return hourMinute;
    }

    /**
     * Extra keys must match the ones AdhanAlarm reads, and the action selects the prayer label
     * there. The ring flag is sent as "Sound".
     */
    public Intent buildAlarmIntent(String action, boolean alarmAdhan, boolean alarmRing, boolean alarmSilent, boolean alarmViber, boolean alarmRepeat) {
        return new Intent(this, AdhanAlarm.class)
                .setAction(action)
                .putExtra("Viber", alarmViber)
                .putExtra("Repeat", alarmRepeat)
                .putExtra("Adhan", alarmAdhan)
                .putExtra("Silent", alarmSilent)
                .putExtra("Sound", alarmRing);
    }

    /**
     * The same id and action return the same PendingIntent, which lets a later cancel match an
     * earlier alarm. FLAG_UPDATE_CURRENT writes the new extras into it, so changed options take
     * effect.
     */
    public PendingIntent getAlarmPendingIntent(Intent intent, int id) {
        return PendingIntent.getBroadcast(this, id, intent, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
    }

    public void scheduleAllAlarms() {

        SharedPreferences prefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        // Language only decides the default of Format12: true for "en", false otherwise.
        String lang = prefs.getString("lang", getString(R.string.lang_app));
        boolean englishUS = false;
        if ( lang.equals("ar")) {}
        if ( lang.equals("en")) { englishUS = true; }

        // The default "1000" lies outside both coordinate ranges, so with no stored location the
        // check below returns before anything is scheduled.
        String latT = prefs.getString("latT","1000");
        String lngT = prefs.getString("lngT","1000");
        double lat = Double.parseDouble(latT);
        double lng = Double.parseDouble(lngT);
        if ( lat > 90 || lng > 180) { return;}

        boolean FajrAdhan = prefs.getBoolean("FajrAdhan", false);
        boolean DhuhrAdhan = prefs.getBoolean("DhuhrAdhan", false);
        boolean AsrAdhan = prefs.getBoolean("AsrAdhan", false);
        boolean MaghribAdhan = prefs.getBoolean("MaghribAdhan", false);
        boolean IshaAdhan = prefs.getBoolean("IshaAdhan", false);
        boolean FajrViber = prefs.getBoolean("FajrViber", false);
        boolean DhuhrViber = prefs.getBoolean("DhuhrViber", false);
        boolean AsrViber = prefs.getBoolean("AsrViber", false);
        boolean MaghribViber = prefs.getBoolean("MaghribViber", false);
        boolean IshaViber = prefs.getBoolean("IshaViber", false);
        boolean FajrSilent = prefs.getBoolean("FajrSilent", false);
        boolean DhuhrSilent = prefs.getBoolean("DhuhrSilent", false);
        boolean AsrSilent = prefs.getBoolean("AsrSilent", false);
        boolean MaghribSilent = prefs.getBoolean("MaghribSilent", false);
        boolean IshaSilent = prefs.getBoolean("IshaSilent", false);
        boolean FajrRing = prefs.getBoolean("FajrRing", false);
        boolean DhuhrRing = prefs.getBoolean("DhuhrRing", false);
        boolean AsrRing = prefs.getBoolean("AsrRing", false);
        boolean MaghribRing = prefs.getBoolean("MaghribRing", false);
        boolean IshaRing = prefs.getBoolean("IshaRing", false);
        boolean FajrRepeat = prefs.getBoolean("FajrRepeat", false);
        boolean DhuhrRepeat = prefs.getBoolean("DhuhrRepeat", false);
        boolean AsrRepeat = prefs.getBoolean("AsrRepeat", false);
        boolean MaghribRepeat = prefs.getBoolean("MaghribRepeat", false);
        boolean IshaRepeat = prefs.getBoolean("IshaRepeat", false);

        // Qiyam options are stored under the Before* keys.
        boolean QiyamAdhan = prefs.getBoolean("BeforeAdhan", false);
        boolean QiyamViber = prefs.getBoolean("BeforeViber", false);
        boolean QiyamRing = prefs.getBoolean("BeforeRing", false);
        boolean QiyamSilent = prefs.getBoolean("BeforeSilent", false);
        boolean QiyamRepeat = prefs.getBoolean("BeforeRepeat", false);

        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        boolean AutoTimeZone = prefs.getBoolean("AutoTimeZone", true);
        // Device offset in hours, including daylight saving: a +5:30 offset (19,800,000 ms) gives 5.5.
        double timeZone = (calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET)) / (float) (60 * 60 * 1000);

        if (!AutoTimeZone) {
            // Manual mode expects tmz_t to hold decimal hours, such as "5.5". If the key is
            // absent, parsing the empty default throws NumberFormatException.
            timeZone = Double.parseDouble(prefs.getString("tmz_t", ""));
        }
        boolean use12HourFormat = prefs.getBoolean("Format12", englishUS);
        boolean Hanafi = prefs.getBoolean("AsrHanafi", false);
        float fajrAngle = prefs.getFloat("fajrAngleF",18);
        float ishaAngle = prefs.getFloat("ishaAngleF", 13);

        double Fajr, Zuhr, Asr, Maghrib, Isha, Qiyam;

        PrayerTimeCalculator prayerTimes = new PrayerTimeCalculator();
        prayerTimes.setLatitude(lat);

        prayerTimes.setLongitude(lng);
        prayerTimes.setUse12HourFormat(use12HourFormat);
        Calendar now = new GregorianCalendar();
        int currentYear = now.get(Calendar.YEAR);
        int currentMonth = now.get(Calendar.MONTH);
        int currentDate = now.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH is zero-based, hence the + 1.
        double julianDate = prayerTimes.toJulianDay(currentYear, currentMonth + 1, currentDate);
        // The day number is moved back by lng/360 of a day, for example 0.25 for longitude 90.
        prayerTimes.setJulianDay(julianDate - (lng / 360));
        // Below, index 0 feeds Qiyam, and indexes 1 and 3 to 6 feed Fajr, Zuhr, Asr, Maghrib and
        // Isha.
        double[] resultTimes = prayerTimes.computePrayerTimes(fajrAngle, ishaAngle, timeZone, Hanafi);

        int tuneFa = prefs.getInt("tuneFa",5);
        int tuneDh = prefs.getInt("tuneDh",5);
        int tuneAs = prefs.getInt("tuneAs",5);
        int tuneMa = prefs.getInt("tuneMa",5);
        int tuneIs = prefs.getInt("tuneIs",5);

        int tuneQiyam = prefs.getInt("tuneQiyam",20);
        // Minutes become hours at 0.0167 per minute, slightly more than 1/60. The default 5 gives
        // 0.0835 h, about 5.01 minutes, and 60 would give 60.12 minutes.
        double fM = tuneFa * .0167;
        double dhM = tuneDh * .0167;
        double asM = tuneAs * .0167;
        double mgM = tuneMa * .0167;
        double isM = tuneIs * .0167;
        double qM = tuneQiyam * .0167;


        // The five prayer times move later by their tune value, while Qiyam moves earlier, by 20
        // minutes by default.
        Fajr = resultTimes[1] + fM;
        Zuhr = resultTimes[3] + dhM;
        Asr = resultTimes[4] + asM;
        Maghrib = resultTimes[5] + mgM;
        Isha = resultTimes[6] + isM;
        Qiyam =  resultTimes[0] - qM;
        int minutes = now.get(Calendar.MINUTE);
        int hours = now.get(Calendar.HOUR_OF_DAY);
        // Current clock time as decimal hours, so 21:30 gives 21.5 and can be compared with the
        // computed times.
        double nowHours = hours + (minutes/60.0);

        // After Isha, schedule the next day's prayer times
        if ( nowHours > Isha ) {
            // Adding one day rolls the month and year as needed, so the Julian day below is
            // tomorrow's. Before Isha, today's times are kept, and scheduleAlarm moves any that
            // have already passed to the same clock time tomorrow.
            now.add(Calendar.DAY_OF_MONTH, 1);
            currentYear = now.get(Calendar.YEAR);
            currentMonth = now.get(Calendar.MONTH);
            currentDate = now.get(Calendar.DAY_OF_MONTH);
            julianDate = prayerTimes.toJulianDay(currentYear, currentMonth + 1, currentDate);
            prayerTimes.setJulianDay(julianDate - (lng / 360));
            resultTimes = prayerTimes.computePrayerTimes(fajrAngle, ishaAngle, timeZone, Hanafi);

            Fajr = resultTimes[1] + fM;
            Zuhr = resultTimes[3] + dhM;
            Asr = resultTimes[4] + asM;
            Maghrib = resultTimes[5] + mgM;
            Isha = resultTimes[6] + isM;
            Qiyam = resultTimes[0] - qM;
        }

        int QiyamH = toHourMinute(Qiyam)[0];
        int QiyamM = toHourMinute(Qiyam)[1];
        int FajrH = toHourMinute(Fajr)[0];
        int FajrM = toHourMinute(Fajr)[1];
        int AsrH = toHourMinute(Asr)[0];
        int AsrM = toHourMinute(Asr)[1];
        int DhuhrH = toHourMinute(Zuhr)[0];
        int DhuhrM = toHourMinute(Zuhr)[1];
        int MaghribH = toHourMinute(Maghrib)[0];
        int MaghribM = toHourMinute(Maghrib)[1];
        int IshaH = toHourMinute(Isha)[0];
        int IshaM = toHourMinute(Isha)[1];

        // Request codes 1 to 6 are fixed per prayer, so each run replaces that prayer's previous
        // alarm. The alarm is always set first and then cancelled when Adhan, Ring, Silent and
        // Viber are all off; Repeat alone does not keep it. The cancel also clears an alarm left
        // from an earlier run.
        PendingIntent qiyP = getAlarmPendingIntent( buildAlarmIntent("adhan_qiyam", QiyamAdhan, QiyamRing, QiyamSilent, QiyamViber, QiyamRepeat), 1);
        AlarmManager qiyA = scheduleAlarm(QiyamH, QiyamM, qiyP);
        if (! (QiyamAdhan || QiyamRing || QiyamSilent || QiyamViber) ) {cancelAlarm(qiyA, qiyP); }

        PendingIntent fajrP = getAlarmPendingIntent( buildAlarmIntent("adhan_fajr", FajrAdhan, FajrRing, FajrSilent, FajrViber, FajrRepeat), 2);
        AlarmManager fjrA = scheduleAlarm(FajrH, FajrM, fajrP);
        if (! (FajrAdhan || FajrRing || FajrSilent || FajrViber) ) {cancelAlarm(fjrA, fajrP); }

        PendingIntent zuhrP = getAlarmPendingIntent( buildAlarmIntent("adhan_dhuhr", DhuhrAdhan, DhuhrRing, DhuhrSilent, DhuhrViber, DhuhrRepeat), 3);
        AlarmManager dhrA = scheduleAlarm(DhuhrH, DhuhrM, zuhrP);
        if (! (DhuhrAdhan || DhuhrRing || DhuhrSilent || DhuhrViber) ) {cancelAlarm(dhrA, zuhrP); }

        PendingIntent asrP = getAlarmPendingIntent( buildAlarmIntent("adhan_asr", AsrAdhan, AsrRing, AsrSilent, AsrViber, AsrRepeat), 4);
        AlarmManager asrA = scheduleAlarm(AsrH, AsrM, asrP);
        if (! (AsrAdhan || AsrRing || AsrSilent || AsrViber) ) {cancelAlarm(asrA, asrP); }

        PendingIntent maghribP = getAlarmPendingIntent( buildAlarmIntent("adhan_maghrib", MaghribAdhan, MaghribRing, MaghribSilent, MaghribViber, MaghribRepeat), 5);
        AlarmManager mgrbA = scheduleAlarm(MaghribH, MaghribM, maghribP);
        if (! (MaghribAdhan || MaghribRing || MaghribSilent || MaghribViber) ) {cancelAlarm(mgrbA, maghribP); }

        PendingIntent ishaP = getAlarmPendingIntent( buildAlarmIntent("adhan_isha", IshaAdhan, IshaRing, IshaSilent, IshaViber, IshaRepeat), 6);
        AlarmManager ishA = scheduleAlarm(IshaH, IshaM, ishaP);
        if (! (IshaAdhan || IshaRing || IshaSilent || IshaViber) ) {cancelAlarm(ishA, ishaP); }

    }

    /**
     * Fires at hour:minute today, or tomorrow if that moment has passed, with the seconds and
     * milliseconds of the current time. At 14:30, a 5:45 alarm lands on tomorrow's 5:45 by adding
     * INTERVAL_DAY, which is 24 hours in milliseconds.
     */
    public AlarmManager scheduleAlarm(int hour, int minute, PendingIntent pi) {
        Log.d("startAlarm", hour + ":" + minute);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        long time = calendar.getTimeInMillis();
        if (time < System.currentTimeMillis()) {
            time += AlarmManager.INTERVAL_DAY;
        }
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);

        if (alarmManager != null) {
            // setAlarmClock is used only when exact alarms are allowed: through USE_EXACT_ALARM on
            // Android 13 and later, through SCHEDULE_EXACT_ALARM on 12 and later, and always below
            // 12. The SDK checks come first, so canScheduleExactAlarms, added in API 31, is only
            // called where it exists.
            if (    Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                    ( ContextCompat.checkSelfPermission(this, Manifest.permission.USE_EXACT_ALARM) == PackageManager.PERMISSION_GRANTED ) &&
                    alarmManager.canScheduleExactAlarms()
            ) {
                alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(time, pi), pi);}
            // On Android 13 and later both branches can run, and the second call with the same
            // PendingIntent replaces the first alarm rather than adding another. When no branch
            // runs, no alarm is set.
            if (  Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
                    ( ContextCompat.checkSelfPermission(this, Manifest.permission.SCHEDULE_EXACT_ALARM) == PackageManager.PERMISSION_GRANTED ) &&
                    alarmManager.canScheduleExactAlarms() ) {
                alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(time, pi),pi);}
            if (  Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(time, pi), pi);}
        }
        // Returned even when nothing was scheduled, so the caller can cancel with it.
        return  alarmManager;
    }
}
