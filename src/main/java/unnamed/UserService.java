/*
 * Keeps one service per application context and, on each refresh of a user, subscribes to that
 * user's events. The success handler posts a notification for every message whose id is above the
 * highest one already posted for that user, then records the new highest id. Ids are kept in a map
 * keyed by the user's hashCode and guarded by a lock on that map, so callbacks that arrive
 * together do not interleave their reads and writes.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import com.infomir.stalkertv.users.User;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The periodic refresh of a logged-in user (LicenceBaseActivity, every two minutes): reads the
 * portal's messages and posts each one not posted before as a notification. When the portal does
 * not answer, CONNECTION_PROBLEM_ACTION is sent.
 */
public class UserService {

    private static UserService instance;

    private final Context context;
    // The highest message id posted, per user hash.
    private final Map<Integer, Integer> lastMessageIds = new HashMap<>();

    private UserService(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized UserService getInstance(Context context) {
        // A new instance replaces the old one when the application context differs, and that also
        // drops the map of ids already posted.
        if (instance == null || instance.context != context.getApplicationContext())
            instance = new UserService(context);
        return instance;
    }

    public void refresh(User user) {
        final int userHash = user.hashCode();
        user.getEvents().subscribe(messages -> {
            synchronized (lastMessageIds) {
                // With no entry the floor is Integer.MIN_VALUE, so the first refresh posts every
                // message; e.g. last 5 and ids 4, 6, 9 post 6 and 9 and store 9.
                int last = lastMessageIds.getOrDefault(userHash, Integer.MIN_VALUE);
                int newest = last;
                for (Map.Entry<Integer, String> message : messages.entrySet()) {
                    if (message.getKey() <= last) continue;
                    AppUtils.showMessageNotification(context, message.getValue());
                    newest = Math.max(newest, message.getKey());
                }
                lastMessageIds.put(userHash, newest);
            }
        }, error -> {
            // Only IOException counts as a connection problem; every other error goes to the
            // logger and sends no broadcast.
            if (error instanceof IOException)
                context.sendBroadcast(new Intent(LicenceBaseActivity.CONNECTION_PROBLEM_ACTION));
            else
                ErrorLogger.log(error);
        });
    }
}
