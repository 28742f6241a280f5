/*
 * Contract between the subtitle page and whatever loads external subtitles: setTracks starts over
 * for a movie, after which the page reads the external tracks and selects or clears one of them.
 */
package unnamed;

import java.util.List;

/**
 * Subtitle files of the movie to play, kept apart from the tracks the player finds in the media.
 * The subtitle page lists them after the player's own and says which one is chosen.
 */
public interface TrackProvider {

    /**
     * The files of the movie about to play; its subtitle files become the external tracks.
     */
    void setTracks(List<MediaTrack> tracks);

    List<Track> getExternalTracks();

    boolean isExternalTrack(Track track);

    void selectExternalTrack(Track track);

    void clearExternalTrack();
}
