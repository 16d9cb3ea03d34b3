/*
 * Computes daily prayer times and the qibla bearing for a location, then publishes them and
 * schedules alarms. Callers queue work through enqueueWork. onHandleWork gets latitude and
 * longitude from one of four sources, chosen by the intent action: a coordinate string, a geocoded
 * place name, intent extras or stored preferences. computeAndStoreTimes loads the user's settings,
 * runs the solar calculation in computePrayerTimes, formats the results and schedules one
 * AlarmManager broadcast per prayer plus one ahead of dawn, while computeQibla fills the bearing
 * fields. The results are broadcast, written to the MyPrefs preferences and pushed to every
 * QiblaWidget instance. The solar helpers read the shared julianDay and latitude fields, so
 * computePrayerTimes sets both before any of them runs.
 */
package net.jalrodex.qiblasalat;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import geomagnetic.GeomagneticModel;

import xml.QiblaWidget;

/**
 * As a JobIntentService, each enqueued intent is handled on a background thread. The fields keep
 * state between work items within one service instance, including the alarm handles that
 * cancelAlarm reuses.
 */
public class PrayerTimes extends JobIntentService {
	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;

	/**
	 * One AlarmManager handle per alarm, as returned by scheduleAlarm. Each stays null until its
	 * schedule method first runs in this instance.
	 */
	AlarmManager beforeFajrAlarmManager, fajrAlarmManager, dhuhrAlarmManager, asrAlarmManager,
			maghribAlarmManager, ishaAlarmManager;
	/**
	 * Pending broadcasts use request code 11 for the alarm before fajr and 1 to 5 for fajr through
	 * isha. Each alarm therefore has its own slot, and rescheduling replaces it instead of adding
	 * another.
	 */
	PendingIntent beforeFajrIntent, fajrIntent, dhuhrIntent, asrIntent, maghribIntent, ishaIntent;

	/**
	 * Clock hour (0 to 23) and minute of each alarm, split from decimal-hour times by
	 * splitHourMinute. The before-fajr pair comes from the 18-degree dawn time, not from fajr.
	 */
	private int beforeFajrHour, beforeFajrMinute, fajrHour, fajrMinute, dhuhrHour, dhuhrMinute
			, asrHour, asrMinute, maghribHour, maghribMinute, ishaHour, ishaMinute;

	/**
	 * The per-prayer alarm options on these five lines are read from preferences in
	 * computeAndStoreTimes and passed to AdhanAlarm as intent extras. The before set belongs to
	 * the alarm ahead of dawn.
	 */
	boolean beforeSilent, fajrSilent, dhuhrSilent, asrSilent, maghribSilent, ishaSilent;
	boolean beforeAdhan, fajrAdhan, dhuhrAdhan, asrAdhan, maghribAdhan, ishaAdhan;
	boolean beforeRing, fajrRing, dhuhrRing, asrRing, maghribRing, ishaRing;
	boolean beforeViber, fajrViber, dhuhrViber, asrViber, maghribViber, ishaViber;
	boolean beforeRepeat, fajrRepeat, dhuhrRepeat, asrRepeat, maghribRepeat, ishaRepeat;
	String ringType = "ring";//default type
	String nightDuration,secondMidNightTime, thirdNightTime,lastThirdNightTime;
	double referenceBearing, relativeAngle, clockwiseAngle, clockwiseGrads;
	double qiblaDirection;
	/**
	 * Float copies of the values computed in computeQibla, in the type used for the broadcast
	 * extras and the preferences.
	 */
	float cap, decs, capms, com360s, com400s;
	boolean asrHanafi, autoTimeZone, use12HourFormat, isEnglish,
			isArabicLanguage;
	String language, fajrSoundName, praySoundName, defaultLanguageName, packageName,
			storageDirectory;
	String fajrTime, sunTime, dhuhrTime, asrTime, maghribTime, ishaTime, 	imsakTime,
			timeZoneOffset, locationQuery;
	/**
	 * julianDay and latitude are also the shared input of the solar helpers. computePrayerTimes
	 * overwrites both through setJulianDay and setLatitude.
	 */
	double fajrAngle, ishaAngle, julianDay, latitude, longitude;
	int qiyamMinutes;
	String qiyamTune, latText, lngText, latPref, lngPref;
	List<Address> addressList;
	String placeName;
	/**
	 * Name of the private preference file used by every read and write in this class.
	 */
	String prefsName = "MyPrefs";
	static final int JOB_ID = 1;

