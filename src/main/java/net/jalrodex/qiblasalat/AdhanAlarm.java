/*
 * Receives the alarm broadcasts and turns each one into a single high-priority notification.
 * onReceive copies the boolean option extras into fields, replaces the label defaults with
 * localized strings and maps the intent action to a prayer label. showNotification then folds the
 * label and the chosen sound and vibration options into a channel id, creates that channel on
 * Android 8 and later, sets sound and vibration on the builder on older releases, and posts under
 * one fixed id.
 */
package net.jalrodex.qiblasalat;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

public class AdhanAlarm extends BroadcastReceiver {

    SharedPreferences prefs;
    boolean viberEnabled, repeatEnabled, soundEnabled, silentEnabled, adhanEnabled;
    Notification notification;
    /**
     * Defaults only. onReceive overwrites each one from string resources before showNotification
     * reads fajrLabel, so the Fajr comparison there matches the same localized text.
     */
    String prefsName = "MyPrefs", fajrLabel = "Salat al-Fajr " + " \u0635\u0644\u0627\u0629 \u0627\u0644\u0641\u062c\u0631", dhuhrLabel = "Salat adh-Dhouhr  \u0635\u0644\u0627\u0629 \u0627\u0644\u0638\u0647\u0631", asrLabel = "Salat al-Asr  \u0635\u0644\u0627\u0629 \u0627\u0644\u0639\u0635\u0631", maghribLabel = "Salat al-Maghrib  \u0635\u0644\u0627\u0629 \u0627\u0644\u0645\u063a\u0631\u0628", ishaLabel = "Salat al-Ishaa  \u0635\u0644\u0627\u0629 \u0627\u0644\u0639\u0634\u0627\u0621", qiyamLabel = "Qiyam \u0642\u064a\u0627\u0645";

    @Override
    public void onReceive(Context context, Intent intent) {
        prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // Each option is false when its extra is absent.
        viberEnabled = intent.getBooleanExtra("Viber",false);
        soundEnabled = intent.getBooleanExtra("Sound",false);
        repeatEnabled = intent.getBooleanExtra("Repeat",false);
        adhanEnabled = intent.getBooleanExtra("Adhan",false);
        silentEnabled = intent.getBooleanExtra("Silent", false);

        fajrLabel = context.getString(R.string.fajrLabel);
        dhuhrLabel = context.getString(R.string.dhuhrLabel);
        asrLabel = context.getString(R.string.asrLabel);
        maghribLabel = context.getString(R.string.maghribLabel);
        ishaLabel = context.getString(R.string.ishaLabel);
        qiyamLabel = context.getString(R.string.qiyamLabel);

        // A broadcast without an action posts nothing. An unknown action still posts, with an
        // empty label.
        if (intent.getAction() != null) {
            switch (intent.getAction()) {
                case "adhan_fajr":
                    showNotification(context, fajrLabel, adhanEnabled, soundEnabled, viberEnabled, repeatEnabled);
                    break;
                case "adhan_dhuhr":
                    showNotification(context, dhuhrLabel, adhanEnabled, soundEnabled, viberEnabled, repeatEnabled);
                    break;
                case "adhan_asr":
                    showNotification(context, asrLabel, adhanEnabled, soundEnabled, viberEnabled, repeatEnabled);
                    break;
                case "adhan_maghrib":
                    showNotification(context, maghribLabel, adhanEnabled, soundEnabled, viberEnabled, repeatEnabled);
                    break;
                case "adhan_isha":
                    showNotification(context, ishaLabel, adhanEnabled, soundEnabled, viberEnabled, repeatEnabled);
                    break;
                case "adhan_qiyam":
                    showNotification(context, qiyamLabel, adhanEnabled, soundEnabled, viberEnabled, repeatEnabled);
                    break;
                default:
                    showNotification(context, "", adhanEnabled, soundEnabled, viberEnabled, repeatEnabled);
                    break;
            }
        }
    }

