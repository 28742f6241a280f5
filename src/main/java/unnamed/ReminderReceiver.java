/*
 * Schedules one alarm per upcoming reminder and, when an alarm fires, posts a notification built
 * from the title and message extras the alarm's intent carries. schedule is the entry point. Each
 * alarm's broadcast comes back to onReceive of this same receiver, which builds the notification
 * and hands it, with its channel, to NotificationHelper.
 */
package unnamed;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.infomir.ministraphones.R;
import com.infomir.stalkertv.TvActivity;

import java.util.List;

/**
 * Delivers the programme reminders of ChannelDatabase: each has an alarm at its start time, which
 * outlives the TV screen, and then a notification titled with the channel's name and showing the
 * programme's name; a tap on it opens the TV screen.
 */
public class ReminderReceiver extends BroadcastReceiver {

    private static final String CHANNEL_ID = "ministra_notify_message_channel";
    /**
     * FLAG_UPDATE_CURRENT lets a later schedule call replace the extras of a pending intent with
     * the same request code. FLAG_IMMUTABLE keeps the intent from being filled in or altered by
     * whoever sends the pending intent.
     */
    private static final int FLAGS = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;

    /**
     * Sets the alarm of each reminder still to come (null for none); a reminder's alarm set before
     * is replaced.
     */
    public static void schedule(Context context, List<ChannelNotification> reminders) {
        if (reminders == null)
            return;
        final AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        for (ChannelNotification reminder : reminders) {
            // Reminders whose time is now or already past are skipped, so no alarm fires at once
            // for a programme that has already started.
            if (!reminder.getTime().isAfterNow())
                continue;
            final Intent intent = new Intent(context, ReminderReceiver.class)
                    .putExtra("title", reminder.getTitle())
                    .putExtra("message", reminder.getMessage());
            // The reminder's id is the request code, so scheduling the same reminder again
            // overwrites its alarm instead of adding a second one, and two reminders with the same
            // id replace each other. RTC_WAKEUP uses wall-clock time and wakes the device; on
            // newer Android versions set may deliver the alarm somewhat late.
            alarms.set(AlarmManager.RTC_WAKEUP, reminder.getTime().getMillis(),
                    PendingIntent.getBroadcast(context, reminder.getId(), intent, FLAGS));
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Request code 0 is shared by every reminder, so all the notifications open the same
        // TvActivity intent.
        final PendingIntent open = PendingIntent.getActivity(context, 0, new Intent(context, TvActivity.class), FLAGS);
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setContentTitle(intent.getStringExtra("title"))
                .setContentText(intent.getStringExtra("message"))
                .setContentIntent(open)
                .setAutoCancel(true)
                .setColor(ContextCompat.getColor(context, R.color.notificationColor))
                .setSmallIcon(R.drawable.ic_stat_launcher);
        NotificationChannel channel = null;
        // Notification channels exist only from Android O; on older versions null is passed, and
        // the builder's channel id is ignored there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            channel = new NotificationChannel(CHANNEL_ID, context.getString(R.string.tv_notifications), NotificationManager.IMPORTANCE_DEFAULT);
        NotificationHelper.postNotification(context, builder.build(), channel);
    }
}
