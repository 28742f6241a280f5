/*
 * Keeps two int fields in memory only; nothing is persisted here, so the choices last only as long
 * as this object.
 */
package unnamed;

/**
 * The user's last chosen audio and subtitle tracks; -1 means none chosen (for subtitles: off).
 */
public class TrackPreferences {

    private int audioTrack = -1;
    private int subtitleTrack = -1;

    public void saveAudioTrack(int trackId) {
        audioTrack = trackId;
    }

    public void saveSubtitleTrack(int trackId) {
        subtitleTrack = trackId;
    }

    public int getAudioTrack() {
        return audioTrack;
    }

    public int getSubtitleTrack() {
        return subtitleTrack;
    }
}
