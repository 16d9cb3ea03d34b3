/*
 * Computes the rhumb-line bearing from the given point to the Kaaba, in degrees clockwise from
 * true north. It then subtracts the magnetic declination that GeomagneticModel returns for the
 * current year and month. The result array holds the true bearing, the declination, the bearing
 * from magnetic north, 360 minus that bearing, and the same angle in gons.
 */
package app.prayer;

import java.util.Calendar;

import geomagnetic.GeomagneticModel;

/**
 * Computes the qibla direction.
 */

public class QiblaCalculator {
	
	public double[] computeQiblaDirection(double latitude, double longitude) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		double decimalYear = calendar.get(Calendar.YEAR);
		double month = calendar.get(Calendar.MONTH) + 1;
		// Month divided by 12 gives a fractional year; March, for example, adds 0.25.
		decimalYear += month / 12.0d;
		
		// Kaaba longitude 39°49′34″E in radians
		final double KAABA_LONGITUDE = 0.6950984337494963;
		double dLong = KAABA_LONGITUDE - longitude * Math.PI / 180.0;
		// 0.97234... is half the Kaaba latitude (21°25′21″N) plus PI / 4, in radians
		final double dPhi = Math.log(Math.tan(0.9723444793569738) / Math.tan(latitude * Math.PI / 180 / 2.0 + Math.PI / 4.0));
		// Wraps the longitude difference into the range -PI to PI so the heading takes the shorter
		// way round. For example, 5 radians becomes about -1.28.
		if (Math.abs(dLong) > Math.PI) {
			if (dLong > 0.0)
				dLong = -(2.0 * Math.PI - dLong);
			else
				dLong = (2.0 * Math.PI + dLong);
		}
		
		// Qibla direction
		double qiblaDirection = Math.atan2(dLong, dPhi) * 180.0 / Math.PI;
		// Moves atan2's negative results into the range 180 to 360.
		if (!(qiblaDirection >= 0))
			qiblaDirection = qiblaDirection + 360.0d;
		
		GeomagneticModel geomagneticModel = new GeomagneticModel();
		double magneticDeclination = geomagneticModel.getDeclination(latitude, longitude, decimalYear, 0);
		double fromMagneticNorth = qiblaDirection - magneticDeclination;
		double clockwiseAngle = 360 - fromMagneticNorth;
		// A full turn is 400 gons, so 90 degrees becomes 100.
		double clockwiseGon = (clockwiseAngle / 360d) * 400d;
		
		return new double[]{qiblaDirection, magneticDeclination, fromMagneticNorth, clockwiseAngle, clockwiseGon};
	}
}
