/*
 * Fetches the next French message as JSON over HTTP, stores it in the French table and posts a
 * notification, at most once per calendar day. onHandleIntent loads counters and switches from the
 * "MyPrefs" preferences and checks whether the stored due date has arrived. It then calls
 * fetchMessage, which relies on the prefs field that onHandleIntent has just set. A stored message
 * advances three persisted values together: the notification id, the due date (to tomorrow) and
 * the message number. A failed or empty fetch advances none of them, so the same message number is
 * tried again on the next intent.
 */
package net.jalrodex.qiblasalat;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

import database.DatabaseHelper;

public class MessageServiceFr extends IntentService {
    String jsonUrl;
    /**
     * idFr and notificationNumber mirror the "IdFr" and "notNumber" preferences, which Ms_Service
     * also reads and writes under the same keys.
     */
    int idFr, notificationNumber, legacyIdFr;
    List<String> messageList;
    String prefsName = "MyPrefs", currentDate;
    Boolean arabicEnabled, frenchEnabled, englishEnabled, frenchDefault;
    /**
     * These are fields, so with French disabled they keep whatever an earlier intent handled by
     * this instance left in them, or null on a fresh instance.
     */
    String title, body, url;
    String tableName;
    String titleColumn;
    String bodyColumn;
    String urlColumn;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    String appLanguage, languagePref;

    public MessageServiceFr() {
        super("MessageServiceFr");
    }




    /**
     * Returns a list of exactly three entries (title, message, url), with null wherever the
     * download or parsing failed. The URL is the "filesUrl" preference plus
     * "message-<lang>-<id>.json", so lang "fr" and id 3 give base + "message-fr-3.json". prefs
     * must already be set by onHandleIntent, or this throws.
     */
    public List<String> fetchMessage(String lang, int id) {

        HttpURLConnection con = null;
        List<String> result = new ArrayList<>();
        jsonUrl = prefs.getString("filesUrl", "https://files.example/download/messages/") + "message-"+lang+"-"+id+".json";
        String jsonObjString;
        // The title keeps its value if parsing fails after it was read
        String msgTitle = null;
        String msg;
        String url;

        try {
            con = (HttpURLConnection) new URL(jsonUrl).openConnection();

            InputStream in = new BufferedInputStream(con.getInputStream());
            StringBuilder jsonObjStringBuilder = new StringBuilder();
            String line;

            BufferedReader reader = new BufferedReader(new InputStreamReader(in));

            // Lines are joined without separators; JSON treats the dropped line breaks as
            // whitespace, so the parsed object is unchanged.
            while ((line = reader.readLine()) != null) {
                jsonObjStringBuilder.append(line);
            }

            jsonObjString = jsonObjStringBuilder.toString();
            JSONObject jsonObjObject = new JSONObject(jsonObjString);

            msgTitle = jsonObjObject.getString("Title");
            // getString throws when a key is missing, which lands in the catch and leaves message
            // and url null.
            msg = jsonObjObject.getString("Message");
            url = jsonObjObject.getString("Url");
        } catch (Exception e) {
            e.printStackTrace();
            msg = null;
            url = null;
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
        result.add(msgTitle);
        result.add(msg);
        result.add(url);
        return result;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        prefs = this.getSharedPreferences(prefsName, MODE_PRIVATE);
        prefsEditor = prefs.edit();
        idFr = prefs.getInt("IdFr", 1);
        legacyIdFr= prefs.getInt("Id_Fr", 1);
        notificationNumber = prefs.getInt("notNumber", 0);
        appLanguage=getString(R.string.lang_app);
        languagePref=prefs.getString("lang", appLanguage);

        // The French switch defaults to on only when the app's own language resource is "fr".
        if(appLanguage.equals("fr")){frenchDefault=true;}else{frenchDefault=false;}
        final Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
        String formattedDate = df.format(c.getTime());


        arabicEnabled = prefs.getBoolean("MessageAr", true);
        englishEnabled = prefs.getBoolean("MessageEn", true);
        frenchEnabled = prefs.getBoolean("MessageFr", frenchDefault);

        // With no stored due date, today is used, so the first run is always due.
        currentDate=prefs.getString("currentDateFr", formattedDate);

        DatabaseHelper dbHelper = new DatabaseHelper(this);

        // Compare as dates, since "dd/MM/yyyy" strings do not sort chronologically
        boolean messageDue;
        try {
            // Due when today is on or after the stored date; after a stored message the date is
            // tomorrow, so a second intent on the same day does nothing.
            messageDue = !df.parse(formattedDate).before(df.parse(currentDate));
        } catch (ParseException e) {
            // An unparseable date falls back to plain string comparison.
            messageDue = formattedDate.compareTo(currentDate) >= 0;
        }

        if (messageDue) {
            if (frenchEnabled) {
                try {

                    messageList = fetchMessage("fr", idFr);
                    title = messageList.get(0);
                    body = messageList.get(1);
                    url = messageList.get(2);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


            // A null or empty body, from a failed fetch or a disabled language, skips storing and
            // every counter update.
            if (!TextUtils.isEmpty(body) && body != null) {

                // The intent must carry an action, since getAction() is dereferenced; only the
                // action "fr" stores and notifies.
                if (intent.getAction().equals("fr")) {
                    tableName = "French";
                    titleColumn = "title";
                    bodyColumn = "body";
                    urlColumn = "url";

                    SQLiteDatabase db = dbHelper.getWritableDatabase();

                    try {

                        ContentValues values = new ContentValues();
                        values.put(titleColumn, title);
                        values.put(bodyColumn, body);
                        values.put(urlColumn, url);
                        db.insert(tableName, null, values);
                    } finally {
                        db.close();
                    }

                    Intent notificationIntent = new Intent(getApplicationContext(), InfoTab.class);
                    notificationIntent.setAction("net.jalrodex.qiblasalat.MESSAGE_RECEIVED_FR");
                    // The same intent goes out as a local broadcast to in-process receivers of
                    // this action and is wrapped below as the tap target that opens InfoTab.
                    LocalBroadcastManager.getInstance(this).sendBroadcast(notificationIntent);
                    // Request code 10 with FLAG_UPDATE_CURRENT keeps one pending intent for this
                    // action, refreshed on each call.
                    PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 10,
                            notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), "channel");
                    builder.setSmallIcon(R.drawable.ic_kaba);
                    builder.setAutoCancel(true);
                    builder.setContentTitle(title);
                    builder.setContentText(body);
                    builder.setStyle(new NotificationCompat.BigTextStyle().bigText(body));
                    builder.setContentIntent(contentIntent);
                    NotificationManager mNotificationManager = (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
                    // Using the persisted counter as the id keeps earlier message notifications on
                    // screen instead of replacing them.
                    mNotificationManager.notify(notificationNumber, builder.build());
                    // c still holds the current time, so adding one day yields tomorrow's
                    // "dd/MM/yyyy" string as the next due date.
                    c.add(Calendar.DATE, 1);

                    SimpleDateFormat df2 = new SimpleDateFormat("dd/MM/yyyy");
                    formattedDate = df2.format(c.getTime());

                    notificationNumber++;
                    prefsEditor.putInt("notNumber", notificationNumber);
                    prefsEditor.putString("currentDateFr", formattedDate);
                    idFr++;
                    prefsEditor.putInt("IdFr", idFr);

                    // apply() writes asynchronously; the counter, date and message number go out
                    // in one edit.
                    prefsEditor.apply();
                }

            }
        }

    }
}
