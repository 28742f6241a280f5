/*
 * A single SQLite-backed store keeps each user's channel notifications and a per-user cache row
 * holding a channel list and the last channel. Notification changes re-run queryNotifications,
 * which pushes the current list into a BehaviorSubject so subscribers always see the latest
 * result. Channel lists are stored as Gson JSON under a key derived from User.hashCode(). Most
 * methods run on the caller's thread. Only saveLastChannel is queued on a single background
 * thread.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.infomir.stalkertv.server.models.ChannelDeserializer;
import com.infomir.stalkertv.server.models.ChannelSerializer;
import com.infomir.stalkertv.users.User;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.joda.time.DateTime;

import rx.subjects.BehaviorSubject;

public class ChannelDatabase {
    /**
     * volatile is required for the double-checked locking in getInstance to publish a fully built
     * object.
     */
    private static volatile ChannelDatabase instance;

    private SQLiteDatabase dbh;

    private ExecutorService service;

    private ChannelDatabase(Context context) {
        ChannelDatabaseHelper helper = new ChannelDatabaseHelper(context);
        dbh = helper.getWritableDatabase();
        service = Executors.newSingleThreadExecutor();
    }

    /**
     * Only the first call's context is used to open the database. Later calls ignore their
     * argument.
     */
    public static ChannelDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (ChannelDatabase.class) {
                if (instance == null)
                    instance = new ChannelDatabase(context);
            }
        }
        return instance;
    }

    public void insertNotification(ChannelNotification notification) {
        if (dbh == null) return;
        ContentValues values = new ContentValues();
        values.put("id", notification.getId());
        values.put("channelID", notification.getChannelId());
        values.put("title", notification.getTitle());
        values.put("message", notification.getMessage());
        // Stored as epoch milliseconds, and read back with new DateTime(long).
        values.put("time", notification.getTime().getMillis());
        values.put("userID", notification.getUserId());
        dbh.insert("notifications", null, values);
        // Re-query so subscribers of the subject see the inserted row.
        queryNotifications(notification.getUserId());
    }

    /**
     * One subject shared across all users. Its value is the list from the most recent
     * queryNotifications call, whichever user that was for.
     */
    private BehaviorSubject<ArrayList<ChannelNotification>> notificationsSubject = BehaviorSubject.create();

    /**
     * Emits and returns the subject. The value is null, not an empty list, when the user has no
     * rows.
     */
    public BehaviorSubject<ArrayList<ChannelNotification>> queryNotifications(int userId) {
        ArrayList<ChannelNotification> list = null;
        if (dbh != null) {
            Cursor c = dbh.rawQuery("SELECT * FROM notifications WHERE userID=" + userId, null);
            if (c.moveToFirst()) {
                list = new ArrayList<>();
                while (!c.isAfterLast()) {
                    ChannelNotification notification = new ChannelNotification();
                    // Columns are read by position 1 to 6, so the table's column order must match
                    // id, channelID, title, message, time, userID from position 1.
                    notification.setId(c.getInt(1));
                    notification.setChannelId(c.getInt(2));
                    notification.setTitle(c.getString(3));
                    notification.setMessage(c.getString(4));
                    notification.setTime(new DateTime(c.getLong(5)));
                    notification.setUserId(c.getInt(6));
                    list.add(notification);
                    c.moveToNext();
                }
            }
            c.close();
        }
        notificationsSubject.onNext(list);
        return notificationsSubject;
    }

    /**
     * Returns null when there is no database or no matching row.
     */
    public ChannelNotification queryNotification(int userID, int id) {
        if (dbh == null) return null;
        ChannelNotification notification = null;
        Cursor c = dbh.rawQuery("SELECT * FROM notifications WHERE id = " + id + " AND userID=" + userID, null);
        if (c.moveToFirst()) {
            notification = new ChannelNotification();
            notification.setId(c.getInt(1));
            notification.setChannelId(c.getInt(2));
            notification.setTitle(c.getString(3));
            notification.setMessage(c.getString(4));
            notification.setTime(new DateTime(c.getLong(5)));
            notification.setUserId(c.getInt(6));
        }
        c.close();
        return notification;
    }

    public void deleteNotification(int userID, int id) {
        // -1 is treated as "no user", and nothing is deleted.
        if (userID == -1) return;
        if (dbh != null) {
            dbh.delete("notifications", "id=" + id + " AND userID=" + userID, null);
            queryNotifications(userID);
        }
    }

    /**
     * Deletes every notification whose time is at or before now. Each delete re-queries, then one
     * final query runs. For example, 3 expired rows cause 5 emissions: the first query, 3 deletes
     * and the final query.
     */
    public void removeExpiredNotifications(int userID) {
        ArrayList<ChannelNotification> notifications = queryNotifications(userID).getValue();
        if (AppUtils.isNullOrEmpty(notifications)) return;

        ArrayList<Integer> removeNotifications = new ArrayList<>();
        DateTime now = new DateTime();

        for (ChannelNotification notification : notifications) {
            if (notification.getTime().isBefore(now) || notification.getTime().isEqual(now)) {
                removeNotifications.add(notification.getId());
            }
        }

        for (Integer i : removeNotifications) {
            deleteNotification(userID, i.intValue());
        }

        queryNotifications(userID);
    }

    /**
     * An existing row's channels are blanked first. An empty list or a serialization failure then
     * leaves no stale list behind, while last_channel is kept.
     */
    public void saveChannels(User user, ArrayList<Channel> channels) {
        if (user == null) return;

        if (dbh == null) return;

        // The cache key is user.hashCode(), so two users with equal hash codes share one row.
        Cursor c = dbh.rawQuery("SELECT * FROM cache WHERE userID=" + user.hashCode(), null);
        int count = c.getCount();
        boolean hasCache = false;
        if (count > 0) {
            hasCache = true;
        }
        c.close();

        if (hasCache) {
            ContentValues values = new ContentValues();
            values.put("channels", "");
            dbh.update("cache", values, "userID=" + user.hashCode(), null);
        }

        // The return happens after the blanking above, so an empty list clears the cache instead
        // of leaving it unchanged.
        if (channels == null || channels.size() == 0) {
            return;
        }

        try {
            String json = new GsonBuilder()
                    .registerTypeAdapter(Channel.class, new ChannelSerializer())
                    .create()
                    .toJson(channels, ArrayList.class);

            // A new row is inserted only when none existed. Otherwise only the channels column is
            // rewritten.
            if (!hasCache) {
                ContentValues values = new ContentValues();
                values.put("userID", user.hashCode());
                values.put("channels", json);
                dbh.insert("cache", null, values);
            } else {
                ContentValues values = new ContentValues();
                values.put("channels", json);
                dbh.update("cache", values, "userID=" + user.hashCode(), null);
            }
        } catch (Throwable e) {
        }
    }

    public void deleteChannelsForUser(int userId) {
        if (dbh == null) return;

        dbh.delete("cache", "userID=" + userId, null);
    }

    /**
     * Column 2 holds the channels JSON. A parse error leaves the result null, the same as a
     * missing row.
     */
    public ArrayList<Channel> loadChannels(User user) {
        if (user == null || dbh == null) return null;

        ArrayList<Channel> channels = null;

        Cursor c = dbh.rawQuery("SELECT * FROM cache WHERE userID = " + user.hashCode(), null);
        if (c.moveToFirst()) {
            try {
                Type type = new TypeToken<ArrayList<Channel>>() {
                }.getType();
                channels = new GsonBuilder()
                        .registerTypeAdapter(Channel.class, new ChannelDeserializer())
                        .create()
                        .fromJson(c.getString(2), type);
            } catch (Throwable e) {
            }
        }
        c.close();

        return channels;
    }

    /**
     * Returns -1 when there is no user, no database or no cache row for the user.
     */
    public int loadLastChannel(User user) {
        if (user == null || dbh == null) return -1;
        int lastChannel = -1;
        Cursor c = dbh.rawQuery("SELECT last_channel FROM cache WHERE userID = " + user.hashCode(), null);
        if (c.moveToFirst()) {
            lastChannel = c.getInt(0);
        }
        c.close();
        return lastChannel;
    }

    /**
     * Runs storeLastChannel on the single-thread executor, so calls to this method are applied in
     * submission order, off the caller's thread.
     */
    public void saveLastChannel(User user, int channelId) {
        service.submit(() -> storeLastChannel(user, channelId));
    }

    /**
     * Updates last_channel on an existing row, or creates a row with blank channels so
     * loadLastChannel can find it.
     */
    private void storeLastChannel(User user, int channelId) {
        if (user == null || dbh == null) return;

        Cursor c = dbh.rawQuery("SELECT * FROM cache WHERE userID=" + user.hashCode(), null);
        int count = c.getCount();
        boolean hasCache = false;
        if (count > 0) {
            hasCache = true;
        }
        c.close();

        if (hasCache) {
            ContentValues values = new ContentValues();
            values.put("last_channel", channelId);
            dbh.update("cache", values, "userID=" + user.hashCode(), null);
        } else {
            ContentValues values = new ContentValues();
            values.put("userID", user.hashCode());
            values.put("channels", "");
            values.put("last_channel", channelId);
            dbh.insert("cache", null, values);
        }
    }

    @Override
    protected void finalize() throws Throwable {
        if (dbh != null)
            dbh.close();
        instance = null;
        super.finalize();
    }
}
