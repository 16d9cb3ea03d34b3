/*
 * Downloads the next Arabic, French and English messages, stores each non-empty one in its
 * language table and posts one notification per stored message. onHandleIntent reads per-language
 * message numbers and switches from "MyPrefs" and calls fetchMessage once for each enabled
 * language. It then runs three near-identical store-and-notify blocks, in the order Arabic,
 * French, English. There is no daily due date here, so every intent fetches. Each block that
 * stores a message bumps the shared notification counter and that language's message number, using
 * the same "IdFr" and "notNumber" keys as MessageServiceFr.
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
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import database.DatabaseHelper;

public class Ms_Service extends IntentService {
    /**
     * Each id is the number of the next message file for its language, kept in the "IdAr", "IdFr"
     * and "IdEn" preferences.
     */
    int arId, enId, notificationNumber, frId;
    List<String> arList, enList, frList;
    String prefsName = "MyPrefs";
    Boolean arEnabled, englishEnabled, frEnabled;
    /**
     * Set to true at the start of each fetchMessage call and to false when it fails, so it
     * reflects only the most recent fetch.
     */
    private Boolean fetchOk;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    String tableName;
    String titleColumn;
    String bodyColumn;
    String urlColumn;
    /**
     * These fields outlive a single intent, so a language disabled on a later intent keeps the
     * values this instance fetched for it earlier.
     */
    String arTitle, arBody, arUrl;
    String enTitle, enBody, enUrl;
    String frTitle, frBody, frUrl;
    String jsonUrl;
    public Ms_Service() {
        super("Ms_Service");
    }


    /**
     * Returns title, message and url in that order, always three entries, with null for any that
     * could not be read. The URL is the "filesUrl" preference plus "message-<lang>-<id>.json", so
     * lang "en" and id 7 give base + "message-en-7.json". The preferences are reopened here, so it
     * works even before onHandleIntent has set them.
     */
    public List<String> fetchMessage(String lang, int id) {

        HttpURLConnection con = null;
        prefs = this.getSharedPreferences(prefsName, MODE_PRIVATE);
        prefsEditor = prefs.edit();
        fetchOk=true;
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

            // Line breaks are dropped while joining; JSON treats them as whitespace, so parsing is
            // unaffected.
            while ((line = reader.readLine()) != null) {
                jsonObjStringBuilder.append(line);
            }

            jsonObjString = jsonObjStringBuilder.toString();
            JSONObject jsonObjObject = new JSONObject(jsonObjString);

            msgTitle = jsonObjObject.getString("Title");
            // A missing key makes getString throw, leaving message and url null.
            msg = jsonObjObject.getString("Message");
            url = jsonObjObject.getString("Url");
        } catch (Exception e) {
            e.printStackTrace();
            msg = null;
            url = null;
            fetchOk=false;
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
        // Each language's number starts at 1 when never stored.
        arId = prefs.getInt("IdAr", 1);
        frId = prefs.getInt("IdFr", 1);
        enId = prefs.getInt("IdEn", 1);
        // The three languages draw notification ids from this one sequence, which MessageServiceFr
        // shares through the same key.
        notificationNumber = prefs.getInt("notNumber", 0);

        arEnabled = prefs.getBoolean("MessageAr", true);
        englishEnabled = prefs.getBoolean("MessageEn", true);
        // Unlike MessageServiceFr, the French switch here defaults to on regardless of the app
        // language.
        frEnabled = prefs.getBoolean("MessageFr", true);

        DatabaseHelper dbHelper = new DatabaseHelper(this);

        // The fetches run one after another on the IntentService worker thread, so each waits for
        // the previous download.
        if (arEnabled) {
            arList = fetchMessage("ar", arId);
            arTitle = arList.get(0);
            arBody = arList.get(1);
            arUrl = arList.get(2);
        }
        if (frEnabled) {
            frList = fetchMessage("fr", frId);
            frTitle = frList.get(0);
            frBody = frList.get(1);
            frUrl = frList.get(2);
        }
        if (englishEnabled){
            enList = fetchMessage("en", enId);
            enTitle = enList.get(0);
            enBody = enList.get(1);
            enUrl = enList.get(2);
        }

        // A null or empty body, from a failed download or a language not fetched, skips this block
        // and leaves its message number unchanged, so the same file is retried later.
        if (!TextUtils.isEmpty(arBody) && arBody != null) {

            // getAction() must not be null here; each of the three blocks acts only when the
            // action is "ar".
            if (intent.getAction().equals("ar")) {
                tableName = "Arabic";
                titleColumn = "title";
                bodyColumn = "body";
                urlColumn = "url";

                SQLiteDatabase db = dbHelper.getWritableDatabase();

                try {

                    ContentValues values = new ContentValues();

                    values.put(titleColumn, arTitle);
                    values.put(bodyColumn, arBody);
                    values.put(urlColumn, arUrl);

                    db.insert(tableName, null, values);
                } finally {
                    db.close();
                }


                Intent notificationIntent = new Intent(getApplicationContext(), InfoTab.class);
                notificationIntent.setAction("net.jalrodex.qiblasalat.MESSAGE_RECEIVED");
                notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // Sent locally to in-process receivers of this action, then reused as the activity
                // intent behind the notification.
                LocalBroadcastManager.getInstance(this).sendBroadcast(notificationIntent);
                // The three blocks use request codes 0, 8 and 9, giving each language its own
                // pending intent although the intents are otherwise equal.
                PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0,
                        notificationIntent, PendingIntent.FLAG_IMMUTABLE);

                NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext());

                builder.setSmallIcon(R.drawable.ic_kaba);
                builder.setAutoCancel(true);
                builder.setContentTitle(arTitle);
                builder.setContentText(arBody);
                builder.setContentIntent(contentIntent);

                NotificationManager mNotificationManager = (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);

                // Example: with notNumber at 4 and all three languages stored, the notifications
                // get ids 4, 5 and 6, and 7 is saved for the next run.
                mNotificationManager.notify(notificationNumber, builder.build());
                notificationNumber++;
                prefsEditor.putInt("notNumber", notificationNumber);
                arId++;
                prefsEditor.putInt("IdAr", arId);

                // Applied per block, so this language's counters are written before the next block
                // runs.
                prefsEditor.apply();


            }


        }
        if (!TextUtils.isEmpty(frBody) && frBody != null) {

            if (intent.getAction().equals("ar")) {

                SQLiteDatabase db = dbHelper.getWritableDatabase();

                tableName = "French";
                titleColumn = "title";
                bodyColumn = "body";
                urlColumn = "url";

                ContentValues values = new ContentValues();

                values.put(titleColumn, frTitle);
                values.put(bodyColumn, frBody);
                values.put(urlColumn, frUrl);

                db.insert(tableName, null, values);
                db.close();

                Intent notificationIntent = new Intent(getApplicationContext(), InfoTab.class);
                notificationIntent.setAction("net.jalrodex.qiblasalat.MESSAGE_RECEIVED");
                notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                LocalBroadcastManager.getInstance(this).sendBroadcast(notificationIntent);
                PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 8,
                        notificationIntent, PendingIntent.FLAG_IMMUTABLE);

                NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext());

                builder.setSmallIcon(R.drawable.ic_kaba);
                builder.setAutoCancel(true);
                builder.setContentTitle(frTitle);
                builder.setContentText(frBody);
                builder.setContentIntent(contentIntent);

                NotificationManager mNotificationManager = (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);

                mNotificationManager.notify(notificationNumber, builder.build());
                notificationNumber++;
                prefsEditor.putInt("notNumber", notificationNumber);
                frId++;
                // Same "IdFr" key as MessageServiceFr, so both services advance one shared French
                // sequence.
                prefsEditor.putInt("IdFr", frId);

                prefsEditor.apply();


            }


        }
        if (!TextUtils.isEmpty(enBody) && enBody != null) {

            if (intent.getAction().equals("ar")) {

                SQLiteDatabase db = dbHelper.getWritableDatabase();

                tableName = "English";
                titleColumn = "title";
                bodyColumn = "body";
                urlColumn = "url";

                ContentValues values = new ContentValues();

                values.put(titleColumn, enTitle);
                values.put(bodyColumn, enBody);
                values.put(urlColumn, enUrl);

                db.insert(tableName, null, values);
                db.close();

                Intent notificationIntent = new Intent(getApplicationContext(), InfoTab.class);
                notificationIntent.setAction("net.jalrodex.qiblasalat.MESSAGE_RECEIVED");
                notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                LocalBroadcastManager.getInstance(this).sendBroadcast(notificationIntent);
                PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 9,
                        notificationIntent, PendingIntent.FLAG_IMMUTABLE);

                NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext());

                builder.setSmallIcon(R.drawable.ic_kaba);
                builder.setAutoCancel(true);
                builder.setContentTitle(enTitle);
                builder.setContentText(enBody);
                builder.setContentIntent(contentIntent);

                NotificationManager mNotificationManager = (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);

                mNotificationManager.notify(notificationNumber, builder.build());
                notificationNumber++;
                prefsEditor.putInt("notNumber", notificationNumber);
                enId++;
                // By here notNumber has grown by one for each language stored during this intent.
                prefsEditor.putInt("IdEn", enId);

                prefsEditor.apply();


            }


        }
    }
}
