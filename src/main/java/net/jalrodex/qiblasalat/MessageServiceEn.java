/*
 * Fetches at most one numbered English message per day. Each message is downloaded as JSON, stored
 * in the "English" table, shown as a notification and announced to InfoTab by local broadcast.
 * onHandleIntent reads the next message number, the notification counter and the next due date
 * from "MyPrefs", and fetchMessage performs the download and parsing. Only a message that is
 * stored and notified moves the due date to tomorrow and raises the message number, so an empty or
 * failed fetch is retried by the next intent.
 */
package net.jalrodex.qiblasalat;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.text.TextUtils;

import database.DatabaseHelper;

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

public class MessageServiceEn extends IntentService {
    String prefsName = "MyPrefs";

    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;

    List<String> messages;

    String title;
    String body;
    String url;
    String lastDate;

    int messageIdEn;
    int idEn;
    int notNumber;

    String appLang;
    String langPref;
    Boolean arEnabled;
    Boolean enEnabled;
    Boolean frEnabled;
    Boolean isFrench;

    String archiveUrl;


    String tableName = "English";
    String titleColumn = "title";
    String bodyColumn = "body";
    String urlColumn = "url";

    /**
     * IntentService runs onHandleIntent on one worker thread, one queued intent at a time, so the
     * network call here is off the main thread.
     */
    public MessageServiceEn() {
        super("MessageServiceEn");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        prefs = getSharedPreferences(prefsName, MODE_PRIVATE);
        prefsEditor = prefs.edit();

        // Number of the next message to fetch, starting at 1.
        idEn  = prefs.getInt("IdEn",1);
        messageIdEn = prefs.getInt("Id_En",1);
        notNumber = prefs.getInt("notNumber",0);

        appLang = getString(R.string.lang_app);
        langPref = prefs.getString("lang", appLang);
        if (appLang.equals("fr")){isFrench = true;} else {isFrench = false;}

        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
        String currentDate = simpleDateFormat.format(calendar.getTime());

        arEnabled = prefs.getBoolean("MessageAr",true);
        enEnabled = prefs.getBoolean("MessageEn",true);
        frEnabled = prefs.getBoolean("MessageFr",isFrench);

        // With no stored date the default is today, so the first run is due.
        lastDate = prefs.getString("currentDateEn", currentDate);
        DatabaseHelper dbhelper = new DatabaseHelper(this);

        // a message is due once the stored date (the day after the last message) is reached
        boolean due;
        try {
            // Due when today is on or after the stored date. Once the date has been set to
            // tomorrow, this check fails until the day changes.
            due = !simpleDateFormat.parse(currentDate).before(simpleDateFormat.parse(lastDate));
        } catch (ParseException e) {
            // If either string fails to parse, the check falls back to comparing the two strings
            // as text.
            due = currentDate.compareTo(lastDate) >= 0;
        }

        if (due) {
                    if (enEnabled) {

                        try {

                            // fetchMessage returns three entries, but any of them may be null when
                            // the download or a JSON key fails.
                            messages = fetchMessage("en", idEn);
                            title = messages.get(0);
                            body = messages.get(1);
                            url = messages.get(2);

                        } catch (Exception e) {

                            e.printStackTrace();
                        }
                    }

                    // TextUtils.isEmpty is true for null and for "", so a missing or empty body
                    // stores and notifies nothing and leaves every counter unchanged.
                    if (!TextUtils.isEmpty(body)) {
                        if (body == null) {} else {
                            // Only an intent whose action is "en" stores and notifies the message.
                            if (intent.getAction().equals("en")) {
                                SQLiteDatabase db = dbhelper.getWritableDatabase();
                                try {
                                    ContentValues contentValues = new ContentValues();
                                    contentValues.put(titleColumn, title);
                                    contentValues.put(bodyColumn, body);
                                    contentValues.put(urlColumn, url);
                                    db.insert(tableName, null, contentValues);
                                } finally {
                                    // The database is closed whether or not the insert succeeds.
                                    db.close();
                                }

                                // The same intent is sent as a local broadcast to in-process
                                // receivers and also wrapped as the notification's tap action.
                                Intent intent1 = new Intent(getApplicationContext(), InfoTab.class);
                                intent1.setAction("net.jalrodex.qiblasalat.MESSAGE_RECEIVED_EN");
                                LocalBroadcastManager.getInstance(this).sendBroadcast(intent1);
                                PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 11, intent1, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                                NotificationCompat.Builder notification = new NotificationCompat.Builder(getApplicationContext(), "channel");
                                notification.setSmallIcon(R.drawable.ic_kaba);
                                notification.setAutoCancel(true);
                                notification.setContentTitle(title);
                                notification.setContentText(body);
                                notification.setStyle(new NotificationCompat.BigTextStyle().bigText(body));
                                notification.setContentIntent(pendingIntent);
                                NotificationManager nm = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                                // The id comes from the "notNumber" counter that the adhan
                                // receivers also use, so this notification does not replace
                                // theirs.
                                nm.notify(notNumber, notification.build());

                                // calendar still holds the current time, so adding one day gives
                                // tomorrow in the dd/MM/yyyy format the due check parses.
                                calendar.add(Calendar.DATE, 1);
                                String tomorrowDate = simpleDateFormat.format(calendar.getTime());
                                notNumber = notNumber + 1;
                                prefsEditor.putInt("notNumber", notNumber);
                                prefsEditor.putString("currentDateEn", tomorrowDate);
                                // The next run asks for the following file, for example id 3
                                // becomes 4.
                                idEn = idEn + 1;
                                prefsEditor.putInt("IdEn", idEn);
                                prefsEditor.apply();
                            }
                        }
                    }


        }

    }


    public List<String> fetchMessage(String lng, int id) {
        List<String> m = new ArrayList<>();
        // For lng "en" and id 3, this appends "message-en-3.json" to the base taken from the
        // "archiveUrl" preference.
        archiveUrl = prefs.getString("archiveUrl", "https://archive.example/download/ExampleMessages/") + "message-"+lng+"-"+id+".json";
        StringBuilder builder = null;
        String title = null;
        String message = null;
        String url = null;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(archiveUrl).openConnection();
            InputStream stream = new BufferedInputStream(connection.getInputStream());
            builder = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
            String inputString;
            // Lines are joined without line breaks, which JSON parsing does not need outside
            // string values.
            while ((inputString = reader.readLine()) != null) {
                builder.append(inputString);
            }
            JSONObject obj = new JSONObject(builder.toString());

            // getString throws when a key is missing, which leaves that field and every later
            // field null; the catch below swallows the error.
            title = obj.getString("Title");
            message = obj.getString("Message");
            url = obj.getString("Url");

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Disconnects even when reading or parsing failed.
            if (connection != null){
                connection.disconnect();
            }
        }

        // The list always has three entries in the order title, message and url, so the caller's
        // get(0) to get(2) never go out of range.
        m.add(title);
        m.add(message);
        m.add(url);
        return m;
    }


}
