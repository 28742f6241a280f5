/*
 * A plain mutable record of one programme reminder. EpgPresenter fills it through the setters,
 * ChannelDatabase stores it, and ReminderReceiver uses it for scheduling. Every field is zero or
 * null until it is set.
 */
package unnamed;

import org.joda.time.DateTime;

/**
 * A reminder of a programme, kept per user in ChannelDatabase. The id is the programme's.
 */
public class ChannelNotification {

    private int id;
    /**
     * The programme's channel id, copied from the programme rather than from the channel being
     * viewed.
     */
    private int channelId;
    /**
     * Holds the channel name, while message holds the programme name, as EpgPresenter fills them;
     * title may be null if no channel had been chosen.
     */
    private String title;
    private String message;
    private DateTime time;
    /**
     * Set to user.hashCode(), the same key the presenters pass to ChannelDatabase queries.
     */
    private int userId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getChannelId() {
        return channelId;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public DateTime getTime() {
        return time;
    }

    public void setTime(DateTime time) {
        this.time = time;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
