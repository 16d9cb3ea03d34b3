/*
 * Exercises the Room data-access object for prayer records under Robolectric, with the app
 * database opened before each test and closed after it. The record helper fills the four public
 * fields of a PrayerRecord. The first test checks inserts, an update, lookups by date, by prayer
 * time and by order, and an inclusive date range. The second test checks that a second record for
 * the same date and prayer time is rejected.
 */
package net.jalrodex.qiblasalat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.room.Room;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.prayer.PrayerDao;
import app.prayer.PrayerRecord;

@RunWith(RobolectricTestRunner.class)
public class PrayerDaoTest {
	private AppDatabase database;
	/**
	 * Taken from the open database in open, so it is only usable between open and close.
	 */
	private PrayerDao dao;

	/**
	 * Main-thread queries are allowed because Room otherwise refuses queries on the thread the
	 * test runs on.
	 */
	@Before
	public void open() {
		// as PrayerCatchupView opens it
		database = Room.databaseBuilder(RuntimeEnvironment.getApplication(), AppDatabase.class, "prayers")
				.allowMainThreadQueries().build();
		dao = database.prayerDao();
	}

	/**
	 * Closing releases the database, so each test's open builds a new handle.
	 */
	@After
	public void close() {
		database.close();
	}

	static PrayerRecord record(int order, LocalDate date, int count, int timeOfPrayer) {
		PrayerRecord r = new PrayerRecord();
		r.order = order;
		r.date = date;
		r.count = count;
		r.timeOfPrayer = timeOfPrayer;
		return r;
	}

	@Test
	public void insertsUpdatesAndFinds() {
		LocalDate day1 = LocalDate.of(2024, 3, 1), day2 = day1.plusDays(1), day3 = day1.plusDays(5);
		// With no records stored, findLastOrder gives 0.
		assertEquals(0, dao.findLastOrder());
		dao.insert(record(1, day1, 2, 0));
		// Same date but another time of prayer, so these two rows do not collide.
		dao.insert(record(1, day1, 3, 1));
		dao.insert(record(2, day2, 4, 0));
		dao.insert(record(3, day3, 5, 0));

		// Order 7 was never inserted, yet findPrayer(day1, 1) then returns order 7 and count 9, so
		// the update locates its row by date and time of prayer, not by order.
		dao.update(record(7, day1, 9, 1));
		PrayerRecord found = dao.findPrayer(day1, 1);
		assertEquals(9, found.count);
		assertEquals(7, found.order);
		assertEquals(day1, found.date);
		assertNull(dao.findPrayer(day2, 1));

		assertEquals(2, dao.findPrayersByDate(day1).size());
		assertTrue(dao.findPrayersByDate(day1.minusDays(1)).isEmpty());
		// This gives 3, the order of day3's record, and not the larger 7 the update wrote, so the
		// result is not simply the highest order.
		assertEquals(3, dao.findLastOrder());
		assertEquals(day2, dao.findDateByOrder(2));
		assertNull(dao.findDateByOrder(42));

		// both bounds inclusive, sorted by date
		List<PrayerRecord> range = dao.findPrayersInRange(0, day2, day3);
		// For prayer 0, day1's row lies before the lower bound, which leaves day2 and day3.
		assertEquals(2, range.size());
		assertEquals(day2, range.get(0).date);
		assertEquals(day3, range.get(1).date);
	}

	/**
	 * Both records share date and time of prayer 0, and differ only in order, so the second insert
	 * aborts with a constraint error and the test passes only if it is thrown.
	 */
	@Test(expected = android.database.sqlite.SQLiteConstraintException.class)
	public void insertingTheSameDateAndPrayerTwiceAborts() {
		LocalDate day = LocalDate.of(2024, 3, 1);
		dao.insert(record(1, day, 2, 0));
		dao.insert(record(2, day, 3, 0));
	}
}
