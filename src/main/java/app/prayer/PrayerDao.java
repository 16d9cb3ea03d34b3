package app.prayer;

import java.time.LocalDate;
import java.util.List;

/**
 * DAO interface for accessing prayer records in the database.
 */

public interface PrayerDao {

	void insert(PrayerRecord prayer);
	
	/**
	 * Rows are matched by date and timeOfPrayer, not by order.
	 */
	void update(PrayerRecord prayer);

	/**
	 * Finds the prayers recorded for the given date.
	 */
	List<PrayerRecord> findPrayersByDate(LocalDate date);
	
	/**
	 * Returns the order of the timeOfPrayer 0 row on the latest date.
	 */
    int findLastOrder();

	/**
	 * Returns the date of the timeOfPrayer 0 row with the given order.
	 */
	LocalDate findDateByOrder(int order);

	/**
	 * Returns null when no row has that date and timeOfPrayer.
	 */
	PrayerRecord findPrayer(LocalDate date, int timeOfPrayer);

	/**
	 * Both date bounds are inclusive, and results are sorted by date.
	 */
	List<PrayerRecord> findPrayersInRange(int timeOfPrayer, LocalDate fromDate, LocalDate toDate);
}
