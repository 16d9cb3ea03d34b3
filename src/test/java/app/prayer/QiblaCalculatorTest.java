/*
 * Checks the five values of computeQiblaDirection under Robolectric, which supplies
 * GeomagneticField. The values are 0, the true bearing; 1, the declination; 2, the magnetic
 * bearing, which is the true bearing less the declination; 3, its complement to 360; and 4, that
 * complement on a 400-grad circle.
 */
package app.prayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.hardware.GeomagneticField;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QiblaCalculatorTest {

	@Test
	public void parisBearingWithItsMagneticDeclination() {
		double[] q = new QiblaCalculator().computeQiblaDirection(48.8566, 2.3522);
		// the rhumb-line bearing from Paris to the Kaaba
		assertEquals(132.39, q[0], 0.01);
		// The declination is computed at the current time and drifts slowly from year to year,
		// hence the 0.2-degree tolerance.
		float framework = new GeomagneticField(48.8566f, 2.3522f, 0, System.currentTimeMillis()).getDeclination();
		assertEquals(framework, q[1], 0.2);
		assertTrue("Paris lies east of the agonic line", q[1] > 0 && q[1] < 4);
		assertEquals(q[0] - q[1], q[2], 1e-9);
		assertEquals(360 - q[2], q[3], 1e-9);
		// For example, a complement of 130 degrees gives 130 / 360 × 400 ≈ 144.44 grads.
		assertEquals(q[3] / 360 * 400, q[4], 1e-9);
	}

	@Test
	public void westernLongitudeWrapsIntoTheShorterWay() {
		// New York: the longitude gap is under 180 degrees, so the bearing points east.
		assertEquals(101.28, new QiblaCalculator().computeQiblaDirection(40.7128, -74.0060)[0], 0.01);
		// Honolulu: the gap passes 180 degrees and is wrapped, so the bearing points west.
		double west = new QiblaCalculator().computeQiblaDirection(21.3069, -157.8583)[0];
		// A bearing between 180 and 360 means the path heads west.
		assertTrue(west > 180 && west < 360);
	}
}
