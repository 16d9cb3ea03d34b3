/*
 * Builds the shared notification channel and registers it with the system notification service.
 * There is no state. On API 26 and later, notifications posted to a channel that was never created
 * are not shown, so this must run before anything posts on it.
 */
package startup;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

/**
 * Start-up work run from MainActivity.onCreate: creates the notification channel "channel" that
 * the adhan receivers and the message services post to.
 */
public class StartupHelper {

    /**
     * Only getSystemService is used on the context, so an application context works as well as an
     * activity.
     */
    public static void initialize(Context context) {
        // Notification channels exist only from API 26. Creating an existing channel again
        // changes nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Default importance: the notifications make a sound but do not pop up.
            NotificationChannel channel = new NotificationChannel("channel", "Adhan and messages",
                    NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // A null manager skips the registration instead of throwing.
            if (notificationManager != null)
                notificationManager.createNotificationChannel(channel);
        }
    }
}
