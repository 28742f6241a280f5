/*
 * Holds one guide programme as plain fields filled from JSON; start and end stay epoch-millisecond
 * longs and become Joda DateTime values only when read.
 */
package unnamed;

import org.joda.time.DateTime;

/**
 * One programme of a channel's guide. Start and end are epoch milliseconds in the JSON.
 */
public class Programme {

    private int id;
    private int channelId;
    private String name;
    private long start;
    private long end;

    public int getId() {
        return id;
    }

    public int getChannelId() {
        return channelId;
    }

    public String getName() {
        return name;
    }

    /**
     * Each call builds a new DateTime in the default time zone, so callers never share or change
     * the stored value.
     */
    public DateTime getStart() {
        return new DateTime(start);
    }

    public DateTime getEnd() {
        return new DateTime(end);
    }
}
