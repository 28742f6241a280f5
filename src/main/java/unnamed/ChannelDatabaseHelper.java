/*
 * An SQLiteOpenHelper for channels.db at schema version 1. onCreate builds both tables, and any
 * version change drops them and builds them again.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the channel store. ChannelDatabase reads rows by position from SELECT *, so the column
 * order here is fixed: notifications (_id, id, channelID, title, message, time, userID) and
 * cache (_id, userID, channels, last_channel).
 */
public class ChannelDatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "channels.db";
    /**
     * Raising this number runs onUpgrade, which deletes every stored notification and cached
     * channel list.
     */
    private static final int DATABASE_VERSION = 1;

    public ChannelDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // There is no unique constraint on id or userID; duplicates are kept out only by callers'
        // checks, such as the queryNotification lookup in EpgPresenter.
        db.execSQL("CREATE TABLE notifications (_id INTEGER PRIMARY KEY AUTOINCREMENT, id INTEGER, channelID INTEGER, "
                + "title TEXT, message TEXT, time INTEGER, userID INTEGER)");
        // A row made by saveChannels has no last channel yet, read back as -1.
        db.execSQL("CREATE TABLE cache (_id INTEGER PRIMARY KEY AUTOINCREMENT, userID INTEGER, channels TEXT, "
                + "last_channel INTEGER DEFAULT -1)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // No data is migrated; an upgrade always starts from empty tables.
        db.execSQL("DROP TABLE IF EXISTS notifications");
        db.execSQL("DROP TABLE IF EXISTS cache");
        onCreate(db);
    }
}
