/*
 * Robolectric tests for making up missed prayers: the PrayerCatchup form turns a number, a period
 * and the ticked prayers into five remaining counts, stored in "MyPrefs" under "remaining" as
 * "[a,b,c,d,e]". PrayerCatchupView lowers or raises those counts and, on submit, stores the new
 * counts and writes one row per prayer for today through PrayerDao, with a snackbar undo and a
 * line chart of past days. setUp fixes the default time zone so LocalDate.now() in the test and in
 * the app agree, and it opens the "prayers" database, which the test reads to see the screens'
 * writes. tearDown closes it and restores the zone.
 */
package net.jalrodex.qiblasalat;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.Spinner;

import androidx.appcompat.widget.Toolbar;
import androidx.room.Room;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineData;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.prayer.PrayerDao;

@RunWith(RobolectricTestRunner.class)
public class PrayerCatchupTest {
	/**
	 * Count fields in the same order as the stored array and as the dao's prayer index, 0 to 4.
	 */
	private static final int[] COUNTS = {R.id.countFajr, R.id.countDhohr, R.id.countAsr, R.id.countMaghrib, R.id.countIcha};
	private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefs", 0);
	private TimeZone zone;
	private AppDatabase database;
	private PrayerDao dao;

	@Before
	public void setUp() throws Exception {
		TestDevice.forgetLibraryState();
		zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Riyadh"));
		// Main-thread queries let the test read the dao synchronously between clicks.
		database = Room.databaseBuilder(RuntimeEnvironment.getApplication(), AppDatabase.class, "prayers").allowMainThreadQueries().build();
		dao = database.prayerDao();
	}

	@After
	public void tearDown() {
		database.close();
		TimeZone.setDefault(zone);
	}

	/**
	 * The toolbar item opens the settings form while nothing is stored and the counts view once
	 * counts are stored, so the returned intent is checked by open().
	 */
	private static Intent menu(MainActivity main) {
		assertTrue(((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.rattrapage, 0));
		return shadowOf(main).getNextStartedActivity();
	}

	/** Types the number, picks the period (0 day .. 3 year), ticks the prayers and submits. */
	private static Intent settle(PrayerCatchup settings, String number, int period, int... ticked) {
		assertFalse(settings.findViewById(R.id.button).isEnabled());
		((EditText) settings.findViewById(R.id.numberOfPrayers)).setText(number);
		((Spinner) settings.findViewById(R.id.dropdownPeriod)).setSelection(period);
		GridLayout boxes = settings.findViewById(R.id.checkboxes);
		for (int i : ticked)
			((CheckBox) boxes.getChildAt(i)).setChecked(true);
		assertTrue(settings.findViewById(R.id.button).isEnabled());
		settings.findViewById(R.id.button).performClick();
		return shadowOf(settings).getNextStartedActivity();
	}

	/**
	 * Builds the same "[a,b,c,d,e]" format as the stored preference so both compare as strings.
	 */
	private static String counts(Activity view) {
		StringBuilder shown = new StringBuilder();
		for (int id : COUNTS)
			shown.append(shown.length() == 0 ? "" : ",").append(((EditText) view.findViewById(id)).getText());
		return "[" + shown + "]";
	}

	private static <T extends Activity> T open(Class<T> screen, Intent intent) {
		// Fails early when navigation led to another screen than expected.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	@Test
	public void catchUpFromSettingsToRecordsUndoAndChart() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Two per month for Fajr and Asr: 2 × 31 = 62 each; unticked prayers stay 0.
		Intent toView = settle(open(PrayerCatchup.class, menu(main)), "2", 2, 0, 2);
		assertEquals("[62,0,62,0,0]", prefs.getString("remaining", null));

		PrayerCatchupView view = open(PrayerCatchupView.class, toView);
		assertEquals("[62,0,62,0,0]", counts(view));
		view.findViewById(R.id.reduceFajr).performClick();
		view.findViewById(R.id.reduceFajr).performClick();
		view.findViewById(R.id.reduceDhohr).performClick();
		view.findViewById(R.id.addAsr).performClick();
		// Fajr 62 goes to 60 after two minuses, Dhohr stays at 0, and plus raises Asr from 62 to
		// 63.
		assertEquals("[60,0,63,0,0]", counts(view));
		view.findViewById(R.id.catchUp).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("[60,0,63,0,0]", prefs.getString("remaining", null));
		LocalDate today = LocalDate.now();
		// One row per prayer for today, all with order 1; only Fajr's two minuses count as made
		// up, and plus credits nothing.
		assertEquals(5, dao.findPrayersByDate(today).size());
		for (int prayer = 0; prayer < 5; prayer++) {
			assertEquals(1, dao.findPrayer(today, prayer).order);
			assertEquals(prayer == 0 ? 2 : 0, dao.findPrayer(today, prayer).count);
		}

		// The snackbar's undo restores both the stored and shown counts and sets today's Fajr
		// count back to 0.
		view.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_action).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("[62,0,62,0,0]", prefs.getString("remaining", null));
		assertEquals("[62,0,62,0,0]", counts(view));
		assertEquals(0, dao.findPrayer(today, 0).count);

		view.findViewById(R.id.reduceFajr).performClick();
		view.findViewById(R.id.catchUp).performClick();
		// A minus and a submit without idling, then reopening from the menu shows the stored 61.
		view = open(PrayerCatchupView.class, menu(main));
		assertEquals("[61,0,62,0,0]", counts(view));
		LineData chart = ((LineChart) view.findViewById(R.id.chart)).getData();
		assertEquals(5, chart.getDataSetCount());
		// One data set per prayer; Fajr's only point is today's count of 1, and its x formats as
		// today's dd/MM.
		assertEquals(1f, chart.getDataSetByIndex(0).getEntryForIndex(0).getY(), 0);
		float x = chart.getDataSetByIndex(0).getEntryForIndex(0).getX();
		assertEquals(today.format(DateTimeFormatter.ofPattern("dd/MM")),
				((LineChart) view.findViewById(R.id.chart)).getXAxis().getValueFormatter().getFormattedValue(x));

		java.util.ArrayList<android.view.View> found = new java.util.ArrayList<>();
		view.getWindow().getDecorView().findViewsWithText(found, "Settings", android.view.View.FIND_VIEWS_WITH_TEXT);
		// The view's Settings action returns to the form.
		found.get(0).performClick();
		Intent settings = shadowOf(view).getNextStartedActivity();
		assertEquals(PrayerCatchup.class.getName(), settings.getComponent().getClassName());
	}

