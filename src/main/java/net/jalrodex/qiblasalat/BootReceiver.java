/*
 * Fans one broadcast out three ways: work queued on AlarmService, a broadcast to the widget
 * provider, and the next midnight alarm. Because that alarm targets this receiver again, each run
 * keeps the daily chain going.
 */
package net.jalrodex.qiblasalat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import xml.QiblaWidget;

/**
 * Receives BOOT_COMPLETED and the midnight alarm ("alarm_service_islam_ms") set by MainActivity.
 * Re-enqueues AlarmService, asks QiblaWidget to refresh and arms the next midnight alarm.
 */
public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent alarmIntent = new Intent(context, AlarmService.class);
        alarmIntent.setAction("alarm_service_islam_ms");
        AlarmService.enqueue(context, alarmIntent);

        Intent widgetIntent = new Intent(context, QiblaWidget.class);
        widgetIntent.setAction("alarm_service_islam_ms");
        // The intent names QiblaWidget as its component, so it reaches that provider's onReceive,
        // which acts on this same action.
        context.getApplicationContext().sendBroadcast(widgetIntent);

        MainActivity.scheduleDailyAlarm(context);
    }
}