	/**
	 * The action of the work intent decides how onHandleWork finds the location: locations,
	 * location_position or update_prayer_service.
	 */
	public static void enqueueWork(Context context, Intent work) {
		enqueueWork(context, PrayerTimes.class, JOB_ID, work);
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	protected void onHandleWork(Intent intent) {

		// latitude at the start of the query
		Pattern latPattern = Pattern.compile("^-?[0-9]{1,2}[.][0-9]*");
		// longitude at the end of the query
		Pattern lngPattern = Pattern.compile("-?[0-9]{1,3}[.][0-9]*$");

		// tmz is the device's current UTC offset in hours, including daylight saving. For example,
		// a 3,600,000 ms zone offset plus a 3,600,000 ms DST offset gives 2.0.
		Calendar myCal = Calendar.getInstance(TimeZone.getDefault());
		double tmz = (myCal.get(Calendar.ZONE_OFFSET)
				+ myCal.get(Calendar.DST_OFFSET)) / 3600000.0;
		Intent vIntent = new Intent();
		// The editor created here is shared with computeAndStoreTimes, which replaces it with a
		// new one before its own writes.
		prefs = this.getSharedPreferences(prefsName, Context.MODE_PRIVATE);prefsEditor = prefs.edit();
		autoTimeZone = prefs.getBoolean(
				"AutoTimeZone", true);
		// An intent without an action does nothing: no computation, broadcast or widget update.
		if (intent.getAction() != null) {
			if (intent.getAction().equals("locations")) {
				locationQuery = intent.getStringExtra("locationsP");
				if (locationQuery != null) {
					Matcher latMatcher = latPattern.matcher(locationQuery);
					Matcher lngMatcher = lngPattern.matcher(locationQuery);
					// Only a whole string of latitude then longitude, separated by a comma or a
					// space, counts as coordinates. For example, 33.5,-7.6 gives latitude 33.5 and
					// longitude -7.6. Any other text is looked up as a place name.
					if (Pattern.matches("^-?[0-9]{1,2}[.][0-9]*[, ]-?[0-9]{1,3}[.][0-9]*$", locationQuery)) {
						if (latMatcher.find() && lngMatcher.find()) {
							latitude = Double.parseDouble(latMatcher.group(0));
							longitude = Double.parseDouble(lngMatcher.group(0));
							// The raw coordinate text stays as the place name if reverse geocoding
							// throws or returns no address.
							placeName = latMatcher.group(0) + " " + lngMatcher.group(0);
							Geocoder gc = new Geocoder(this);
							try {
								addressList = gc.getFromLocation(latitude, longitude, 1);
								if (addressList != null && !addressList.isEmpty()) {
									placeName = addressList.get(0).getAddressLine(0);
								}

							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					} else if (locationQuery != null) {
						Geocoder gc = new Geocoder(this);
						// With automatic angles on, an isha angle of 18 is stored when the
						// geocoded country code is in this list, and 13 otherwise.
						// computeAndStoreTimes later reads that value back as ishaAngleF.
						String[] rabita = {"TN", "AF", "DZ", "MA","BH","BD", "BN", "BF", "TD", "CD", "DJ", "EG",
								"ET", "GA", "GM", "GH","GN", "IN","IR", "IL", "CI", "JO",
								"KZ", "KE", "KW", "LB","LY", "MG", "MY", "MV", "ML", "MR",
								"MU", "YT", "MM","NA",  "NE", "NG", "OM", "PK","PS", "QA",
								"CG", "SA", "SN", "SS", "SD","SY", "TJ", "TG", "TR", "TM",
								"TC", "AE", "UZ", "YE", "CN", "ID"};
						// 1000 fails the range check below until a place is found, so a search that fails
						// or finds nothing computes and stores nothing.
						latitude = 1000;
						try {
							addressList = gc.getFromLocationName(locationQuery, 1);
							if (addressList != null && !addressList.isEmpty()) {
								Address address = addressList.get(0);
								placeName = addressList.get(0).getAddressLine(0);
								latitude = address.getLatitude();
								longitude = address.getLongitude();
								if (prefs.getBoolean("AngleAuto", true)) {
									String countryCode = addressList.get(0).getCountryCode();
									List<String> list = new ArrayList<>(Arrays.asList(rabita));
									ishaAngle = 13;
									if (list.contains(countryCode)) {
										ishaAngle = 18;
									}
									prefsEditor.putFloat("ishaAngleF", (float) ishaAngle);
									prefsEditor.apply();
								}
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				// The place name goes on the outgoing intent even after a failed lookup, but the
				// intent is only sent when the range check below passes.
				vIntent.putExtra("uplace", placeName);
			}
			if (intent.getAction().equals("location_position")) {
				// A missing extra falls back to 1000, which fails the range check and so skips all
				// computation.
				latitude = intent.getDoubleExtra("latitude", 1000.0);
				longitude = intent.getDoubleExtra("longitude", 1000.0);
				placeName = intent.getStringExtra("uplace");
				vIntent.putExtra("uplace", placeName);
			}
			if (intent.getAction().equals("update_prayer_service")){
				prefs = this.getSharedPreferences(prefsName, Context.MODE_PRIVATE);prefsEditor = prefs.edit();
				// Recomputes for the last stored location. When nothing is stored, the 1000
				// defaults fail the range check.
				placeName = prefs.getString("uplace", getString(R.string.search_place_locate));
				latPref = prefs.getString("lat", "1000");
				lngPref = prefs.getString("lng", "1000");
				latitude = Double.parseDouble(latPref);
				longitude = Double.parseDouble(lngPref);
			}
			// timeZoneOffset is the text form of tmz, sent and stored as tmz_t. With automatic
			// time zone off, the stored tmz_t value replaces both.
			timeZoneOffset = tmz + "";
			if (!autoTimeZone) {
				timeZoneOffset = prefs.getString("tmz_t", "");
				tmz = Double.parseDouble(timeZoneOffset);
			}
				Log.d("Lat Long", latitude + " " + longitude);
				// Passes only when latitude is at most 90 and longitude at most 180. The 1000
				// defaults fail it, which skips computing, broadcasting, storing and the widget
				// update.
				if (latitude <= 90 && longitude <= 180) {
					// Must run before the extras below are filled, because it sets every time
					// string field and reschedules the alarms.
					computeAndStoreTimes(latitude, longitude, tmz);
					computeQibla(latitude, longitude);
					latText = String.valueOf(latitude);lngText = String.valueOf(longitude);
					vIntent.setAction("net.jalrodex.qiblasalat.PRAY_CHANGED");
					vIntent.putExtra("latT", latText);
					vIntent.putExtra("lngT", lngText);
					vIntent.putExtra("cap", cap);
					vIntent.putExtra("decs", decs);
					vIntent.putExtra("capms", capms);
					vIntent.putExtra("com360s", com360s);
					vIntent.putExtra("com400s", com400s);
					vIntent.putExtra("imsakT", imsakTime);
					vIntent.putExtra("fajrT", fajrTime);
					vIntent.putExtra("sunT", sunTime);
					vIntent.putExtra("dhuhrT", dhuhrTime);
					vIntent.putExtra("asrT", asrTime);
					vIntent.putExtra("maghribT", maghribTime);
					vIntent.putExtra("ishaT", ishaTime);
					vIntent.putExtra("tmz_t", timeZoneOffset);
					vIntent.putExtra("nightDurationT", nightDuration);
					vIntent.putExtra("secondMidNightT", secondMidNightTime);
					vIntent.putExtra("thirdNightT", thirdNightTime);
					vIntent.putExtra("lastThirdNidhtT", lastThirdNightTime);
					vIntent.putExtra("latitude", latitude);
					vIntent.putExtra("longitude", longitude);
					// The same intent goes out both to this app's receivers and through
					// LocalBroadcastManager, so receivers of either kind get the update.
					vIntent.setPackage(getPackageName());
					sendBroadcast(vIntent);
					LocalBroadcastManager.getInstance(this).sendBroadcast(vIntent);
					// Stored under the same keys as the broadcast extras. lat and lng are what the
					// update_prayer_service action reads back.
					prefsEditor.putString("latT", latText);
					prefsEditor.putString("lngT", lngText);
					prefsEditor.putFloat("cap", cap);
					prefsEditor.putFloat("decs", decs);
					prefsEditor.putFloat("capms", capms);
					prefsEditor.putFloat("com360s", com360s);
					prefsEditor.putFloat("com400s", com400s);
					prefsEditor.putString("uplace", placeName);
					prefsEditor.putString("imsakT", imsakTime);
					prefsEditor.putString("fajrT", fajrTime);
					prefsEditor.putString("sunT", sunTime);
					prefsEditor.putString("dhuhrT", dhuhrTime);
					prefsEditor.putString("asrT", asrTime);
					prefsEditor.putString("maghribT", maghribTime);
					prefsEditor.putString("ishaT", ishaTime);
					prefsEditor.putString("tmz_t", timeZoneOffset);

					prefsEditor.putString("nightDurationT", nightDuration);
					prefsEditor.putString("secondMidNightT", secondMidNightTime);
					prefsEditor.putString("thirdNightT", thirdNightTime);
					prefsEditor.putString("lastThirdNidhtT", lastThirdNightTime);
					prefsEditor.putString("lat", String.valueOf(latitude));
					prefsEditor.putString("lng", String.valueOf(longitude));
					prefsEditor.apply();

				// One RemoteViews is filled and applied to every QiblaWidget instance, and a tap
				// on any of them opens MainActivity.
				RemoteViews remoteViews = new RemoteViews(getApplicationContext()
						.getPackageName(), R.layout.qibla_widget);
				ComponentName thisWidget = new ComponentName(this, QiblaWidget.class);
				AppWidgetManager manager = AppWidgetManager.getInstance(this);
				for (int widgetId : manager.getAppWidgetIds(thisWidget)) {
					remoteViews.setTextViewText(R.id.fajr,fajrTime);
					remoteViews.setTextViewText(R.id.dhuhr,dhuhrTime);
					remoteViews.setTextViewText(R.id.asr,asrTime);
					remoteViews.setTextViewText(R.id.maghrib,maghribTime);
					remoteViews.setTextViewText(R.id.isha,ishaTime);
					Log.d("widget update: ", fajrTime + " " + dhuhrTime + " " +
							asrTime + " " + maghribTime + " " + ishaTime);
					Intent launchmain = new Intent(this, MainActivity.class);
					PendingIntent pendingIntent = PendingIntent.getActivity(this,0,
							launchmain, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
					remoteViews.setOnClickPendingIntent(R.id.widget, pendingIntent);
					manager.updateAppWidget(widgetId, remoteViews);

				}
			}
		}
	}

	/**
	 * Reads the alarm and calculation settings, computes today's times, turns them into display
	 * strings and alarm hours and minutes, then reschedules all six alarms. The flags and the hour
	 * and minute fields must be set before the schedule calls, because those calls read them.
	 */
	public void computeAndStoreTimes(double la, double lo, double tmzo) {

		prefs = this.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();
		packageName = getPackageName();
		storageDirectory = Environment
				.getExternalStorageDirectory().getPath();
		fajrSoundName = "Adhan_Fajr";
		praySoundName = "Adhan_Pray";
		defaultLanguageName = getString(R.string.lang_app);
		language = prefs.getString("lang", defaultLanguageName);
		isArabicLanguage = language.equals("ar");
		isEnglish = language.equals("en");
		fajrAdhan = prefs.getBoolean("FajrAdhan", false);
		dhuhrAdhan = prefs.getBoolean("DhuhrAdhan", false);
		asrAdhan = prefs.getBoolean("AsrAdhan", false);
		maghribAdhan = prefs.getBoolean("MaghribAdhan", false);
		ishaAdhan = prefs.getBoolean("IshaAdhan", false);
		fajrViber = prefs.getBoolean("FajrViber", false);
		dhuhrViber = prefs.getBoolean("DhuhrViber", false);
		asrViber = prefs.getBoolean("AsrViber", false);
		maghribViber = prefs.getBoolean("MaghribViber", false);
		ishaViber = prefs.getBoolean("IshaViber", false);
		fajrSilent = prefs.getBoolean("FajrSilent", false);
		dhuhrSilent = prefs.getBoolean("DhuhrSilent", false);
		asrSilent = prefs.getBoolean("AsrSilent", false);
		maghribSilent = prefs.getBoolean("MaghribSilent", false);
		ishaSilent = prefs.getBoolean("IshaSilent", false);
		fajrRing = prefs.getBoolean("FajrRing", false);
		dhuhrRing = prefs.getBoolean("DhuhrRing", false);
		asrRing = prefs.getBoolean("AsrRing", false);
		maghribRing = prefs.getBoolean("MaghribRing", false);
		ishaRing = prefs.getBoolean("IshaRing", false);
		fajrRepeat = prefs.getBoolean("FajrRepeat", false);
		dhuhrRepeat = prefs.getBoolean("DhuhrRepeat", false);
		asrRepeat = prefs.getBoolean("AsrRepeat", false);
		maghribRepeat = prefs.getBoolean("MaghribRepeat", false);
		ishaRepeat = prefs.getBoolean("IshaRepeat", false);
		beforeAdhan = prefs.getBoolean("BeforeAdhan", false);
		beforeViber = prefs.getBoolean("BeforeViber", false);
		beforeRing = prefs.getBoolean("BeforeRing", false);
		beforeSilent = prefs.getBoolean("BeforeSilent", false);
		beforeRepeat = prefs.getBoolean("BeforeRepeat", false);
		// Each tune is a stored minute count turned into hours by multiplying by 0.0167. The
		// default 5 gives 0.0835 h, about 5 minutes.
		double tuneFa = (prefs.getInt("tuneFa", 5)) * 0.0167;
		double tuneDh = (prefs.getInt("tuneDh", 5)) * 0.0167;
		double tuneAs = (prefs.getInt("tuneAs", 5)) * 0.0167;
		double tuneMa = (prefs.getInt("tuneMa", 5)) * 0.0167;
		double tuneIs = (prefs.getInt("tuneIs", 5)) * 0.0167;
		double[] tunes = {tuneFa, tuneDh, tuneAs, tuneMa, tuneIs};
		fajrAngle = prefs.getFloat("fajrAngleF", 18F);
		ishaAngle = prefs.getFloat("ishaAngleF", 13F);
		// Minutes ahead of dawn for the before-fajr alarm, default 20. The value is kept as text
		// and parsed back into qiyamMinutes below.
		qiyamTune = String.valueOf(prefs.getInt("tuneQiyam", 20));
		asrHanafi = prefs.getBoolean("AsrHanafi", false);
		// use12HourFormat holds the Format12 preference, defaulting to true for English. When true, times
		// are shown in 12-hour form.
		use12HourFormat = prefs.getBoolean("Format12", isEnglish);
		double[] times;
		// Calendar.getInstance() makes this a calculation for today's date in the device's default
		// time zone.
		times = computePrayerTimes(Calendar.getInstance(), la, lo, tmzo, ishaAngle, fajrAngle, tunes, asrHanafi);
		// times[]: 0 = imsakD	1 = fajrD	2 = sunD	3 = dhuhrD	4 = asrD	5 = maghribD	6 = ishaD
		// 7 = dawnD	8 = nightDuration	9 = secondMidNight	10 = thirdNight	11 = lastThirdNight
		double imsakD =  times[0];
		double fajrD =  times[1];
		double sunD =  times[2];
		double dhuhrD =  times[3];
		double asrD =  times[4];
		double maghribD =  times[5];
		double ishaD =  times[6];
		double dawnD = times[7];
		double nightDuration = times[8];
		double secondMidNightD = times[9];
		double thirdNightD = times[10];
		double lastThirdNightD = times[11];

		// Stored as decimal hours, so 5.75 means 05:45, before any formatting or rounding.
		prefsEditor.putFloat("fajrD", (float) fajrD);
		prefsEditor.putFloat("dhuhrD", (float) dhuhrD);
		prefsEditor.putFloat("asrD", (float) asrD);
		prefsEditor.putFloat("maghribD", (float) maghribD);
		prefsEditor.putFloat("ishaD", (float) ishaD);
		prefsEditor.apply();
		imsakTime = formatTime(imsakD, use12HourFormat);
		fajrTime = formatTime(fajrD, use12HourFormat);
		sunTime = formatTime(sunD, use12HourFormat);
		dhuhrTime = formatTime(dhuhrD, use12HourFormat);
		asrTime = formatTime(asrD, use12HourFormat);
		maghribTime = formatTime(maghribD, use12HourFormat);
		ishaTime = formatTime(ishaD, use12HourFormat);
		Log.d("chPrayAlarm update: ", fajrTime + " " + dhuhrTime + " " +
				asrTime + " " + maghribTime + " " + ishaTime);
		// The local nightDuration shadows the field, hence this. The value is a span rather than a
		// clock time, so it is always formatted as 24-hour text.
		this.nightDuration =  formatTime(nightDuration, false);
		this.secondMidNightTime =  formatTime(secondMidNightD, use12HourFormat);
		this.thirdNightTime =  formatTime(thirdNightD, use12HourFormat);
		this.lastThirdNightTime =  formatTime(lastThirdNightD, use12HourFormat);

		// dawnD sets the before-fajr alarm, and scheduleAlarm then moves it earlier by
		// qiyamMinutes.
		beforeFajrHour = splitHourMinute(dawnD)[0];
		beforeFajrMinute = splitHourMinute(dawnD)[1];
		fajrHour = splitHourMinute(fajrD)[0];
		fajrMinute = splitHourMinute(fajrD)[1];
		dhuhrHour = splitHourMinute(dhuhrD)[0];
		dhuhrMinute = splitHourMinute(dhuhrD)[1];
		asrHour = splitHourMinute(asrD)[0];
		asrMinute = splitHourMinute(asrD)[1];
		maghribHour = splitHourMinute(maghribD)[0];
		maghribMinute = splitHourMinute(maghribD)[1];
		ishaHour = splitHourMinute(ishaD)[0];
		ishaMinute = splitHourMinute(ishaD)[1];
		qiyamMinutes = Integer.parseInt(qiyamTune);
		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm", Locale.US);
		String currentTime = simpleDateFormat.format(calendar.getTime());
		scheduleBeforeFajrAlarm();
		scheduleFajrAlarm();
		scheduleDhuhrAlarm();
		scheduleAsrAlarm();
		scheduleMaghribAlarm();
		scheduleIshaAlarm();
	}


	/**
	 * Computes the bearing toward Mecca along a line of constant heading on a Mercator map. It
	 * then subtracts the magnetic declination that GeomagneticModel gives for this position and
	 * the current month.
	 */
	public void computeQibla(double la, double lo) {
		Calendar now = Calendar.getInstance();
		now.setTimeInMillis(System.currentTimeMillis());
		double mon = now.get(Calendar.MONTH) + 1;
		double year = now.get(Calendar.YEAR);
		// Decimal year for the declination model. March 2024 gives 3/12 + 2024 = 2024.25.
		double mYear = mon / 12.0 + year;
		// longitude difference to Mecca in radians
		double x1 = 0.6950984337494963 - (lo * Math.PI / 180);
		// Mercator latitude difference between Mecca and the given position
		double y2 = Math.log(Math.tan(0.9723444793569738)
				/ Math.tan(la * Math.PI / 180 / 2 + Math.PI / 4));
		// Wraps the longitude difference into the range -π to π so the bearing goes the shorter
		// way around. For example, 4.0 rad becomes 4.0 − 2π ≈ −2.28.
		if (Math.abs(x1) > Math.PI) {
			if (x1 > 0) {
				x1 = -(2 * Math.PI - x1);
			} else {
				x1 = 2 * Math.PI + x1;
			}
		}
		// atan2 of the longitude difference over the Mercator latitude difference gives degrees
		// east of true north, from -180 to 180 until the shift below.
		double Qiblab = Math.atan2(x1, y2) * 180 / Math.PI;
		if (Qiblab < 0) {
			Qiblab = Qiblab + 360;
		}
		qiblaDirection = Qiblab;
		GeomagneticModel geomagneticModel = new GeomagneticModel();
		referenceBearing = geomagneticModel.getDeclination(la, lo, mYear, 0);
		// Qibla bearing minus declination. clockwiseAngle is 360 minus that, and clockwiseGrads
		// rescales it to a 400-grad circle, so 90 degrees becomes 100 grads.
		relativeAngle = qiblaDirection - referenceBearing;
		clockwiseAngle = 360 - relativeAngle;
		clockwiseGrads = (clockwiseAngle / 360) * 400;
		cap = (float) qiblaDirection;
		decs = (float) referenceBearing;
		capms = (float) relativeAngle;
		com360s = (float) clockwiseAngle;
		com400s = (float) clockwiseGrads;
	}

	/**
	 * Reduces any hour value into the range 0 to 24. For example, -1.5 gives 22.5 and 25.5 gives
	 * 1.5.
	 */
	private double normalizeHours(double a) {

		double r = a - Math.floor(a / 24.0) * 24.0;
		return r < 0.0 ? r + 24.0 : r;
	}

	/**
	 * Same reduction for degrees into 0 to 360. For example, 370 gives 10 and -30 gives 330.
	 */
	private double normalizeDegrees(double a) {

		double r = a - Math.floor(a / 360.0) * 360.0;
		return r < 0.0 ? r + 360.0 : r;
	}

	private double toRadians(double d) {

		return d * Math.PI / 180.0;
	}

	private double toDegrees(double d) {

		return d * 180.0 / Math.PI;
	}

	private double sinDegrees(double a) {

		return Math.sin(toRadians(a));
	}

	private double asinDegrees(double a) {

		return toDegrees(Math.asin(a));
	}

	private double cosDegrees(double a) {

		return Math.cos(toRadians(a));
	}

	private double acosDegrees(double a) {

		return toDegrees(Math.acos(a));
	}

	private double tanDegrees(double a) {

		return Math.tan(toRadians(a));
	}

	/**
	 * atan2(1, x) is the arccotangent, which stays between 0 and 180 degrees for any x.
	 */
	private double arccotDegrees(double x) {

		return toDegrees(Math.atan2(1, x));
	}

	private double atan2Degrees(double y, double x) {

		return toDegrees(Math.atan2(y, x));
	}

	private double sunDeclination(double d) {

		return sunCoordinates(d)[0];
	}

	/**
	 * Returns the sun's declination in degrees and the equation of time in hours for a Julian day.
	 * It works from the mean anomaly g, the mean longitude q, the ecliptic longitude L and the
	 * obliquity e.
	 */
	private double[] sunCoordinates(double jd) {
		// days since the J2000 epoch
		double d = jd - 2451545.0;
		double g = normalizeDegrees(357.529 + 0.98560028 * d);
		double q = normalizeDegrees(280.459 + 0.98564736 * d);
		double L = normalizeDegrees(q + 1.915 * sinDegrees(g)
				+ 0.020 * sinDegrees(2 * g));

		double e = 23.439 - 0.00000036 * d;

		// The second value is the mean longitude minus the right ascension, both in hours. Only
		// the right ascension is normalized into 0 to 24.
		return new double[]{
				asinDegrees(sinDegrees(e) * sinDegrees(L)),
				((q / 15.0) - normalizeHours(atan2Degrees(cosDegrees(e)
						* sinDegrees(L), cosDegrees(L)) / 15.0))};
	}

	private double equationOfTime(double d) {

		return sunCoordinates(d)[1];
	}

	public double getJulianDay() {
		return julianDay;
	}

	public double getLatitude() {
		return latitude;
	}

	/**
	 * Solves for the afternoon time when a shadow is k object lengths plus the noon shadow, with k
	 * being 1 or 2. The altitude comes out negative, so hourAngleTime's sign flip gives a positive
	 * sine and takes the after-noon branch.
	 */
	private double shadowLengthTime(double k, double offset) {

		double d = sunDeclination(getJulianDay() + offset);
		double phi = getLatitude();

		double t = -arccotDegrees(k
				+ tanDegrees(Math.abs(phi - d)));

		return hourAngleTime(t, offset);
	}

	/**
	 * Solar noon as 12 minus the equation of time, before any longitude or time-zone shift.
	 */
	private double solarNoon(double offset) {

		return normalizeHours(12.0 - equationOfTime(getJulianDay()
				+ offset));
	}

	/**
	 * Solves for the altitude whose sine is −sin t. So 0.833 and 179.167 both mean 0.833 degrees
	 * below the horizon, and 18 and 162 both mean 18 below. A t over 90 gives the time before
	 * noon, otherwise the time after it.
	 */
	private double hourAngleTime(double t, double offset) {

		double d = sunDeclination(getJulianDay() + offset);
		double phi = getLatitude();
		double x =
				(-sinDegrees(t) - sinDegrees(d) * sinDegrees(phi))
						/ (cosDegrees(d) * cosDegrees(phi));

		// When x leaves [-1, 1], the sun never reaches that altitude on this day and acos returns
		// NaN. computePrayerTimes checks for NaN on dawn, fajr and isha.
		double T = acosDegrees(x) / 15.0;

		// angles beyond 90 degrees fall before noon
		return solarNoon(offset) + (t > 90.0 ? -T : T);
	}

	/**
	 * Returns twelve local clock times in decimal hours for the date in cal. It first sets the
	 * latitude, longitude and julianDay fields, which every helper it calls reads.
	 */
	public double[] computePrayerTimes(Calendar cal, double latitude,
									   double longitude, double timeZone, double isha,
									   double fajr, double[] tunes, boolean hanafi) {
		// Shadow factor for asr: 1 by default, 2 when hanafi is true.
		double asF = 1;
		if (hanafi) {
			asF = 2;
		}
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH) + 1;
		int day = cal.get(Calendar.DAY_OF_MONTH);
		setLatitude(latitude);
		setLongitude(longitude);
		// Julian day at 0h of the date, shifted by longitude. 15 degrees east subtracts 15/360 ≈
		// 0.042 day.
		setJulianDay(gregorianToJulian(year, month, day) - longitude
				/ 360.0);
		// Each helper's time is based on solar noon, and adding timeZone − longitude/15 turns it
		// into local clock time. At longitude 15 with time zone 1, the shift is 1 − 1 = 0. Dawn
		// uses a fixed 18-degree depression, while fajr uses the configured angle.
		double dawnT = depressionTime(18, timeZone) + timeZone
				- longitude / 15;
		double fajrT = depressionTime(fajr, timeZone) + timeZone
				- longitude / 15;
		double sunT = sunriseTime(timeZone) + timeZone - longitude / 15;
		// 0.018 h, about 1.1 minutes, is added to dhuhr, maghrib and isha.
		double dhuhrT = solarNoonTime(timeZone) + 0.018 + timeZone - longitude
				/ 15;
		double asrT = asrTime(asF, timeZone) + timeZone - longitude / 15;
		double maghribT = sunsetTime(timeZone) + 0.018 + timeZone
				- longitude / 15;

		double ishaT = altitudeTime(isha, timeZone) + 0.018
				+ timeZone - longitude / 15;
		// half of the night between maghrib and sunrise
		double t = 0.5 * timeDifference(maghribT, sunT);

		// If dawn can't be computed or falls more than half a night before sunrise, dawn and fajr
		// both move to sunrise − t. With t = 3.5 and sunrise at 4.0, that is 0.5, or 00:30.
		if (Double.isNaN(dawnT) || timeDifference(dawnT, sunT) > t) {
			dawnT = sunT - t;
			fajrT = dawnT;
		}
		if (Double.isNaN(fajrT) || timeDifference(fajrT, sunT) > t) {
			fajrT = sunT - t;
		}
		// Isha is limited the same way to maghrib + t, which is 24.5 in the example and prints as
		// 00:30.
		if (Double.isNaN(ishaT) || timeDifference(maghribT, ishaT) > t) {
			ishaT = maghribT + t;
		}
		if (Double.isNaN(maghribT) || timeDifference(maghribT, maghribT) > t) {
			maghribT = maghribT + t;
		}
		// The night runs from maghrib to dawn. The three points are its half, first third and
		// second third, measured from maghrib and not wrapped when they pass 24.
		double nightT = timeDifference(maghribT, dawnT);
		double Qiyam1 = maghribT + nightT / 2;
		double Qiyam2 = maghribT + nightT / 3;
		double Qiyam3 = maghribT + (nightT / 3) * 2;
		// Imsak is 0.25 h (15 minutes) before dawn. Tunes are added only here, so dawn, the night
		// span and the three night points are untuned.
		return new double[]{dawnT - 0.25, fajrT + tunes[0], sunT,
				dhuhrT + tunes[1], asrT + tunes[2], maghribT + tunes[3], ishaT + tunes[4], dawnT, nightT, Qiyam1, Qiyam2, Qiyam3};
	}

	/**
	 * Hours from t1 forward to t2, wrapped into 0 to 24, so 21.0 to 4.0 gives 7.0.
	 */
	public double timeDifference(double t1, double t2) {
		return normalizeHours(t2 - t1);
	}

	public double sunsetTime(double offset) {

		// 0.833 here and 179.167 = 180 − 0.833 in sunriseTime give the same altitude, on the
		// evening and morning side respectively.
		return hourAngleTime(0.833, offset / 24.0);
	}

	public double sunriseTime(double offset) {

		return hourAngleTime(179.167, offset / 24.0);
	}

	public double asrTime(double shadowLength, double offset) {

		return shadowLengthTime(shadowLength, offset / 24.0);
	}

	public double solarNoonTime(double offset) {
		return solarNoon(offset / 24.0);
	}

	/**
	 * a is the depression below the horizon, and 180 − a selects the morning branch, so 18 becomes
	 * 162.
	 */
	public double depressionTime(double a, double timeZone) {
		return hourAngleTime(180 - a, timeZone / 24.0);
	}

	/**
	 * The angle is passed unchanged and stays under 90, so the result is after noon. An angle of
	 * 13 gives the evening time when the sun is 13 degrees below the horizon.
	 */
	public double altitudeTime(double depressionAngle, double offset) {

		return hourAngleTime(depressionAngle, offset / 24.0);
	}

	public void setJulianDay(double jday) {
		julianDay = jday;
	}

	public void setLatitude(double value) {
		latitude = value;
	}

	public void setLongitude(double value) {
		longitude = value;
	}

	/**
	 * Meeus conversion. January and February count as months 13 and 14 of the previous year, and b
	 * is the Gregorian correction. For 2000-01-01, a = 19 and b = −13, giving 2452653 + 428 + 1 −
	 * 13 − 1524.5 = 2451544.5.
	 */
	public double gregorianToJulian(int year, int month, int day) {
		if (month <= 2) {
			year -= 1;
			month += 12;
		}
		double a = Math.floor(year / 100.0);
		double b = 2 - a + Math.floor(a / 4.0);
		return Math.floor(365.25 * (year + 4716)) + Math.floor(30.6001 * (month + 1))
				+ day + b - 1524.5;
	}

	/**
	 * Rounds to the nearest millisecond, then keeps hours modulo 24 and minutes. For example, 5.75
	 * gives 05:45 and 25.5 gives 01:30. The date part is today's, and only the time is printed.
	 */
	public String formatTime(double timeDouble, boolean use12HourFormat) {
		long timeLong = Math.round(timeDouble * 3600.0 * 1000.0);
		int hours = (int) ((timeLong / (1000 * 60 * 60)) % 24);
		int minutes = (int) ((timeLong / (1000 * 60)) % 60);
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());
		cal.set(Calendar.HOUR_OF_DAY, hours);
		cal.set(Calendar.MINUTE, minutes);
		long time = cal.getTimeInMillis();
		SimpleDateFormat sdf;
		if (use12HourFormat) {
			sdf = new SimpleDateFormat("hh:mm", Locale.US);

		} else {
			sdf = new SimpleDateFormat("HH:mm", Locale.US);
		}
		return sdf.format(time);
	}

	/**
	 * Uses the same rounding as formatTime, so an alarm matches its displayed time. For example,
	 * 12.999 gives 12 h 59 min.
	 */
	public int[] splitHourMinute(double timeDouble) {
		long timeLong = Math.round(timeDouble * 3600.0 * 1000.0);
		int minutes = (int) ((timeLong / (1000 * 60)) % 60);
		int hours = (int) ((timeLong / (1000 * 60 * 60)) % 24);
		int[] timeInt;
		timeInt = new int[]{hours, minutes};
		return timeInt;
	}


	/**
	 * Each schedule method follows the same order: cancel the previous alarm, build the intent and
	 * pending broadcast, schedule, then cancel again if none of its five options is set. Only
	 * enabled alarms stay armed. This alarm fires qiyamMinutes before dawn.
	 */
	public void scheduleBeforeFajrAlarm() {
		cancelAlarm(beforeFajrAlarmManager, beforeFajrIntent);
		Intent beforeIntent = createAdhanIntent("adhan_qiyam", beforeAdhan, beforeRing, beforeSilent, beforeViber, beforeRepeat);
		beforeFajrIntent = createPendingBroadcast(beforeIntent, 11);
		beforeFajrAlarmManager = scheduleAlarm(beforeFajrHour, beforeFajrMinute,
				qiyamMinutes, beforeIntent, beforeFajrIntent);
		if (!beforeAdhan && !beforeRing && !beforeSilent && !beforeViber && !beforeRepeat) {
			cancelAlarm(beforeFajrAlarmManager, beforeFajrIntent);
		}

	}

	/**
	 * Same steps with request code 1 and no lead time.
	 */
	public void scheduleFajrAlarm() {
		cancelAlarm(fajrAlarmManager, fajrIntent);
		Intent fajrIntentO = createAdhanIntent("adhan_fajr", fajrAdhan, fajrRing, fajrSilent, fajrViber, fajrRepeat);
		fajrIntent = createPendingBroadcast(fajrIntentO, 1);
		fajrAlarmManager = scheduleAlarm(fajrHour, fajrMinute, 0,
				fajrIntentO, fajrIntent);
		if (!fajrAdhan && !fajrRing && !fajrSilent && !fajrViber && !fajrRepeat) {
			cancelAlarm(fajrAlarmManager, fajrIntent);
		}
	}

	/**
	 * Same steps with request code 2 for dhuhr.
	 */
	public void scheduleDhuhrAlarm() {
		cancelAlarm(dhuhrAlarmManager, dhuhrIntent);
		Intent dhuhrIntentO = createAdhanIntent("adhan_dhuhr", dhuhrAdhan, dhuhrRing, dhuhrSilent, dhuhrViber, dhuhrRepeat);
		dhuhrIntent = createPendingBroadcast(dhuhrIntentO, 2);
		dhuhrAlarmManager = scheduleAlarm(dhuhrHour, dhuhrMinute, 0,
				dhuhrIntentO, dhuhrIntent);
		if (!dhuhrAdhan && !dhuhrRing && !dhuhrSilent && !dhuhrViber && !dhuhrRepeat) {
			cancelAlarm(dhuhrAlarmManager, dhuhrIntent);
		}
	}

	/**
	 * Same steps with request code 3 for asr.
	 */
	public void scheduleAsrAlarm() {
		cancelAlarm(asrAlarmManager, asrIntent);
		Intent asrIntentO = createAdhanIntent("adhan_asr", asrAdhan, asrRing, asrSilent, asrViber, asrRepeat);
		asrIntent = createPendingBroadcast(asrIntentO, 3);
		asrAlarmManager = scheduleAlarm(asrHour, asrMinute, 0,
				asrIntentO, asrIntent);
		if (!asrAdhan && !asrRing && !asrSilent && !asrViber && !asrRepeat) {
			cancelAlarm(asrAlarmManager, asrIntent);
		}
	}

	/**
	 * Same steps with request code 4 for maghrib.
	 */
	public void scheduleMaghribAlarm() {
		cancelAlarm(maghribAlarmManager, maghribIntent);
		Intent maghribIntentO = createAdhanIntent("adhan_maghrib", maghribAdhan, maghribRing, maghribSilent, maghribViber, maghribRepeat);
		maghribIntent = createPendingBroadcast(maghribIntentO, 4);
		maghribAlarmManager = scheduleAlarm(maghribHour, maghribMinute, 0,
				maghribIntentO, maghribIntent);
		if (!maghribAdhan && !maghribRing && !maghribSilent && !maghribViber && !maghribRepeat  ) {
			cancelAlarm(maghribAlarmManager, maghribIntent);
		}
	}

	/**
	 * Same steps with request code 5 for isha.
	 */
	public void scheduleIshaAlarm() {
		cancelAlarm(ishaAlarmManager, ishaIntent);
		Intent ishaIntentO = createAdhanIntent("adhan_isha", ishaAdhan, ishaRing, ishaSilent, ishaViber, ishaRepeat);
		ishaIntent = createPendingBroadcast(ishaIntentO, 5);
		ishaAlarmManager = scheduleAlarm(ishaHour, ishaMinute, 0,
				ishaIntentO, ishaIntent);
		if (!ishaAdhan && !ishaRing && !ishaSilent && !ishaViber&& !ishaRepeat) {
			cancelAlarm(ishaAlarmManager, ishaIntent);
		}
	}

	/**
	 * Explicit broadcast to AdhanAlarm. The action names the alarm, and the ring flag travels
	 * under the Sound key.
	 */
	public Intent createAdhanIntent(String action, boolean adhan, boolean ring,
									boolean silent, boolean viber, boolean repeat) {
		return new Intent(this, AdhanAlarm.class).setAction(action)
				.putExtra("Viber", viber).putExtra("Repeat", repeat).putExtra("Adhan", adhan)
				.putExtra("Silent", silent).putExtra("Sound", ring);
	}

	/**
	 * FLAG_UPDATE_CURRENT replaces the extras of an existing pending broadcast with the same
	 * request code and intent, so changed options take effect on reschedule.
	 */
	public PendingIntent createPendingBroadcast(Intent intent, int id) {
		int requestCode = id;
		int SDK_INT = Build.VERSION.SDK_INT;
		int flags = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
		return PendingIntent.getBroadcast(this, requestCode, intent, flags);
	}

	/**
	 * Sets the hour and minute on today's date while keeping the current seconds, subtracts
	 * beforeMinutes, and adds one day if the result has already passed. For example, 04:30 with a
	 * 20-minute lead, computed at 06:00, fires at 04:10 tomorrow. Each call also sends the intent
	 * once through LocalBroadcastManager before arming the alarm.
	 */
	public AlarmManager scheduleAlarm(int hour, int minute, int beforeMinutes,
									  Intent intent, PendingIntent pendingIntent) {
		Calendar now = Calendar.getInstance();
		now.setTimeInMillis(System.currentTimeMillis());
		now.set(Calendar.HOUR_OF_DAY, hour);
		now.set(Calendar.MINUTE, minute);
		long alarmTime = now.getTimeInMillis();
		if (beforeMinutes != 0) {
			alarmTime = now.getTimeInMillis() - beforeMinutes * 60L * 1000L;
		}
		if (alarmTime < System.currentTimeMillis()) {
			alarmTime = alarmTime + (1000L * 60 * 60 * 24);
		}
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		AlarmManager alarmManager = (AlarmManager) this.getSystemService(ALARM_SERVICE);
		if (alarmManager != null) {
			int SDK_INT = android.os.Build.VERSION.SDK_INT;
			// From Android M, setExactAndAllowWhileIdle lets the alarm fire during doze. Older
			// versions use setAlarmClock instead.
			if (SDK_INT >= android.os.Build.VERSION_CODES.M) {
				alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,
						alarmTime, pendingIntent);
			} else {
				AlarmManager.AlarmClockInfo alc =
						new AlarmManager.AlarmClockInfo(alarmTime, pendingIntent);
				alarmManager.setAlarmClock(alc, pendingIntent);
			}
		}
		return alarmManager;
	}

	/**
	 * A handle that was never set in this instance is skipped.
	 */
	public void cancelAlarm(AlarmManager alarmManager, PendingIntent pendingIntent) {
		if (alarmManager != null) {
			alarmManager.cancel(pendingIntent);
		}
	}

}
