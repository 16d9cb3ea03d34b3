package app.prayer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Times are decimal hours and angles are degrees; location and Julian day default to 0 until set.
 */
public class PrayerTimeCalculator {
    
	private double julianDay;
	private double latitude;
    private double longitude;
	private boolean use12HourFormat;
	
	
	/**
	 * Difference from time1 to time2 in hours, range reduced to 0..24.
	 */
	public double timeDifference(double time1, double time2) {
		return normalizeHours(time2 - time1);
	}
	/**
	 * Formats double hours as hh:mm or HH:mm.
	 */
	public String formatTime(double time) {
		
		String timestring = "";
		// Seconds are truncated, not rounded: 6.5 gives 06:30, and 5.9999 gives 05:59. Hours wrap
		// at 24, so 25.5 gives 01:30.
		long rounded = Math.round(time * 3600 * 1000);
		int hours = (int) (rounded / (1000 * 60 * 60)) % 24;
		int minutes = (int) (rounded / (1000 * 60)) % 60;

		GregorianCalendar cal = new GregorianCalendar();
		long timeMillis = System.currentTimeMillis();
		cal.setTimeInMillis(timeMillis);
		// Only the hour and minute come from time; today's date fills the rest.
		cal.set(Calendar.HOUR_OF_DAY, hours);
		cal.set(Calendar.MINUTE, minutes);
		// hh shows 12 for both noon and midnight, and no AM/PM marker is added.
		timestring = (use12HourFormat ? new SimpleDateFormat("hh:mm", Locale.US)
				: new SimpleDateFormat("HH:mm", Locale.US)).format(cal.getTimeInMillis());

		return timestring;
	}
	
	
	/**
	 * Returns fajr at 18 degrees, fajr at fajAng, sunrise, dhuhr, asr, maghrib, isha,
	 * the night length, midnight and the ends of the first and second thirds of the night.
	 */
	public double[] computePrayerTimes(double fajAng, double ishaAng, double timeZone, boolean isHanafi) {
		
		// shafei
        double asrFactor = 1;
		// Hanafi
		if (isHanafi)
			asrFactor = 2.0;
		
		// timeoffset
        double timeoff = longitude / 15;
		
		// fajr at a fixed angle of 18 degrees
		double fajr18 = beforeNoonAngleTime(18.0, timeZone) + timeZone - timeoff;
		
		double fajr = beforeNoonAngleTime(fajAng, timeZone) + timeZone - timeoff;
		
		double sunris = sunriseTime(timeZone) + timeZone - timeoff;
		
		// 0.018 hours is about 1.08 minutes, added to dhuhr, maghrib and isha.
		double zuhr = noonTimeFromHours(timeZone) + 0.018 + timeZone - timeoff;
		
		double asr = asrTime(asrFactor, timeZone) + timeZone - timeoff;
		
		double maghrib = sunsetTime(timeZone) + 0.018 + timeZone - timeoff;
		
		double isha = ishaTime(ishaAng, timeZone) + 0.018 + timeZone - timeoff;
		
		// Half the gap from maghrib to sunrise: 18.5 to 6.0 wraps to 11.5 hours, so portion is
		// 5.75.
		double portion = this.timeDifference(maghrib, sunris) * 0.5;
		
		// if a time can't be computed or lies more than half the night away,
		// fall back to half the night
        if (Double.isNaN(fajr18)
                || this.timeDifference(fajr18, sunris) > portion) {
            fajr18 = sunris - portion;
            // The fallback sets both fajr values to the same time, whatever fajAng is.
            fajr = fajr18;
        }
        if (Double.isNaN(fajr)
                || this.timeDifference(fajr, sunris) > portion) {
            fajr = sunris - portion;
        }
		
        if (Double.isNaN(isha)
                || this.timeDifference(maghrib, isha) > portion) {
            isha = maghrib + portion;
        }
		
        if (Double.isNaN(maghrib)
                || this.timeDifference(maghrib, maghrib) > portion) {
            maghrib += portion;
        }
		
		// Night runs from maghrib to fajr18, not fajr. Midnight and the thirds count from maghrib
		// without range reduction, so they can exceed 24.
		double nightTime = this.timeDifference(maghrib, fajr18);
		double nightPortioned = nightTime / 3.0;
		
		return new double[] { fajr18, fajr, sunris, zuhr, asr, maghrib, isha,
				nightTime, maghrib + (nightTime / 2.0), // midnight
				maghrib + nightPortioned, // first third
				maghrib + (nightPortioned * 2.0) }; // last third
	}
	
	
	private double sunsetTime(double time) {
		// 0.833 is under 90, so the offset stays positive and this is the afternoon crossing.
		return hourAngleTime(0.833, time / 24);
	}
	
