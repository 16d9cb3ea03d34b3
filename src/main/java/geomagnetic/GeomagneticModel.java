/*
 * Turns a fractional year into epoch milliseconds in UTC and passes it, with the position, to the
 * framework's GeomagneticField, whose declination is returned.
 */
package geomagnetic;

import android.hardware.GeomagneticField;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Magnetic declination from the framework's world magnetic model.
 */
public class GeomagneticModel {

	/**
	 * Declination in degrees, east positive, at the given place, decimal year (2016.5 is mid 2016)
	 * and altitude in metres.
	 */
	public double getDeclination(double latitude, double longitude, double decimalYear, double altitude) {
		int year = (int) Math.floor(decimalYear);
		Calendar start = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		// clear() zeroes the hour, minute, second and millisecond fields, so the year start is
		// exactly midnight UTC.
		start.clear();
		start.set(year, Calendar.JANUARY, 1);
		long yearStart = start.getTimeInMillis();
		start.set(year + 1, Calendar.JANUARY, 1);
		// The fraction is scaled by that year's real length in milliseconds, so leap years count:
		// 2016.5 lands 183 days after the start of 2016, since that year has 366 days.
		long time = yearStart + (long) ((decimalYear - year) * (start.getTimeInMillis() - yearStart));
		return new GeomagneticField((float) latitude, (float) longitude, (float) altitude, time).getDeclination();
	}
}