    void showNotification(Context context, String prayer,
                                 Boolean Adhan, Boolean Sound, Boolean Viber, Boolean Repeat) {

        int resSound = R.raw.adhan;
        String adhanUri;
        String Type = "", chanViber = "";
        // Sound wins over Adhan: with both true, Type is "Sound", so the default alarm tone plays
        // rather than the bundled recording.
        if (Viber){chanViber = "Viber";}
        if (Sound){Type = "Sound";}
        else if (Adhan){Type = "Adhan"; }
        if (prayer.equals(fajrLabel)) { resSound = R.raw.adhanfajr; }
        adhanUri = "android.resource://" + context.getPackageName() + "/" + resSound;

        if ( ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            Environment.getExternalStorageDirectory().getPath();
            String alarmsDirectory = Environment.DIRECTORY_ALARMS;
        }

        NotificationManager notificationManager;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The two-argument getColor exists from API 23, so older releases fall back to the
        // single-argument form.
        int myColor = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
                context.getResources().getColor(R.color.colorPrimary, null) :
                context.getResources().getColor(R.color.colorPrimary);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The id combines label, Type and chanViber, for example the Fajr label + "Adhan" +
            // "Viber". The app cannot change a channel's sound and vibration once the channel
            // exists, so each combination gets its own channel, and re-creating an existing id
            // keeps that channel's settings.
            NotificationChannel channel =
                    new NotificationChannel(
                            prayer + Type + chanViber,
                            prayer + " " + Type + " " + chanViber,
                            NotificationManager.IMPORTANCE_HIGH);

            channel.enableLights(true);
            channel.setLightColor(Color.GREEN);
            channel.setDescription("Islam.ms Adhan Channel");
            AudioAttributes att = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_ALARM)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build();
            // With neither Sound nor Adhan set, no sound is assigned to the channel here.
            if (Sound){ channel.setSound(android.provider.Settings.System.DEFAULT_ALARM_ALERT_URI , att);}
            else if (Adhan) { channel.setSound(Uri.parse(adhanUri), att); }
            if (Viber){
                channel.enableVibration(true);
                // Values alternate off and on durations in milliseconds, starting with a 100 ms
                // wait.
                channel.setVibrationPattern(new long[]{ 100, 200, 300, 400, 500, 400, 300, 200, 400 }); }
            notificationManager.createNotificationChannel(channel);
        }

        // Create an Intent for the activity you want to start
        Intent resultIntent = new Intent(context, MainActivity.class);
        // Request code 0 and no extras, so every notification shares one PendingIntent that opens
        // MainActivity. FLAG_IMMUTABLE supplies the mutability flag that Android 12 and later
        // require.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_IMMUTABLE);

        // Build notification
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context, prayer + Type + chanViber)
                        .setSmallIcon(R.drawable.ic_kaba)
                        .setAutoCancel(true)
                        .setContentTitle(context.getString(R.string.adhan))
                        .setContentText(prayer)
                        .setContentIntent(resultPendingIntent)
                        .setCategory(NotificationCompat.CATEGORY_ALARM)
                        .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setFullScreenIntent(null, true)
                        .setColor(myColor)
                        .setDefaults(0)
                        .setLights(Color.GREEN, 2000, 3000);


        // Before Android 8 there are no channels, so sound and vibration go on the notification
        // itself, with the same Sound-over-Adhan order.
        if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.O ) {
            if (Sound) { mBuilder.setSound(android.provider.Settings.System.DEFAULT_ALARM_ALERT_URI ); }
            else if (Adhan) { mBuilder.setSound(Uri.parse(adhanUri)); }
            // Starts after 1000 ms, then alternates 1000 ms on and 1000 ms off.
            if (Viber){ mBuilder.setVibrate(new long[]{ 1000, 1000, 1000, 1000, 1000, 1000, 1000 }); }

        }
        notification = mBuilder.build();
        // FLAG_INSISTENT repeats the sound until the notification is cancelled or the shade is
        // opened.
        if (Repeat){ notification.flags |= Notification.FLAG_INSISTENT; }
        // Because the id is fixed at 0, a new prayer notification replaces any that is still
        // showing.
        notificationManager.notify(0 /* ID of notification */, notification);
    }

}
