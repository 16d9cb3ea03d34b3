/*
 * Turns both the framework's widget update and the app's own broadcast into one piece of work. The
 * saved coordinates and place name are read from the shared preferences, packed into an intent and
 * passed to PrayerTimes.enqueueWork. The provider itself keeps no state and computes nothing.
 */
package xml;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import net.jalrodex.qiblasalat.PrayerTimes;
import net.jalrodex.qiblasalat.R;

/**
 * Home-screen widget. On every update, and on the "alarm_service_islam_ms" broadcast, it hands the
 * saved position to PrayerTimes, which computes the times and fills every widget.
 */
public class QiblaWidget extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        requestUpdate(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The super call keeps AppWidgetProvider's dispatch, so the system update broadcast still
        // reaches onUpdate. The custom action is matched only afterwards, which means a widget
        // update is never handled twice.
        super.onReceive(context, intent);
        if ("alarm_service_islam_ms".equals(intent.getAction())) {
            requestUpdate(context);
        }
    }

    private void requestUpdate(Context context) {
        // Same keys as MainActivity stores; "1000" fails PrayerTimes' range check, so nothing is
        // computed until a position is saved.
        SharedPreferences prefs = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        Intent service = new Intent(context, PrayerTimes.class);
        service.setAction("location_position");
        // The coordinates are stored as strings, so they are parsed before being sent as double
        // extras.
        service.putExtra("latitude", Double.parseDouble(prefs.getString("latT", "1000")));
        service.putExtra("longitude", Double.parseDouble(prefs.getString("lngT", "1000")));
        // When no place name has been saved, the search-invitation string is sent as the name.
        service.putExtra("uplace", prefs.getString("uplace", context.getString(R.string.search_place_locate)));
        // The work carries the "location_position" action, which PrayerTimes receives with these
        // three extras.
        PrayerTimes.enqueueWork(context, service);
    }
}
