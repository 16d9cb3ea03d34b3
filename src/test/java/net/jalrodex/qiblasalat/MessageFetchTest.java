/*
 * Runs the app's message services against a local MessageServer and checks what they leave behind.
 * That means rows in the Posts table of IslamDatabaseHelper, rows in the per-language tables of
 * DatabaseHelper, active notifications and counters in "MyPrefs". setUp points the three URL
 * preferences at the server and pins the zone and the locale. Each test calls a service's work
 * method directly, once or several times, and reads the results through rows(), posts(),
 * messages() and notifications(). The services work by date, so the zone is picked to keep the
 * local day fixed during a run.
 */
package net.jalrodex.qiblasalat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.service.notification.StatusBarNotification;

import java.text.SimpleDateFormat;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.prayer.IslamDatabaseHelper;
import database.DatabaseHelper;
import messageserver.MessageServer;

/** The message services fetch from the stand-in servers, store and notify. */
@RunWith(RobolectricTestRunner.class)
public class MessageFetchTest {
    /**
     * Prefix of the InfoTab actions that notifications must carry.
     */
    private static final String PKG = "net.jalrodex.qiblasalat.";
    private MessageServer server;
    private TimeZone zone;
    private Locale locale;
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        TestDevice.forgetLibraryState();
        zone = TimeZone.getDefault();
        locale = Locale.getDefault();
        // A zone where it is now about noon, so the day can't turn while a test runs.
        int h = ZonedDateTime.now(ZoneOffset.UTC).getHour();
        // An offset of 12 minus the UTC hour puts local time at noon: at 20:xx UTC this gives
        // "GMT-08:00" and a local time of 12:xx. The offset always lies between -11 and +12.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format(Locale.US, "GMT%+03d:00", 12 - h)));
        Locale.setDefault(Locale.US);
        // A new server for each test, stopped in tearDown.
        server = new MessageServer(MessageServer.findData());
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("MyPrefs", 0);
        // The services take their base URLs from these three keys, so every fetch goes to the
        // local server.
        prefs.edit().putString("messagesUrl", server.url("api")).putString("filesUrl", server.url("files"))
                .putString("archiveUrl", server.url("archive")).commit();
    }

    @After
    public void tearDown() {
        server.stop();
        TimeZone.setDefault(zone);
        Locale.setDefault(locale);
    }

    private void runMessageService() {
        // Calls onHandleWork on a created service, so the run is synchronous and done before the
        // assertions.
        Robolectric.buildService(MessageService.class).create().get().onHandleWork(new Intent("message_en"));
    }

    private static List<String> rows(SQLiteOpenHelper db, String sql) {
        List<String> out = new ArrayList<>();
        try (Cursor c = db.getReadableDatabase().rawQuery(sql, null)) {
            while (c.moveToNext()) {
                StringBuilder s = new StringBuilder();
                // Each row becomes its columns joined by single spaces; a null column prints as
                // "null".
                for (int i = 0; i < c.getColumnCount(); i++) s.append(i == 0 ? "" : " ").append(c.getString(i));
                out.add(s.toString());
            }
        }
        return out;
    }

    private List<String> posts() {
        // Ordered by language, type and id, so expected lists don't depend on insertion order.
        return rows(new IslamDatabaseHelper(app), "SELECT lang, type, id, ver, title FROM Posts ORDER BY lang, type, id");
    }

    private List<String> messages(String table) {
        // The table name is concatenated into the SQL; only the fixed names used here are passed.
        return rows(new DatabaseHelper(app), "SELECT title, body, url FROM " + table + " ORDER BY _id");
    }

    /** The titles of the shown notifications, by id. */
    private List<String> notifications() {
        List<StatusBarNotification> shown = new ArrayList<>(Arrays.asList(shadowOf(
                (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE)).getActiveNotifications()));
        // Sorted by notification id, so expected lists follow posting order.
        shown.sort(Comparator.comparingInt(StatusBarNotification::getId));
        List<String> out = new ArrayList<>();
        for (StatusBarNotification n : shown) {
            out.add(n.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        }
        return out;
    }

    private Notification notification(int id) {
        return shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE)).getNotification(id);
    }

    private static void assertOpensInfoTab(Notification n, String action) {
        PendingIntent pi = n.contentIntent;
        // The tap must open an activity: InfoTab with the given action.
        assertTrue(shadowOf(pi).isActivityIntent());
        Intent i = shadowOf(pi).getSavedIntent();
        assertEquals(InfoTab.class.getName(), i.getComponent().getClassName());
        assertEquals(action, i.getAction());
    }

    private static String tomorrow() {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, 1);
        // The dd/MM/yyyy text that the once-a-day keys hold after a successful run.
        return new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(c.getTime());
    }

    // The message alarm's receiver queues MessageService; its run stores the next posts of
    // Arabic (always) and of the app language, the date post of the "nmbr" anchor, and notifies.
    @Test
    public void messageAlarmQueuesServiceThatStoresPostsAndNotifies() {
        new MessageReceiver().onReceive(app, new Intent("message_en"));
        // The receiver only schedules job 2 for MessageService; the service itself is run below.
        assertEquals(MessageService.class.getName(),
                shadowOf(app.getSystemService(JobScheduler.class)).getPendingJob(2).getService().getClassName());

        runMessageService();

        assertEquals(Arrays.asList("ar dars 1 1 الصبر", "ar date 2 1 رمضان 1445", "ar dua 1 1 عند الاستيقاظ",
                "en dars 1 1 Patience", "en date 2 1 Ramadan 1445"), posts());
        assertEquals("9 1445 10/03/2024 0", prefs.getString("nbm", null));
        assertEquals(2, prefs.getInt("id_den", 0));
        // Arabic dars are off in an English app: only the Arabic date post notifies.
        assertEquals(Arrays.asList("رمضان 1445", "Patience", "Ramadan 1445"), notifications());
        // Notification 2 is the English dars: its text is the post body and its tap opens InfoTab
        // with the English action.
        Notification dars = notification(2);
        assertEquals("Patience is light. Keep calm when things go wrong.",
                dars.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertOpensInfoTab(dars, PKG + "MESSAGE_RECEIVED_EN");
    }

    // A stored post whose version grew is refreshed; every enabled language notifies its new posts
    // and only the newest four notifications stay; a second run the same day brings no new dars
    // (only the next duas, silently) and no date post already announced.
    @Test
    public void refreshesGrownPostsKeepsFourNewestNotificationsAndOneDarsPerDay() {
        // Arabic and French messages are switched on in addition to English.
        prefs.edit().putBoolean("MessageAr", true).putBoolean("MessageFr", true).commit();
        // A stale Arabic dars 1 at version 0, which the server's version 1 must replace.
        new IslamDatabaseHelper(app).getWritableDatabase().execSQL(
                "INSERT INTO Posts (title, body, lang, type, id, ver, date) VALUES ('old', 'old', 'ar', 'dars', 1, 0, '01/01/2000')");

        runMessageService();

        List<String> p = posts();
        assertTrue(p.toString(), p.containsAll(Arrays.asList("ar dars 1 1 الصبر", "ar dars 2 1 الكلمة الطيبة",
                "fr dars 1 1 La patience", "fr dua 1 1 Au réveil", "fr date 1 1 Ramadan 1445")));
        // posted: ar dars, ar date, fr dars, fr date, en dars, en date (ids 1 to 6)
        assertEquals(Arrays.asList("La patience", "Ramadan 1445", "Patience", "Ramadan 1445"), notifications());
        // Of the six notifications posted, the two oldest are removed, so id 2 is gone.
        assertNull(notification(2));
        // The next notification id, one past the six posted.
        assertEquals(7, prefs.getInt("notNumber", 0));

        runMessageService();

        List<String> added = posts();
        // Removing the first run's rows leaves only what the second run added.
        added.removeAll(p);
        assertEquals(Arrays.asList("ar dua 2 1 قبل الطعام", "fr dua 2 1 Avant le repas"), added);
        // Still 7, so the new duas posted no notification.
        assertEquals(7, prefs.getInt("notNumber", 0));
    }

    // Ms_Service ("ar") fetches each language's next message, stores it in its table,
    // notifies towards InfoTab and advances the ids; MessageServiceEn ("en") and MessageServiceFr
    // ("fr") each take their language's next one, at most once a day.
    @Test
    public void olderServicesStoreNotifyAndAdvanceOncePerDay() {
        // Invoked with "ar", this service fetches all three languages in a single run.
        Robolectric.buildService(Ms_Service.class).create().get().onHandleIntent(new Intent("ar"));

        assertEquals(Arrays.asList("الصدق قل الحق ولو كان صعبا. https://files.example/sidq"), messages("Arabic"));
        assertEquals(Arrays.asList("La sincérité Dites la vérité, même quand elle coûte. https://files.example/sincerite"),
                messages("French"));
        assertEquals(Arrays.asList("Honesty Tell the truth even when it is hard. https://archive.example/honesty"),
                messages("English"));
        assertEquals(Arrays.asList("الصدق", "La sincérité", "Honesty"), notifications());
        assertOpensInfoTab(notification(1), PKG + "MESSAGE_RECEIVED");
        // Each language's id moves from 1 to 2, and notNumber reaches 3 after three notifications.
        assertEquals(Arrays.asList(2, 2, 2, 3), Arrays.asList(prefs.getInt("IdAr", 0), prefs.getInt("IdFr", 0),
                prefs.getInt("IdEn", 0), prefs.getInt("notNumber", 0)));

        prefs.edit().putBoolean("MessageFr", true).commit();
        // Two runs each, but the date keys allow one message per language per day, so only one
        // more message is added for each.
        for (int run = 0; run < 2; run++) {
            Robolectric.buildService(MessageServiceEn.class).create().get().onHandleIntent(new Intent("en"));
            Robolectric.buildService(MessageServiceFr.class).create().get().onHandleIntent(new Intent("fr"));
        }

        assertEquals(2, messages("English").size());
        assertTrue(messages("English").get(1).startsWith("Gratitude Give thanks"));
        assertEquals(2, messages("French").size());
        assertTrue(messages("French").get(1).startsWith("La gratitude Remerciez"));
        assertEquals(Arrays.asList("الصدق", "La sincérité", "Honesty", "Gratitude", "La gratitude"), notifications());
        assertOpensInfoTab(notification(3), PKG + "MESSAGE_RECEIVED_EN");
        assertOpensInfoTab(notification(4), PKG + "MESSAGE_RECEIVED_FR");
        assertEquals(Arrays.asList(3, 3, 5), Arrays.asList(prefs.getInt("IdEn", 0), prefs.getInt("IdFr", 0),
                prefs.getInt("notNumber", 0)));
        // After a message, the next allowed date is tomorrow.
        assertEquals(tomorrow(), prefs.getString("currentDateEn", null));
        assertEquals(tomorrow(), prefs.getString("currentDateFr", null));
    }

    // A failed fetch stores nothing, posts nothing and advances nothing; languages that are off
    // (French by default in an English app, or switched off) are not fetched.
    @Test
    public void failedFetchesAndDisabledLanguagesStoreNothing() {
        // A path the server does not serve, so the fetch fails.
        prefs.edit().putString("messagesUrl", server.url("gone")).commit();
        runMessageService();
        assertEquals(Arrays.asList(), posts());
        // nbm stays unset, so the date anchor was not advanced.
        assertNull(prefs.getString("nbm", null));

        // French is off by default in an English app, so nothing is fetched or stored.
        Robolectric.buildService(MessageServiceFr.class).create().get().onHandleIntent(new Intent("fr"));
        assertEquals(Arrays.asList(), messages("French"));

        // Arabic has no third message; English is switched off.
        prefs.edit().putInt("IdAr", 3).putBoolean("MessageEn", false).commit();
        Robolectric.buildService(Ms_Service.class).create().get().onHandleIntent(new Intent("ar"));
        assertEquals(Arrays.asList(), messages("Arabic"));
        assertEquals(Arrays.asList(), messages("English"));
        assertEquals(1, messages("French").size());
        assertEquals(Arrays.asList("La sincérité"), notifications());
        // IdAr stays at 3 and the English id is not advanced; IdEn is read with default 1, so an
        // absent key also passes.
        assertEquals(Arrays.asList(3, 2, 1), Arrays.asList(prefs.getInt("IdAr", 0), prefs.getInt("IdFr", 0),
                prefs.getInt("IdEn", 1)));
        // Ms_Service leaves the French once-a-day date unset.
        assertNull(prefs.getString("currentDateFr", null));
    }

    // Date posts are stored newest first: the server's versions of two digits are matched to them
    // in that order and a grown one is refreshed; a counter whose date post can't be had yet stores,
    // shows and saves nothing.
    @Test
    public void twoDigitDateVersionsRefreshAndAMissingDatePostWaits() throws Exception {
        // A temporary data folder holding only an Arabic file for the server.
        java.nio.file.Path data = java.nio.file.Files.createTempDirectory("messages");
        java.nio.file.Files.writeString(data.resolve("ar.json"), """
                {"nmbr": {"number": 3, "date": 3, "anchor": ""}, "date": [
                {"id": 1, "ver": 10, "title": "Shaban", "body": "Shaban began."},
                {"id": 2, "ver": 21, "title": "Ramadan", "body": "Ramadan began."}]}""");
        // The first server is stopped before it is replaced; tearDown stops the second one.
        server.stop();
        server = new MessageServer(data.toFile());
        prefs.edit().putString("messagesUrl", server.url("api")).commit();
        // Stored date posts 1 and 2 at versions 10 and 20.
        new IslamDatabaseHelper(app).getWritableDatabase().execSQL("INSERT INTO Posts (title, body, lang, type, id, ver)"
                + " VALUES ('old', 'old', 'ar', 'date', 1, 10), ('old', 'old', 'ar', 'date', 2, 20)");

        runMessageService();

        // Only post 2, whose version grew from 20 to 21, is replaced; post 1 keeps version 10 and
        // its old title.
        assertEquals(Arrays.asList("ar date 1 10 old", "ar date 2 21 Ramadan"), posts());
        assertEquals(Arrays.asList(), notifications());
        // Nothing is shown or saved: there are no notifications and id_dar stays 0.
        assertEquals(0, prefs.getInt("id_dar", 0));
    }
}
