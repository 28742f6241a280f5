/*
 * One file of a media item, parsed from the portal's JSON and exposed read-only. Use type to tell
 * what kind of file it is.
 */
package unnamed;

import java.util.ArrayList;

/**
 * One file of a movie: a video track (type "video", with its quality), an audio track ("audio")
 * or a subtitle file ("sub"), with the languages it holds.
 */
public class MediaTrack {

    private int id;
    private String type;
    private String url;
    private ArrayList<String> languages;
    /**
     * Given with the quality for video tracks.
     */
    private VideoQuality quality;

    public int getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public ArrayList<String> getLanguages() {
        return languages;
    }

    public VideoQuality getQuality() {
        return quality;
    }
}
