package unnamed;

import android.content.Context;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Loads the subtitle files of the movie with AppUtils.loadSubtitles and keeps one external track
 * per loaded file, in the order they arrive. The player stand-in shows no subtitles, so nothing
 * reads which one is chosen and the choice is not kept.
 */
public class TrackProviderImpl implements TrackProvider {

    // External tracks are numbered from here, apart from the ids of the player's own tracks.
    private static final int FIRST_EXTERNAL_ID = 1000;

    private final Context context;
    private final List<Track> externalTracks = new ArrayList<>();
    private Subscription loading;

    public TrackProviderImpl(Context context) {
        this.context = context;
    }

    /**
     * Drops the tracks of the previous movie, and any load still running for it.
     */
    @Override
    public void setTracks(List<MediaTrack> tracks) {
        if (loading != null) {
            loading.unsubscribe();
            loading = null;
        }
        externalTracks.clear();
        if (tracks == null)
            return;
        loading = AppUtils.loadSubtitles(context, tracks)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::addTrack, ErrorLogger::log);
    }

    /**
     * The pair holds the loaded file and its languages; the first language names the track.
     */
    private void addTrack(Pair<String, List<String>> subtitle) {
        final List<String> languages = subtitle.second;
        final String language = languages == null || languages.isEmpty() ? null : languages.get(0);
        externalTracks.add(new Track(FIRST_EXTERNAL_ID + externalTracks.size(), language));
    }

    @Override
    public List<Track> getExternalTracks() {
        return externalTracks;
    }

    @Override
    public boolean isExternalTrack(Track track) {
        return externalTracks.contains(track);
    }

    @Override
    public void selectExternalTrack(Track track) {
    }

    @Override
    public void clearExternalTrack() {
    }
}