	@Test
	public void periodsMultiplyTheNumberForTheTickedPrayersOnly() {
		// Factors 1, 7, 31 and 366 applied to 3, only for the ticked Dhohr and Icha.
		int[] expected = {3, 21, 93, 1098};
		for (int period = 0; period < 4; period++) {
			settle(Robolectric.buildActivity(PrayerCatchup.class).setup().get(), "3", period, 1, 4);
			int n = expected[period];
			assertEquals("[0," + n + ",0,0," + n + "]", prefs.getString("remaining", null));
		}
	}

	@Test
	public void aNewDayTakesTheNextOrderAndTheChartShowsOnlyTheLastMonth() {
		LocalDate today = LocalDate.now();
		for (int prayer = 0; prayer < 5; prayer++) {
			dao.insert(PrayerDaoTest.record(2, today.minusMonths(2), 9, prayer));
			dao.insert(PrayerDaoTest.record(3, today.minusDays(3), 4, prayer));
		}
		prefs.edit().putString("remaining", "[5,5,5,5,0]").commit();
		PrayerCatchupView view = Robolectric.buildActivity(PrayerCatchupView.class).setup().get();
		// Minus on a zero count leaves it at zero.
		view.findViewById(R.id.reduceIcha).performClick();
		assertEquals("[5,5,5,5,0]", counts(view));
		for (int id : new int[] {R.id.reduceFajr, R.id.reduceFajr, R.id.reduceMaghrib})
			view.findViewById(id).performClick();
		view.findViewById(R.id.catchUp).performClick();
		// [5,5,5,5,0] minus two Fajr and one Maghrib gives [3,5,5,4,0].
		assertEquals("[3,5,5,4,0]", prefs.getString("remaining", null));
		for (int prayer = 0; prayer < 5; prayer++)
			assertEquals(4, dao.findPrayer(today, prayer).order);
		assertEquals(2, dao.findPrayer(today, 0).count);
		assertEquals(1, dao.findPrayer(today, 3).count);

		// same day again: rows are updated, not added, and the count grows
		view.findViewById(R.id.reduceFajr).performClick();
		view.findViewById(R.id.catchUp).performClick();
		assertEquals(5, dao.findPrayersByDate(today).size());
		assertEquals(3, dao.findPrayer(today, 0).count);
		assertEquals(4, dao.findPrayer(today, 0).order);

		view = Robolectric.buildActivity(PrayerCatchupView.class).setup().get();
		LineChart chart = view.findViewById(R.id.chart);
		// The record two months back is left out: only the one three days back and today's are
		// drawn.
		assertEquals(2, chart.getData().getDataSetByIndex(0).getEntryCount());
		assertEquals(3f, chart.getData().getDataSetByIndex(0).getEntryForIndex(0).getX(), 0);
		assertEquals(today.minusDays(3).format(DateTimeFormatter.ofPattern("dd/MM")), chart.getXAxis().getValueFormatter().getFormattedValue(3));
		// An x with no point formats as an empty label.
		assertEquals("", chart.getXAxis().getValueFormatter().getFormattedValue(42));
	}

	@Test
	public void anEmptiedNumberDisablesSubmitAgain() {
		PrayerCatchup settings = Robolectric.buildActivity(PrayerCatchup.class).setup().get();
		EditText number = settings.findViewById(R.id.numberOfPrayers);
		number.setText("4");
		// Clearing the number must disable submit again, not keep the earlier enabled state.
		number.setText("");
		assertFalse(settings.findViewById(R.id.button).isEnabled());
	}

	/** The first open, with nothing stored, shows zeros; minus stops at zero, so a submit credits only what was made up. */
	@Test
	public void countsStartAtZeroAndMinusStopsThere() {
		PrayerCatchupView view = Robolectric.buildActivity(PrayerCatchupView.class).setup().get();
		assertEquals("[0,0,0,0,0]", counts(view));
		// Plus then submit credits nothing, since nothing was made up.
		view.findViewById(R.id.addAsr).performClick();
		view.findViewById(R.id.catchUp).performClick();
		// Only the first minus counts, taking Asr from 1 to 0; the other two stop at zero, so
		// Asr's count ends at 1, not 3.
		for (int i = 0; i < 3; i++)
			view.findViewById(R.id.reduceAsr).performClick();
		assertEquals("[0,0,0,0,0]", counts(view));
		view.findViewById(R.id.catchUp).performClick();
		assertEquals("[0,0,0,0,0]", prefs.getString("remaining", null));
		assertEquals(1, dao.findPrayer(LocalDate.now(), 2).count);
	}
}