	private double noonTimeFromHours(double time) {
		return dhuhrTime(time / 24);
	}
	
	
	private double asrTime(double factor, double time) {
		return asrTimeForFactor(factor, time / 24);
	}
	
	
	private double ishaTime(double angle, double time) {
		return hourAngleTime(angle, time / 24);
	}
	
	
	private double[] sunPosition(double jd) {
		// Days since 2451545.0, the J2000.0 epoch.
		double dd = jd - (2451545.0);
		
		double g = normalizeDegrees(0.98560028 * dd + 357.529);
		double q = normalizeDegrees(0.98564736 * dd + 280.459);
		double L = normalizeDegrees(sinDegrees(g) * 1.915 + q + sinDegrees(g * 2.0) * 0.02);
		
		double e = 23.439 - dd * 3.6e-07;
		
		double rightAscension = atan2Degrees(cosDegrees(e) * sinDegrees(L), cosDegrees(L));
		double D = asinDegrees(sinDegrees(e) * sinDegrees(L)); // declination of the Sun
		// Both terms are in hours (degrees / 15); noon is then 12 minus this value.
		double EqT = q / 15 - normalizeHours(rightAscension / 15);
		
		return new double[] { D, EqT };
	}
	
	
	private double dhuhrTime(double time) {
		return normalizeHours(12 - equationOfTime(getJulianDay() + time));
	}
	
	
	// ---------------------- Astronomical functions -----------------------
	
	private double sunDeclination(double d) {
		return sunPosition(d)[0];
	}
	
	/**
	 * Time when the sun is 0.833 degrees below the horizon before noon.
	 */
	private double sunriseTime(double time) {
		return hourAngleTime(179.167, time / 24);
	}
	
	
	private double asrTimeForFactor(double factor, double dayFraction) {
		double declination = sunDeclination(getJulianDay() + dayFraction);
		
		// Factor 1 or 2 sets the shadow length. With latitude equal to declination and factor 1,
		// arccot(1) is 45, so the angle is -45. Being under 90, it gives an afternoon time.
		return hourAngleTime(-arccotDegrees(factor + tanDegrees(Math.abs(getLatitude() - declination))), dayFraction);
	}
	
	
	private double equationOfTime(double d) {
		return sunPosition(d)[1];
	}
	
	
	/**
	 * Time when the sun is the given angle below the horizon before noon.
	 */
	private double beforeNoonAngleTime(double angle, double time) {
		// sin(180 - a) equals sin(a), so for a under 90 the offset is the same, but the angle is
		// over 90 and the time falls before noon.
		return hourAngleTime(180 - angle, time / 24);
	}
	
	
	private double hourAngleTime(double angle, double dayFraction) {
		double d = sunDeclination(getJulianDay() + dayFraction);
		double dhuhr = dhuhrTime(dayFraction);
		
		// acos gives NaN outside -1..1, where the sun never reaches the angle; computePrayerTimes
		// catches that for fajr and isha.
		double time = acosDegrees((-sinDegrees(angle) - sinDegrees(d) * sinDegrees(getLatitude())) / (cosDegrees(d) * cosDegrees(getLatitude()))) / 15;
		
		// time is either positive or negative
        if (angle > 90) {
            time = -time;
        }
		return dhuhr + time;
	}
	
	
	// ---------------------- Trigonometric Functions -----------------------
	
