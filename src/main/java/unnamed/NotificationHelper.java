/*
 * A static helper that posts a notification under a fresh id and returns that id. Ids come from a
 * process-wide AtomicInteger starting at 1, so concurrent posts never share one, and the numbering
 * starts over when the process starts again. A channel passed in is registered before the post
 * that needs it.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import java.util.concurrent.atomic.AtomicInteger;

public final class NotificationHelper {

    /**
     * getAndIncrement gives each caller a distinct id without locking.
     */
    private static final AtomicInteger nextId = new AtomicInteger(1);

    private NotificationHelper() {
    }

    /**
     * Posts the notification under a new id and returns that id (for cancelling it later). The
     * channel, when given (the caller makes one from Android 8), is created first.
     */
    public static int postNotification(Context context, Notification notification, NotificationChannel channel) {
        int id = nextId.getAndIncrement();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Left out when null, so older Android versions never call the channel API.
        if (channel != null) {
            manager.createNotificationChannel(channel);
        }
        manager.notify(id, notification);
        return id;
    }
}
