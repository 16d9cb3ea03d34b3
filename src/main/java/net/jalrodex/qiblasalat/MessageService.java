/*
 * Polls a web API for new posts in Arabic, French, English and Spanish, stores them in the local
 * Posts table and shows notifications. Work arrives through submitMessageWork and runs in
 * onHandleWork, which loads preferences and reads the newest stored row of each kind. For each
 * enabled language it then calls refreshPosts to re-fetch changed posts, fetchAndNotify for the
 * next numbered post and checkDateEntry for a counter-driven entry. Every remote read goes through
 * fetchPostFields and downloadUrl, and every table access opens its own IslamDatabaseHelper. The
 * prefs and prefsEditor fields are set only in onHandleWork, so the helper methods must run after
 * it assigns them.
 */
package net.jalrodex.qiblasalat;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.prayer.IslamDatabaseHelper;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Background worker that fetches new posts from the web API, stores them
 * in the local SQLite database and shows notifications.
 */
public class MessageService extends JobIntentService {
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    String prefsName = "MyPrefs";
    /**
     * Id for the next notification: loaded from "notNumber" (default 1), used and incremented in
     * showNotification, then saved back so ids keep growing across runs.
     */
    int notificationNumber;
    String appLang;
    String lang;
    /**
     * Current day as dd/MM/yyyy. It is stored as the date of each post fetchAndNotify inserts, and
     * onHandleWork compares it with the newest stored date to allow one new "dars" per day.
     */
    String today;
    /**
     * Returns true when one Posts row matches language, type and id together. Any exception while
     * opening or querying is swallowed and yields false, so the caller then inserts instead of
     * updating.
     */
    private boolean postExists(String lang, String type, int id) {
        SQLiteDatabase db;
        Cursor c = null;
        boolean exist = false;
        try {
            IslamDatabaseHelper helper = new IslamDatabaseHelper(this);
            db = helper.getReadableDatabase();
            c = db.query("Posts", new String[]{"id"}, "lang = ? AND type = ? AND id = ?", new String[]{lang, type, String.valueOf(id)}, null, null, null);
            if (c != null && c.getCount() > 0) {
                exist = true;
            }
            helper.close();
        } catch (Exception e) {
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return exist;
    }

    /**
     * Queues the intent for onHandleWork under job id 2; JobIntentService expects the same job id
     * on every call for this class.
     */
    public static void submitMessageWork(Context ctx, Intent intent) {
        JobIntentService.enqueueWork(ctx, MessageService.class, 2, intent);
    }

    /**
     * Inserts one Posts row and returns its row id. SQLiteDatabase.insert reports -1 on failure,
     * while an exception leaves the initial 0. The date column is written only here, so updatePost
     * keeps the date a post was first stored with.
     */
    private long insertPost(String lang, String type, String title, String body, String media, int id, int ver, String date) {
        long newRowId = 0;
        try {
            IslamDatabaseHelper helper = new IslamDatabaseHelper(this);
            SQLiteDatabase db = helper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("title", title);
            values.put("body", body);
            values.put("lang", lang);
            values.put("type", type);
            values.put("id", id);
            values.put("ver", ver);
            values.put("date", date);
            try {
                values.put("media", media);
            } catch (Exception e) {
                e.printStackTrace();
            }
            newRowId = db.insert("Posts", null, values);
            helper.close();
        } catch (Exception e2) {
        }
        return newRowId;
    }

    /**
     * Downloads post id of the given language and type, stores it and broadcasts that posts
     * changed. A new post is inserted and, when localNot is set, shown as a notification; a post
     * already stored is updated without one. The broadcast is sent even when nothing was fetched.
     */
    private void fetchAndNotify(String lang, String type, int id, String date, boolean localNot) {
        int ver = 0;
        String title = null;
        String body = null;
        String imgUrl = null;
        // Default action, kept for any language the switch does not match.
        String intentReceived = "net.jalrodex.qiblasalat.MESSAGE_RECEIVED";
        // Pick the broadcast action based on language/type
        switch (lang) {
            case "fr":
                // For French, only type "doua" picks the DOUA action; any other type, including
                // the "dua" passed from onHandleWork, picks the FR action.
                if (type.equals("doua"))
                    intentReceived = "net.jalrodex.qiblasalat.MESSAGE_RECEIVED_DOUA";
                else
                    intentReceived = "net.jalrodex.qiblasalat.MESSAGE_RECEIVED_FR";
                break;
            case "en":
                intentReceived = "net.jalrodex.qiblasalat.MESSAGE_RECEIVED_EN";
                break;
            case "es":
                intentReceived = "net.jalrodex.qiblasalat.MESSAGE_RECEIVED_ES";
                break;
            case "ar":
                if (type.equals("dua"))
                    intentReceived = "net.jalrodex.qiblasalat.MESSAGE_RECEIVED_DUA";
                else
                    intentReceived = "net.jalrodex.qiblasalat.MESSAGE_RECEIVED";
                break;
        }

        try {
            List<String> fields = fetchPostFields(lang, type, id);
            if (!fields.isEmpty()) {
                title = fields.get(0);
                body = fields.get(1);
                // If the version slot is null, parseInt throws and the outer catch skips the id
                // line. Title and body are already set by then, so the post is still stored with
                // version 0 under the requested id.
                ver = Integer.parseInt(fields.get(3));
                // The id the server returns (array element 9) replaces the requested one, so the
                // existence check and storage use the server's numbering.
                id = Integer.parseInt(fields.get(4));
                try {
                    imgUrl = fields.get(2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        if (!TextUtils.isEmpty(body)) {
            // Only posts seen for the first time can trigger a notification.
            if (!postExists(lang, type, id)) {
                insertPost(lang, type, title, body, imgUrl, id, ver, date);
                if (localNot) {
                    showNotification(intentReceived, title, body);
                }
            } else {
                updatePost(lang, type, title, body, imgUrl, id, ver);
            }
        }
        // send a local broadcast to update session contents if session tab is opened
        Intent intent = new Intent(this.getApplicationContext(), InfoTab.class);
        // Sent through LocalBroadcastManager, so only receivers registered in this app process get
        // it; the action tells them which language and type changed.
        intent.setAction(intentReceived);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Handles the "date" entry that is driven by a server counter. It fetches record
     * "nmbr/<lang>/1", whose first two slots hold a counter and the id of a "date" post. When the
     * counter exceeds nb_m, the last counter seen for this language, that post is downloaded,
     * inserted with date "0" and always notified. The counter is then saved under "id_d"+lang, the
     * key onHandleWork reads back on the next run. Example: stored counter 4, server counter 5
     * with date id 12 → post 12 is stored and notified, and 5 is saved.
     */
    private void checkDateEntry(String lang, int nb_m) {
        int nbmId = 0, dateId = 0, ver = 0;
        String title = null, body = null, imgUrl = null;
        String intentReceived = null, nbm_str = "";
        switch (lang) {
            case "en":
                intentReceived = "net.jalrodex.qiblasalat.MESSAGE_RECEIVED_EN";
                break;
            case "es":
                intentReceived = "net.jalrodex.qiblasalat.MESSAGE_RECEIVED_ES";
                break;
            case "fr":
                intentReceived = "net.jalrodex.qiblasalat.MESSAGE_RECEIVED_FR";
                break;
            case "ar":
                intentReceived = "net.jalrodex.qiblasalat.MESSAGE_RECEIVED";
                break;
        }
        try {
            List<String> fields = fetchPostFields(lang, "nmbr", 1);
            if (!fields.isEmpty()) {
                // For type "nmbr" the title and body slots carry numbers, so they are parsed as
                // ints. A non-numeric value throws and leaves nbmId at 0, which skips the download
                // below.
                nbmId = Integer.parseInt(fields.get(0));
                dateId = Integer.parseInt(fields.get(1));
                try {
                    nbm_str = fields.get(2);
                    // The image slot is saved as the "nbm" preference whenever the counter record
                    // loads, whether or not the counter moved.
                    prefsEditor.putString("nbm", nbm_str);
                    prefsEditor.apply();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        if (nbmId > nb_m) {
            try {
                List<String> fields = fetchPostFields(lang, "date", dateId);
                if (!fields.isEmpty()) {
                    title = fields.get(0);
                    body = fields.get(1);
                    ver = Integer.parseInt(fields.get(3));
                    try {
                        imgUrl = fields.get(2);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            // An empty body returns before the counter is saved, so the same counter is tried
            // again on the next run.
            if (TextUtils.isEmpty(body)) return;
            // There is no existence check here; the counter comparison is what keeps the same
            // entry from being inserted on every run.
            insertPost(lang, "date", title, body, imgUrl, dateId, ver, "0");
            showNotification(intentReceived, title, body);
            nb_m = nbmId;
            prefsEditor.putInt("id_d" + lang, nb_m);
            prefsEditor.putString("nbm", nbm_str);
            prefsEditor.apply();
        }
    }

    /**
     * Downloads "<messagesUrl><type>/<lang>/<id>" and maps the JSON array to five slots: title
     * (element 1), body (2), image (3), version (5) and server id (9). Returns an empty list when
     * nothing was downloaded. Otherwise it always returns five entries, and any entry may be null
     * when its element could not be read.
     */
    private List fetchPostFields(String lang, String type, int id) {
        List<String> list = new ArrayList<>();
        // The base URL comes from the "messagesUrl" preference, with a built-in default when
        // unset.
        String dataUrl = prefs.getString("messagesUrl", "https://api.messages.example/") + type + "/" + lang + "/" + id;
        Log.d("dataUrl: ", dataUrl);
        String jStr = downloadUrl(dataUrl);
        String title = null;
        String body = null;
        String imgUrl = null;
        String ver = null;
        String qid = null;
        JSONArray jArray = null;

        if (jStr != null && !jStr.isEmpty()) {
            try {
                jArray = new JSONArray(jStr);
                title = jArray.getString(1);
                body = jArray.getString(2);
                // Reading stops at the first missing element, so a failure at element 9 still
                // leaves title and body set while the id slot stays null.
                qid = jArray.getString(9);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (jArray != null) {
                try {
                    imgUrl = jArray.getString(3);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Counter records of type "nmbr" carry no version, so slot 3 stays null for them.
            if (!type.equals("nmbr") && jArray != null) {
                try {
                    ver = jArray.getString(5);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Every caller indexes these fixed positions, so their order must not change.
            list.add(0, title);
            list.add(1, body);
            list.add(2, imgUrl);
            list.add(3, ver);
            list.add(4, qid);
        }
        return list;
    }

    /**
     * Shows a notification that opens InfoTab with the given action. The ids of shown
     * notifications are kept in the "notList" preference so the oldest can be cancelled.
     */
    private void showNotification(String action, String title, String body) {
        Intent intent = new Intent(this.getApplicationContext(), InfoTab.class);
        List<String> notListArray = new ArrayList<>();
        String notList = prefs.getString("notList", null);
        intent.setAction(action);
        PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingIntent = PendingIntent.getActivity(this.getApplicationContext(), 0, intent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(this.getApplicationContext(), 0, intent, 0);
        }
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Strip HTML tags from the ticker text
        String newTitle = "";
        String newBody = "";
        // Html.fromHtml turns markup into plain text for the notification; if it throws, both
        // strings stay empty.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                newBody = Html.fromHtml(body, Html.FROM_HTML_MODE_LEGACY).toString();
                newTitle = Html.fromHtml(title, Html.FROM_HTML_MODE_LEGACY).toString();
            } else {
                newBody = Html.fromHtml(body).toString();
                newTitle = Html.fromHtml(title).toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // cancel old notification
        if (notList != null) {
            // The list was saved with List.toString(), e.g. "[4, 5, 6, 7]". Dropping the brackets
            // and splitting on ", " restores the ids. With more than three, the oldest (4) is
            // cancelled and removed, and the new id 8 is added further down, so the saved list
            // becomes "[5, 6, 7, 8]" and at most four ids stay tracked.
            notList = notList.substring(1, notList.length() - 1);
            notListArray.addAll(Arrays.asList(notList.split(", ")));
            if (notListArray.size() > 3) {
                notificationManager.cancel(Integer.parseInt(notListArray.get(0)));
                notListArray.remove(0);
            }
        }
        // notification channel is required on Android O and later
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Low importance, matched by the low priority on the builder, shows these
            // notifications without sound.
            int importance = NotificationManager.IMPORTANCE_LOW;
            // This channel id must equal the one given to the builder below, or Android O and
            // later does not show the notification.
            NotificationChannel channel = new NotificationChannel("Islam.ms Messages", "Daily Messages", importance);
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            channel.setDescription("Daily Messages");
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            notificationManager.createNotificationChannel(channel);
        }
        Bitmap icon = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_logo);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this.getApplicationContext(), "Islam.ms Messages")
                .setSmallIcon(R.drawable.ic_kaba)
                .setLargeIcon(icon)
                .setAutoCancel(true)
                .setColor(this.getResources().getColor(R.color.colorPrimary))
                .setContentTitle(newTitle)
                .setContentText(newBody)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(newBody))
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setContentIntent(pendingIntent);
        // Post-increment: the notification uses the current number, the list records it, and the
        // next number is saved.
        notificationManager.notify(notificationNumber, mBuilder.build());
        notListArray.add(String.valueOf(notificationNumber++));
        prefsEditor.putInt("notNumber", notificationNumber);
        prefsEditor.putString("notList", String.valueOf(notListArray));
        prefsEditor.apply();
    }

    /**
     * Returns two parallel lists, the stored ids and their versions, for one language and type.
     * Rows are ordered by id ascending, except "date" rows, which come descending to pair with the
     * reversed server list in refreshPosts. An exception returns whatever was read before it.
     */
    private ArrayList loadStoredIds(String lang, String type) {
        SQLiteDatabase db;
        boolean asc = !type.equals("date");
        int id = 0, ver = 0;
        Cursor c = null;
        ArrayList<ArrayList<Integer>> idsAndVersions = new ArrayList<>();
        ArrayList<Integer> idArray = new ArrayList<>();
        ArrayList<Integer> verArray = new ArrayList<>();
        String asc_desc = "ASC";
        if (!asc) {
            asc_desc = "DESC";
        }
        String sortOrder = "id " + asc_desc;
        try {
            IslamDatabaseHelper helper = new IslamDatabaseHelper(this);
            db = helper.getReadableDatabase();
            c = db.query("Posts", new String[]{"id", "ver"}, "lang = ? AND type = ?", new String[]{lang, type}, null, null, sortOrder, null);
            if (c != null) {
                while (c.moveToNext()) {
                    id = c.getInt(c.getColumnIndexOrThrow("id"));
                    idArray.add(id);
                    ver = c.getInt(c.getColumnIndexOrThrow("ver"));
                    verArray.add(ver);
                }
            }
            helper.close();
        } catch (Exception e3) {
        } finally {
            if (c != null) {
                c.close();
            }
        }
        idsAndVersions.add(idArray);
        idsAndVersions.add(verArray);
        return idsAndVersions;
    }

    /**
     * Returns the most recently inserted row (highest _id) of a language and type as [id, date].
     * The list is empty when there is no such row or the query fails. onHandleWork adds 1 to this
     * id to get the next post to request.
     */
    private ArrayList loadLatestEntry(String lang, String type) {
        SQLiteDatabase db;
        int id = 0;
        Cursor c = null;
        ArrayList<String> latestEntry = new ArrayList<>();
        String sortOrder = "_id DESC";
        try {
            IslamDatabaseHelper helper = new IslamDatabaseHelper(this);
            db = helper.getReadableDatabase();
            c = db.query("Posts", new String[]{"id", "date"}, "lang = ? AND type = ?", new String[]{lang, type}, null, null, sortOrder, "1");
            if (c != null) {
                while (c.moveToNext()) {
                    id = c.getInt(c.getColumnIndexOrThrow("id"));
                    latestEntry.add(String.valueOf(id));
                    String date = c.getString(c.getColumnIndexOrThrow("date"));
                    latestEntry.add(date);
                }
            }
            helper.close();
        } catch (Exception e3) {
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return latestEntry;
    }

    /**
     * Reads the whole response body into one string, joining lines without separators. Returns
     * null when the connection or read throws or the body has no lines, and callers treat that as
     * no data.
     */
    private String downloadUrl(String strUrl) {
        String data = null;
        HttpURLConnection urlConnection = null;
        BufferedInputStream in;
        StringBuilder jSb;
        try {
            urlConnection = (HttpURLConnection) new URL(strUrl).openConnection();
            in = new BufferedInputStream(urlConnection.getInputStream());
            String line;
            jSb = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            while ((line = reader.readLine()) != null) {
                jSb.append(line);
                data = jSb.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return data;
    }

    /**
     * Overwrites title, body, media and version of the row matched by id, language and type, and
     * returns the number of rows changed. The date column is left alone, and an exception yields
     * 0.
     */
    private long updatePost(String lang, String type, String title, String body, String media, int id, int ver) {
        SQLiteDatabase db;
        int count = 0;
        try {
            IslamDatabaseHelper helper = new IslamDatabaseHelper(this);
            db = helper.getReadableDatabase();
            ContentValues newValues = new ContentValues();
            newValues.put("title", title);
            newValues.put("body", body);
            newValues.put("lang", lang);
            newValues.put("type", type);
            newValues.put("id", id);
            newValues.put("ver", ver);
            try {
                newValues.put("media", media);
            } catch (Exception e) {
                e.printStackTrace();
            }
            String whereClause = "id = ? AND lang = ? AND type = ?";
            String[] whereArgs = {String.valueOf(id), lang, type};
            count = db.update("Posts", newValues, whereClause, whereArgs);
            helper.close();
        } catch (Exception e) {
        }
        return count;
    }

    /**
     * Re-fetches stored posts whose server version is newer. The server list
     * "<messagesUrl><type>/<lang>" is a bracketed, comma-separated list of versions in the same id
     * order as loadStoredIds; for "date" it is reversed to match the descending local order.
     * Example: stored versions [1, 1] and a response "[1,2]" → only the second stored id is
     * downloaded and updated.
     */
    private void refreshPosts(String lang, String type) {
        Integer id_u = 0;
        Integer ver_u = 0;
        String title = null;
        String body = null;
        String imgUrl = null;
        boolean asc = !type.equals("date");
        ArrayList<ArrayList<Integer>> storedForIds = loadStoredIds(lang, type);
        // Both lists come from loadStoredIds: ids are taken from the first result and versions
        // from the second.
        ArrayList<ArrayList<Integer>> storedForVersions = loadStoredIds(lang, type);
        ArrayList<Integer> idV = storedForIds.get(0);
        ArrayList<Integer> verV = storedForVersions.get(1);
        String versionsText = downloadUrl(prefs.getString("messagesUrl", "https://api.messages.example/") + type + "/" + lang);
        if (versionsText != null) {
            try {
                // Dropping the first and last characters removes the brackets before splitting.
                versionsText = versionsText.substring(1, versionsText.length() - 1);
                String[] serverVersions = versionsText.split(",");
                if (!asc) {
                    Collections.reverse(Arrays.asList(serverVersions));
                }
                // A server list shorter than the local one cannot be paired index by index, so the
                // refresh is skipped.
                if (serverVersions.length < verV.size()) {
                    return;
                }
                for (int i = 0; i < verV.size(); i++) {
                    // A non-numeric entry throws NumberFormatException, which the outer catch
                    // takes, ending the loop for this language and type.
                    if (Integer.parseInt(serverVersions[i]) > verV.get(i)) {
                        try {
                            id_u = idV.get(i);
                            List<String> fields = fetchPostFields(lang, type, id_u);
                            if (!fields.isEmpty()) {
                                title = fields.get(0);
                                body = fields.get(1);
                                ver_u = Integer.parseInt(fields.get(3));
                                imgUrl = null;
                                try {
                                    imgUrl = fields.get(2);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // The date column is not touched, so the day a post was first
                                // stored still drives onHandleWork's daily check.
                                updatePost(lang, type, title, body, imgUrl, id_u, ver_u);
                            }
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                    }
                }
            } catch (Exception e3) {
                e3.printStackTrace();
            }
        }
    }

    /**
     * Runs one polling pass. For each language it derives the next "dars" and "dua" ids, and the
     * day the newest "dars" was stored, from the newest stored rows. It then refreshes changed
     * posts, fetches the next ones and checks the counter entry. Arabic is always polled; French,
     * English and Spanish only when they are the app language or their message toggle is on.
     */
    @Override
    protected void onHandleWork(Intent intent) {
        intent.getDataString();
        prefs = getSharedPreferences(prefsName, MODE_PRIVATE);
        prefsEditor = prefs.edit();
        // number of shown notifications from data streams
        notificationNumber = prefs.getInt("notNumber", 1);
        appLang = getString(R.string.lang_app);
        lang = prefs.getString("lang", appLang);
        // Each toggle defaults to whether it matches the chosen language, and is also passed as
        // localNot, so only enabled languages show notifications.
        boolean msgAr = prefs.getBoolean("MessageAr", lang.equals("ar"));
        boolean msgEn = prefs.getBoolean("MessageEn", lang.equals("en"));
        boolean msgFr = prefs.getBoolean("MessageFr", lang.equals("fr"));
        boolean msgEs = prefs.getBoolean("MessageEs", lang.equals("es"));
        Calendar c = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        today = dateFormat.format(c.getTime());
        Date currentDate = null;
        Date oldDateAr = null;
        Date oldDateFr = null;
        Date oldDateEn = null;
        Date oldDateEs = null;
        // Last counters seen by checkDateEntry, stored under "id_d" plus the language code.
        int id_d_ar = prefs.getInt("id_dar", 0);
        int id_d_fr = prefs.getInt("id_dfr", 0);
        int id_d_en = prefs.getInt("id_den", 0);
        int id_d_es = prefs.getInt("id_des", 0);
        // An early default date, so currentDate.after(...) holds when no "dars" is stored yet.
        String oldDateArS = "01/01/1980";
        String oldDateFrS = "01/01/1980";
        String oldDateEnS = "01/01/1980";
        String oldDateEsS = "01/01/1980";
        ArrayList<String> latestEntry;
        Integer id_d_en_p = 1;
        latestEntry = loadLatestEntry("en", "dars");
        if (!latestEntry.isEmpty()) {
            // The next id to request is the newest stored id plus one, e.g. newest English "dars"
            // 41 → request 42; with nothing stored, requests start at 1.
            id_d_en_p = Integer.parseInt(latestEntry.get(0)) + 1;
            oldDateEnS = latestEntry.get(1);
        }
        Integer id_d_ar_p = 1;
        latestEntry = loadLatestEntry("ar", "dars");
        if (!latestEntry.isEmpty()) {
            id_d_ar_p = Integer.parseInt(latestEntry.get(0)) + 1;
            oldDateArS = latestEntry.get(1);
        }
        Integer id_d_duA_p = 1;
        // Only the id is taken for "dua"; those posts are requested on every run without a date
        // check.
        latestEntry = loadLatestEntry("ar", "dua");
        if (!latestEntry.isEmpty()) {
            id_d_duA_p = Integer.parseInt(latestEntry.get(0)) + 1;
        }
        Integer id_d_duF_p = 1;
        latestEntry = loadLatestEntry("fr", "dua");
        if (!latestEntry.isEmpty()) {
            id_d_duF_p = Integer.parseInt(latestEntry.get(0)) + 1;
        }
        Integer id_d_fr_p = 1;
        latestEntry = loadLatestEntry("fr", "dars");
        if (!latestEntry.isEmpty()) {
            id_d_fr_p = Integer.parseInt(latestEntry.get(0)) + 1;
            oldDateFrS = latestEntry.get(1);
        }
        Integer id_d_es_p = 1;
        latestEntry = loadLatestEntry("es", "dars");
        if (!latestEntry.isEmpty()) {
            id_d_es_p = Integer.parseInt(latestEntry.get(0)) + 1;
            oldDateEsS = latestEntry.get(1);
        }
        try {
            currentDate = dateFormat.parse(today);
            oldDateAr = dateFormat.parse(oldDateArS);
            oldDateFr = dateFormat.parse(oldDateFrS);
            oldDateEn = dateFormat.parse(oldDateEnS);
            oldDateEs = dateFormat.parse(oldDateEsS);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        try {
            refreshPosts("ar", "dars");
            refreshPosts("ar", "dua");
            refreshPosts("ar", "date");
            // A new "dars" is requested only when today is later than the day the newest one was
            // stored, so at most one arrives per language per day.
            if (currentDate.after(oldDateAr)) {
                fetchAndNotify("ar", "dars", id_d_ar_p, today, msgAr);
            }
            // "dua" posts never show notifications, because localNot is false.
            fetchAndNotify("ar", "dua", id_d_duA_p, today, false);
            checkDateEntry("ar", id_d_ar);
            if (lang.equals("fr") || msgFr) {
                refreshPosts("fr", "dars");
                refreshPosts("fr", "date");
                refreshPosts("fr", "dua");
                if (currentDate.after(oldDateFr)) {
                    fetchAndNotify("fr", "dars", id_d_fr_p, today, msgFr);
                }
                fetchAndNotify("fr", "dua", id_d_duF_p, today, false);
                checkDateEntry("fr", id_d_fr);
            }
            if (lang.equals("en") || msgEn) {
                refreshPosts("en", "dars");
                refreshPosts("en", "date");
                if (currentDate.after(oldDateEn)) {
                    fetchAndNotify("en", "dars", id_d_en_p, today, msgEn);
                }
                checkDateEntry("en", id_d_en);
            }
            if (lang.equals("es") || msgEs) {
                refreshPosts("es", "dars");
                refreshPosts("es", "date");
                if (currentDate.after(oldDateEs)) {
                    fetchAndNotify("es", "dars", id_d_es_p, today, msgEs);
                }
                checkDateEntry("es", id_d_es);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    // Called when the service is created
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
