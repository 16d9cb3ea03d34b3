package app.prayer;

import java.time.LocalDate;

/**
 * Row of the prayers table. Updates match rows by date and timeOfPrayer.
 */

public class PrayerRecord {
    
	public int order;
	/**
	 * Stored as epoch seconds of local midnight; null maps to SQL NULL.
	 */
	public LocalDate date;
	
	public int count;
	
	public int timeOfPrayer;
}
