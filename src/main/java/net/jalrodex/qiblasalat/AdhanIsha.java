/*
 * Posts the Isha adhan notification on each broadcast, with the adhan sound and a tap action that
 * opens MainActivity. It reads the notification id from the "notNumber" counter in "MyPrefs" and
 * saves the counter one higher. The adhan receivers and MessageServiceEn share this counter, so
 * earlier notifications stay visible rather than being replaced.
 */
package net.jalrodex.qiblasalat;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import androidx.core.app.NotificationCompat;

public class AdhanIsha extends BroadcastReceiver {
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    String prefsName = "MyPrefs";
    int notNumber;
    @Override
    public void onReceive(Context context, Intent intent) {

        prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        editor = prefs.edit();
        // A missing key yields 0.
        notNumber = prefs.getInt("notNumber",0);
        Intent i = new Intent(context, MainActivity.class);
        PendingIntent pi = PendingIntent.getActivity(context, 15, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder notification = new NotificationCompat.Builder(context, "channel");
        // adhan sound, referenced by its raw resource id
        notification.setSound(Uri.parse("android.resource://net.jalrodex.qiblasalat/" + R.raw.adhan));
        notification.setSmallIcon(R.drawable.ic_kaba);
        notification.setAutoCancel (true);
        notification.setContentTitle("Adhan أذان");
        notification.setContentText("Salat al-Ishaa  صلاة العشاء");
        notification.setContentIntent(pi);
        NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A different id posts a new notification, while notify with the same id replaces the one
        // already shown.
        nm.notify(notNumber, notification.build());

        // The next notification through this counter gets id notNumber + 1.
        notNumber = notNumber+1;
        editor.putInt("notNumber",notNumber);
        editor.apply();
    }


}
