/*
 * Drives the main screen's toolbar menu under Robolectric and checks the screen or intent each
 * item leads to. menu() taps an item on one lazily built MainActivity and pops the intent it
 * started, and open() builds the target activity from that intent. Each test then reads views, the
 * shared "MyPrefs" preferences, shadow services or the Calendars provider below. setUp pins the
 * default zone to Asia/Riyadh and the locale to US, so prayer times, month labels and number text
 * come out the same on every machine, and tearDown restores the previous defaults.
 */
package net.jalrodex.qiblasalat;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;
import android.speech.RecognizerIntent;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.github.chrisbanes.photoview.PhotoView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MenuToolsTest {
	/**
	 * The one Robolectric application that every screen in a test shares, so permissions granted
	 * and receivers registered on it carry across calls within a test.
	 */
	private final Application app = org.robolectric.RuntimeEnvironment.getApplication();
	/**
	 * The same preferences file the app reads: values committed here before a screen is built
	 * steer what it shows, and values the screen saves can be asserted here.
	 */
	private final SharedPreferences prefs = app.getSharedPreferences("MyPrefs", 0);
	private TimeZone zone;
	private Locale locale;
	/**
	 * Built on the first menu() call and then reused, so several taps in one test pop the same
	 * activity's started-activity queue in order.
	 */
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		TestDevice.forgetLibraryState();
		// The defaults are saved before they are replaced, so tearDown can restore them for later
		// test classes in the same JVM.
		zone = TimeZone.getDefault();
		locale = Locale.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Riyadh"));
		Locale.setDefault(Locale.US);
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(zone);
		Locale.setDefault(locale);
	}

	/** Taps the item in the main screen's toolbar menu, as the user does; returns the activity started. */
	private Intent menu(int item) {
		if (main == null)
			main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Toolbar toolbar = main.findViewById(R.id.toolbar);
		// The tap must be handled by the activity, so a wrong item id fails here rather than later
		// as a null intent.
		assertTrue(toolbar.getMenu().performIdentifierAction(item, 0));
		// Pops the oldest activity started and not yet read; null when the item started none, as
		// with the calendar save item before permission.
		return shadowOf(main).getNextStartedActivity();
	}

	private static <T extends Activity> T open(Class<T> screen, Intent intent) {
		// Fails early if the item opened a different screen, then builds the expected one with the
		// intent's action and extras.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void counterCountsTapsKeepsThemAndResets() {
		// The same intent is kept so that a second counter screen can be built from it below.
		Intent intent = menu(R.id.counter);
		CounterActivity counter = open(CounterActivity.class, intent);
		assertEquals("0", text(counter, R.id.countView));
		for (int i = 0; i < 3; i++)
			counter.findViewById(R.id.countBut).performClick();
		assertEquals("3", text(counter, R.id.countView));
		// A new CounterActivity still shows 3, so the count is kept in the "counter_subha"
		// preference rather than in the activity instance.
		counter = open(CounterActivity.class, intent);
		assertEquals("3", text(counter, R.id.countView));
		counter.findViewById(R.id.resetBut).performClick();
		assertEquals("0", text(counter, R.id.countView));
		// Reset writes 0 at once and the next tap writes 1, so every change is saved immediately.
		assertEquals(0, prefs.getInt("counter_subha", -1));
		counter.findViewById(R.id.countBut).performClick();
		assertEquals(1, prefs.getInt("counter_subha", -1));
	}

	@Test
	public void zakatShowsAFortiethOnButtonOrEnterAndIgnoresNonNumbers() {
		ZakatActivity zakat = open(ZakatActivity.class, menu(R.id.zakat));
		EditText amount = zakat.findViewById(R.id.zakatText);
		// 1000 / 40 gives 25.0, printed with one decimal and a point as Locale.US does.
		amount.setText("1000");
		zakat.findViewById(R.id.zakatBut).performClick();
		assertEquals("25.0", text(zakat, R.id.zakatResultView));
		amount.setText("400");
		// Key-up of Enter is ignored and 25.0 stays; key-down computes 400 / 40 = 10.0.
		amount.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		assertEquals("25.0", text(zakat, R.id.zakatResultView));
		amount.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertEquals("10.0", text(zakat, R.id.zakatResultView));
		// Empty and non-numeric input both leave the previous 10.0 in place.
		for (String wrong : new String[] {"", "abc"}) {
			amount.setText(wrong);
			zakat.findViewById(R.id.zakatBut).performClick();
			assertEquals("10.0", text(zakat, R.id.zakatResultView));
		}
	}

	@Test
	public void mirathLoadsTheLocalPageOfTheLanguage() throws Exception {
		Intent intent = menu(R.id.mirath);
		// Each pair is the stored "lang" value and the expected asset page: no language and an
		// unsupported "es" fall back to the English page, French has its own folder and Arabic
		// uses the root page.
		String[][] cases = {{null, "en/index.html"}, {"fr", "fr/index.html"}, {"ar", "index.html"}, {"es", "en/index.html"}};
		for (String[] c : cases) {
			// commit rather than apply, so the value is written before the next screen reads it.
			prefs.edit().putString("lang", c[0]).commit();
			WebView web = open(MirathActivity.class, intent).findViewById(R.id.webview);
			assertEquals("file:///android_asset/" + c[1], shadowOf(web).getLastLoadedUrl());
			assertTrue(web.getSettings().getJavaScriptEnabled());
			// Opening the asset throws when the file is absent, so this also proves the loaded URL
			// points at a packaged page.
			app.getAssets().open(c[1]).close();
		}
	}

	private File picture() {
		// Where the picture screen is expected to save its download and read it back, under the
		// shared Pictures directory.
		return new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES + "/qibla-compass-map-diagram.jpg");
	}

	private void writePicture() throws Exception {
		picture().getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(picture())) {
			// Three arbitrary bytes are enough, because the test only needs the file to exist and
			// the view to end up with a drawable.
			out.write(new byte[] {1, 2, 3});
		}
	}

	@Test
	public void pictureIsDownloadedThenShownWhenItsDownloadCompletes() throws Exception {
		shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
		PictureActivity picture = open(PictureActivity.class, menu(R.id.qibla_exp));
		DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
		// Exactly one request is queued; its id is read back so that the completion broadcasts
		// below can target it.
		assertEquals(1, shadowOf(dm).getRequestCount());
		Cursor queued = dm.query(new DownloadManager.Query());
		assertTrue(queued.moveToFirst());
		long id = queued.getLong(queued.getColumnIndex(DownloadManager.COLUMN_ID));
		assertEquals("https://archive.org/download/islam-ms-pictures-images/qibla-compass-map-diagram.jpg",
				queued.getString(queued.getColumnIndex(DownloadManager.COLUMN_URI)));
		queued.close();
		PhotoView photo = picture.findViewById(R.id.imageView);
		assertNull(photo.getDrawable());
		// A completion for a different id (id + 100) must be ignored: no toast is shown and the
		// image stays empty.
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id + 100));
		// Broadcast receivers run on the main looper, so it is idled before asserting.
		ShadowLooper.idleMainLooper();
		assertNull(ShadowToast.getLatestToast());
		// The file is written before the matching broadcast, because the screen shows the picture
		// from disk when its download completes.
		writePicture();
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		ShadowLooper.idleMainLooper();
		assertEquals(app.getString(R.string.DownloadPicFinish), ShadowToast.getTextOfLatestToast());
		assertNotNull(photo.getDrawable());
	}

	@Test
	public void pictureShowsTheSavedFileOrAsksForStorageAndDownloadsOnGrant() throws Exception {
		DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
		PictureActivity picture = Robolectric.buildActivity(PictureActivity.class).setup().get();
		// Without the storage permission the screen asks with request code 12 and queues nothing.
		ShadowActivity.PermissionsRequest ask = shadowOf(picture).getLastRequestedPermission();
		assertEquals(12, ask.requestCode);
		assertEquals(0, shadowOf(dm).getRequestCount());
		// -1 is PERMISSION_DENIED: a denial still queues no download.
		picture.onRequestPermissionsResult(12, ask.requestedPermissions, new int[] {-1});
		assertEquals(0, shadowOf(dm).getRequestCount());
		shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
		// 0 is PERMISSION_GRANTED; with the grant also made on the shadow app, this result starts
		// the single download.
		picture.onRequestPermissionsResult(12, ask.requestedPermissions, new int[] {0});
		assertEquals(1, shadowOf(dm).getRequestCount());

		// Once the file exists, a new screen shows it straight away and the request count stays 1.
		writePicture();
		picture = Robolectric.buildActivity(PictureActivity.class).setup().get();
		assertEquals(1, shadowOf(dm).getRequestCount());
		assertNotNull(((PhotoView) picture.findViewById(R.id.imageView)).getDrawable());
	}

	private static String[] lines(MonthPrayers month) {
		return text(month, R.id.monthp).split("\n");
	}

	@Test
	public void monthTableListsEveryDayTodayHighlightedAndMovesByMonth() {
		// The month screen reads coordinates and the place name from these keys, and shows the
		// name as its header.
		prefs.edit().putString("latT", "24.71").putString("lngT", "46.68").putString("uplace", "Riyadh").commit();
		MonthPrayers month = open(MonthPrayers.class, menu(R.id.month_prayers));
		Calendar now = Calendar.getInstance();
		assertEquals("Riyadh", text(month, R.id.month));
		// The label is the month number counted from 1 and the year, e.g. "3 / 2024".
		assertEquals((now.get(Calendar.MONTH) + 1) + " / " + now.get(Calendar.YEAR), text(month, R.id.month_text));
		String[] lines = lines(month);
		// One line per day of the month, e.g. 31 for March or 29 for a leap February.
		assertEquals(now.getActualMaximum(Calendar.DAY_OF_MONTH), lines.length);
		for (int d = 1; d <= lines.length; d++)
			assertTrue(lines[d - 1], lines[d - 1].matches(d + "( \\| \\d\\d:\\d\\d){6} ?"));
		Spanned shown = (Spanned) ((TextView) month.findViewById(R.id.monthp)).getText();
		// Only today's line is bold: exactly one StyleSpan, and its text starts with today's day
		// number.
		StyleSpan[] bold = shown.getSpans(0, shown.length(), StyleSpan.class);
		assertEquals(1, bold.length);
		assertTrue(shown.subSequence(shown.getSpanStart(bold[0]), shown.getSpanEnd(bold[0])).toString()
				.startsWith(now.get(Calendar.DAY_OF_MONTH) + " | "));

		month.findViewById(R.id.button_month_2).performClick();
		Calendar next = Calendar.getInstance();
		// Starting from day 1 keeps the expected date inside the target month whatever today's day
		// is.
		next.set(Calendar.DAY_OF_MONTH, 1);
		next.add(Calendar.MONTH, 1);
		assertEquals((next.get(Calendar.MONTH) + 1) + " / " + next.get(Calendar.YEAR), text(month, R.id.month_text));
		assertEquals(next.getActualMaximum(Calendar.DAY_OF_MONTH), lines(month).length);
		// The next month has no bold line because today is not in it; an end of 1000 covers the
		// whole text.
		assertEquals(0, ((Spanned) ((TextView) month.findViewById(R.id.monthp)).getText()).getSpans(0, 1000, StyleSpan.class).length);
		// Two taps back from the next month land on the previous month, so the expected calendar
		// steps back two.
		month.findViewById(R.id.button_month_1).performClick();
		month.findViewById(R.id.button_month_1).performClick();
		next.add(Calendar.MONTH, -2);
		assertEquals((next.get(Calendar.MONTH) + 1) + " / " + next.get(Calendar.YEAR), text(month, R.id.month_text));
	}

	private static int minutes(String hhmm) {
		// Minutes since midnight, e.g. "13:05" gives 13 * 60 + 5 = 785.
		return Integer.parseInt(hhmm.substring(0, 2)) * 60 + Integer.parseInt(hhmm.substring(3));
	}

	@Test
	public void monthTableAddsEachTuneAndSwapsArrowsInArabic() {
		prefs.edit().putString("latT", "24.71").putString("lngT", "46.68").putString("lang", "fr").commit();
		MonthPrayers month = Robolectric.buildActivity(MonthPrayers.class).setup().get();
		// Fields of the first day: field 0 is the day number and fields 1 to 6 are the six times.
		String[] before = lines(month)[0].split(" \\| ");
		for (int i = 2; i <= 6; i++)
			assertTrue(before[i - 1] + " < " + before[i], minutes(before[i - 1].trim()) < minutes(before[i].trim()));
		// With Riyadh coordinates and zone, the fourth field falls within 30 minutes of 12:00.
		assertTrue(before[3], Math.abs(minutes(before[3]) - 12 * 60) < 30);
		// Outside Arabic, the back button shows the left arrow.
		assertEquals(R.drawable.left_arrow, shadowOf(((ImageButton) month.findViewById(R.id.button_month_1)).getDrawable()).getCreatedFromResId());
		prefs.edit().putInt("tuneFa", 65).putInt("tuneDh", 65).putInt("tuneAs", 65).putInt("tuneMa", 65).putInt("tuneIs", 65)
				.putString("lang", "ar").commit();
		month = Robolectric.buildActivity(MonthPrayers.class).setup().get();
		String[] after = lines(month)[0].split(" \\| ");
		// Field 2 has no tune key and stays the same, while each of the five tuned fields moves by
		// 60 minutes, give or take one.
		assertEquals(before[2], after[2]);
		for (int i : new int[] {1, 3, 4, 5, 6})
			assertEquals(60, minutes(after[i].trim()) - minutes(before[i].trim()), 1);
		// In Arabic the arrows swap: back shows the right arrow and forward the left one.
		assertEquals(R.drawable.right_arrow, shadowOf(((ImageButton) month.findViewById(R.id.button_month_1)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.left_arrow, shadowOf(((ImageButton) month.findViewById(R.id.button_month_2)).getDrawable()).getCreatedFromResId());
	}

	private static long endOfToday() {
		// 23:59 today with the current seconds kept; callers compare whole minutes by dividing by
		// 60000.
		Calendar end = Calendar.getInstance();
		end.set(Calendar.HOUR_OF_DAY, 23);
		end.set(Calendar.MINUTE, 59);
		return end.getTimeInMillis();
	}

	@Test
	public void calendarWriteOpensTheInsertScreenWithTheHijriDate() {
		Intent insert = menu(R.id.calendar_write);
		// The insert intent must carry exactly this text as its title, and it must not be empty
		// for that check to mean anything.
		String hijri = main.updateHijriDate();
		assertFalse(hijri.isEmpty());
		assertEquals(Intent.ACTION_INSERT, insert.getAction());
		assertEquals(Events.CONTENT_URI, insert.getData());
		assertEquals(hijri, insert.getStringExtra(Events.TITLE));
		// The end is 23:59 today, compared to the minute; the begin time is at or before now.
		assertEquals(endOfToday() / 60000, insert.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0) / 60000);
		assertTrue(insert.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0) <= System.currentTimeMillis());
	}

	/** The device's calendar: one visible primary calendar, id 7; keeps the last event inserted. */
	public static class Calendars extends ContentProvider {
		/**
		 * Static so the test can read what the app passed after the provider handled the call; the
		 * fields outlive a test and are reset where used.
		 */
		static String selection;
		static ContentValues inserted;

		@Override public boolean onCreate() { return true; }
		/**
		 * Records the selection and answers every query with one row whose _ID is 7, whatever the
		 * projection.
		 */
		@Override public Cursor query(Uri uri, String[] p, String sel, String[] a, String o) {
			selection = sel;
			MatrixCursor c = new MatrixCursor(new String[] {CalendarContract.Calendars._ID});
			c.addRow(new Object[] {7L});
			return c;
		}
		/**
		 * Keeps the values of the last insert and returns a row URI ending in 42, so the caller
		 * sees a success.
		 */
		@Override public Uri insert(Uri uri, ContentValues values) {
			inserted = values;
			return Uri.withAppendedPath(uri, "42");
		}
		@Override public String getType(Uri uri) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	@Test
	public void calendarSaveAsksThenInsertsTheEventIntoThePrimaryCalendar() {
		// Registers the provider under the calendar authority, so the app's resolver calls reach
		// it.
		Robolectric.setupContentProvider(Calendars.class, CalendarContract.AUTHORITY);
		// Cleared because the static field may still hold an event from an earlier test.
		Calendars.inserted = null;
		menu(R.id.calendar_save);
		// Without calendar permissions the tap asks with request code 13 and inserts nothing.
		assertEquals(13, shadowOf(main).getLastRequestedPermission().requestCode);
		assertNull(Calendars.inserted);
		shadowOf(app).grantPermissions("android.permission.WRITE_CALENDAR", "android.permission.READ_CALENDAR");
		menu(R.id.calendar_save);
		// The app picks a calendar by asking for visible primary ones and uses the first row's id,
		// 7.
		assertEquals("visible = 1 AND isPrimary = 1", Calendars.selection);
		ContentValues event = Calendars.inserted;
		assertEquals(7L, (long) event.getAsLong(Events.CALENDAR_ID));
		assertEquals(main.updateHijriDate(), event.getAsString(Events.TITLE));
		assertEquals(endOfToday() / 60000, event.getAsLong(Events.DTEND) / 60000);
	}

	@Test
	public void linkItemsStartTheIntentsTheyBuild() {
		// Share wraps an ACTION_SEND that carries the share text inside a chooser.
		Intent chooser = menu(R.id.share_app);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(app.getString(R.string.share_app_text), send.getStringExtra(Intent.EXTRA_TEXT));

		Intent site = menu(R.id.openSite);
		assertEquals(Intent.ACTION_VIEW, site.getAction());
		assertEquals(app.getString(R.string.Url_Site), site.getDataString());

		// With no launcher activity of that package, the item opens the store page; once one
		// resolves, the same item launches it.
		assertEquals("https://play.google.com/store/apps/details?id=net.jalrodex.quran", menu(R.id.other_apps).getDataString());
		ResolveInfo quran = new ResolveInfo();
		quran.activityInfo = new ActivityInfo();
		quran.activityInfo.packageName = "net.jalrodex.quran";
		quran.activityInfo.name = "net.jalrodex.quran.Main";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("net.jalrodex.quran"), quran);
		assertEquals("net.jalrodex.quran.Main", menu(R.id.other_apps).getComponent().getClassName());

		// The mic item starts an activity for a result, so it is popped from the for-result queue
		// rather than through menu().
		assertTrue(((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.mic, 0));
		ShadowActivity.IntentForResult speak = shadowOf(main).getNextStartedActivityForResult();
		// 3563 is the code the main screen gets back with the recognition result.
		assertEquals(3563, speak.requestCode);
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speak.intent.getAction());

		Intent dua = menu(R.id.invocation);
		assertEquals(InfoTab.class.getName(), dua.getComponent().getClassName());
		assertEquals("net.jalrodex.qiblasalat.MESSAGE_RECEIVED_DUA", dua.getAction());
		Intent messages = menu(R.id.messageInfo);
		assertEquals(InfoTab.class.getName(), messages.getComponent().getClassName());
		assertEquals("net.jalrodex.qiblasalat.MESSAGE_RECEIVED_EN", messages.getAction());

		// Built directly; the screen must show the text "Invocations" in exactly one view.
		Invocations invocations = Robolectric.buildActivity(Invocations.class).setup().get();
		java.util.ArrayList<android.view.View> shown = new java.util.ArrayList<>();
		invocations.getWindow().getDecorView().findViewsWithText(shown, "Invocations", android.view.View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, shown.size());
	}

	@Test
	public void pictureScreenClosedDuringItsDownloadStopsListeningForIt() {
		shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
		// Built and destroyed before any completion arrives; afterwards no download-completion
		// receiver is left registered.
		Robolectric.buildActivity(PictureActivity.class).setup().destroy();
		assertEquals(0, shadowOf(app).getReceiversForIntent(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)).size());
	}
}
