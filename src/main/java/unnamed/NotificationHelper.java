package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import java.util.concurrent.atomic.AtomicInteger;

public final class NotificationHelper {

    private static final AtomicInteger nextId = new AtomicInteger(1);

    private NotificationHelper() {
    }

    /**
     * Posts the notification under a new id and returns that id (for cancelling it later). The
     * channel, when given, is created first (from Android 8).
     */
    public static int postNotification(Context context, Notification notification, NotificationChannel channel) {
        int id = nextId.getAndIncrement();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return id;
        }
        if (channel != null && Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(channel);
        }
        manager.notify(id, notification);
        return id;
    }
}
