/*
 * Unit tests for PrayerTimeCalculator. Each test builds a calculator, sets latitude, longitude and
 * a Julian day, then reads the array returned by computePrayerTimes. The tests check the order of
 * the day's times, their plausible hours, the half-night fallback when a dawn angle is never
 * reached, the later Hanafi asr, and the 24- and 12-hour text forms.
 */
package app.prayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PrayerTimeCalculatorTest {

	/** Mecca on 2024-06-21 at UTC+3, set up as MainActivity does. */
	private static double[] mecca(boolean hanafi) {
		double lat = 21.4225, lng = 39.8262;
		PrayerTimeCalculator calculator = new PrayerTimeCalculator();
		calculator.setLatitude(lat);
		calculator.setLongitude(lng);
		// Subtracting lng/360 moves the day by the longitude's share of a turn: 39.8262 / 360 ≈
		// 0.1106 days, about 2 h 39 min.
		calculator.setJulianDay(calculator.toJulianDay(2024, 6, 21) - lng / 360);
		// The first argument is the dawn angle, and 3 is the zone the hour checks below assume.
		// The boolean selects Hanafi asr.
		return calculator.computePrayerTimes(18, 13, 3, hanafi);
	}

	@Test
	public void timesComeInTheDaysOrderAtPlausibleHours() {
		double[] t = mecca(false);
		// fajr (1) < sunrise (2) < dhuhr (3) < asr (4) < maghrib (5) < isha (6)
		for (int i = 1; i < 6; i++)
			assertTrue("index " + i, t[i] < t[i + 1]);
		assertEquals(4.1, t[1], 0.25);   // about 04:06
		assertEquals(5.6, t[2], 0.25);   // about 05:39
		assertEquals(12.4, t[3], 0.15);  // about 12:22
		assertEquals(19.1, t[5], 0.25);  // about 19:06
		assertEquals(t[0], t[1], 1e-9);  // both fajr values at 18 degrees
	}

	/** At 48 N on 2024-06-21 the sun sinks past 18 degrees but never 19.5: that fajr falls back to half the night. */
	@Test
	public void fajrAngleNeverReachedFallsBackToHalfTheNight() {
		PrayerTimeCalculator calculator = new PrayerTimeCalculator();
		calculator.setLatitude(48);
		calculator.setLongitude(2.35);
		calculator.setJulianDay(calculator.toJulianDay(2024, 6, 21) - 2.35 / 360);
		double[] t = calculator.computePrayerTimes(19.5, 13, 2, false);
		// The fallback sets fajr half the maghrib-to-sunrise span before sunrise: with a 7 h span,
		// fajr lands 3.5 h before t[2].
		assertEquals(t[2] - calculator.timeDifference(t[5], t[2]) / 2, t[1], 1e-9);
		// Half the night is earlier than t[0], because the sun does pass 18 degrees at this
		// latitude.
		assertTrue(t[1] < t[0]);
	}

	@Test
	public void hanafiAsrIsLater() {
		double shafii = mecca(false)[4];
		double hanafi = mecca(true)[4];
		assertTrue(hanafi - shafii > 0.5);
	}

	@Test
	public void formatsIn24And12Hours() {
		PrayerTimeCalculator calculator = new PrayerTimeCalculator();
		assertEquals("18:30", calculator.formatTime(18.5));
		// 25.5 wraps past 24 to 01:30, so a time that overflows midnight prints as the next day's
		// clock.
		assertEquals("01:30", calculator.formatTime(25.5));
		calculator.setUse12HourFormat(true);
		// The 12-hour form has no AM/PM suffix, so 18.5 prints exactly as 06:30.
		assertEquals("06:30", calculator.formatTime(18.5));
	}
}