	// range reduce angle in degrees.
	private double normalizeDegrees(double a) {
		// floor keeps negatives in range: -30 gives 330.
		a = a - 360.0 * (Math.floor(a / 360.0));
		a = a < 0 ? a + 360.0 : a;
		return a;
	}
	
	// range reduce hours to 0..24
	private double normalizeHours(double a) {
		a = a - 24.0 * (Math.floor(a / 24.0));
		a = a < 0 ? a + 24.0 : a;
		return a;
	}
	
	private double toDegrees(double rad) {
		return rad * 180.0 / Math.PI;
	}
	
	private double toRadians(double deg) {
		return deg * Math.PI / 180.0;
	}
	
	private double sinDegrees(double deg) {
		return Math.sin(toRadians(deg));
	}
	
	private double cosDegrees(double deg) {
		return Math.cos(toRadians(deg));
	}
	
	private double tanDegrees(double deg) {
		return Math.tan(toRadians(deg));
	}
	
	private double asinDegrees(double arg) {
		return toDegrees(Math.asin(arg));
	}
	
	private double acosDegrees(double arg) {
		return toDegrees(Math.acos(arg));
	}
	
	private double atan2Degrees(double y, double x) {
		return toDegrees(Math.atan2(y, x));
	}
	
	private double arccotDegrees(double x) {
		// atan2(1, x) gives arccot in 0..180 and stays defined at x = 0, giving 90.
		return toDegrees(Math.atan2(1, x));
	}
	
	
	
	/**
	 * compute the julian date.
	 * 
	 * param year
	 * param month
	 * param day
	 */
	public double toJulianDay(int year, int month, int day) {
		
		// January and February count as months 13 and 14 of the year before. For example,
		// 2000-01-01 gives 2451544.5.
		if (month <= 2) {
			year -= 1;
			month += 12;
		}
		double A = Math.floor(year / 100.0);
		// B is the Gregorian correction, -13 for every year from 1900 to 2099.
		double B = 2 - A + (Math.floor(A / 4.0));
		
		double JD = Math.floor(365.25 * (year + 4716)) + Math.floor(30.6001 * (month + 1)) + day + B - 1524.5;
		
		return JD;
	}
	

	public double getJulianDay() {
		return julianDay;
	}
	
	public double getLatitude() {
		return latitude;
	}
	
	public void setJulianDay(double julianDay) {
		this.julianDay = julianDay;
	}
	
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
	
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
	
	public void setUse12HourFormat(boolean use12HourFormat) {
		this.use12HourFormat = use12HourFormat;
	}
	
	public static final int standardSchool = 0;
	public static final int hanafiSchool = 1;
	private int school = standardSchool;
	
	public void setSchool(int school) {
		this.school = school;
	}
	
	/**
	 * Times of the given day as HH:mm: 0 fajr, 1 sunrise, 2 dhuhr, 3 asr, 4 sunset, 5 maghrib,
	 * 6 isha, with fajr at 18 and isha at 13 degrees.
	 */
	public ArrayList<String> getPrayerTimes(Calendar date, double lat, double lng, double tz) {
		setLatitude(lat);
		setLongitude(lng);
		setJulianDay(toJulianDay(date.get(Calendar.YEAR), date.get(Calendar.MONTH) + 1,
				date.get(Calendar.DAY_OF_MONTH)) - lng / 360);
		double[] t = computePrayerTimes(18, 13, tz, school == hanafiSchool);
		ArrayList<String> times = new ArrayList<>();
		for (double time : new double[] { t[1], t[2], t[3], t[4], t[5], t[5], t[6] }) {
			times.add(formatTime(time));
		}
		return times;
	}
	
}
