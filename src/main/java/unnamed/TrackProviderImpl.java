/*
 * Keeps two parallel lists, external tracks and their files, filled on the main thread as
 * AppUtils.loadSubtitles emits. setTracks resets both lists and starts a new load.
 * selectExternalTrack finds a track's index and passes the matching file to the VideoPlayerView,
 * which is looked up in the activity on each call.
 */
package unnamed;

import android.app.Activity;
import android.util.Pair;

import com.infomir.ministraphones.R;
import com.infomir.stalkertv.extensions.videoplayer.VideoPlayerView;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Loads the subtitle files of the movie with AppUtils.loadSubtitles and keeps one external track
 * per loaded file, in the order they arrive. A chosen track's file is handed to the activity's player.
 */
public class TrackProviderImpl implements TrackProvider {

    // External tracks are numbered from here, apart from the ids of the player's own tracks.
    private static final int FIRST_EXTERNAL_ID = 1000;

    private final Activity activity;
    private final List<Track> externalTracks = new ArrayList<>();
    // The loaded file of each external track, at the track's index.
    private final List<String> files = new ArrayList<>();
    /**
     * The running load, kept so that the next setTracks can cancel it; otherwise a late file of
     * the previous movie would be added to the new movie's list.
     */
    private Subscription loading;

    public TrackProviderImpl(Activity activity) {
        this.activity = activity;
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
        // Both lists are cleared together so that their indexes stay aligned.
        externalTracks.clear();
        files.clear();
        // A null list leaves no tracks and starts no load.
        if (tracks == null)
            return;
        // observeOn the main thread keeps addTrack's list changes on the thread that reads the
        // lists. A load error is only logged, and any tracks added before it stay.
        loading = AppUtils.loadSubtitles(activity, tracks)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::addTrack, ErrorLogger::log);
    }

    /**
     * The pair holds the loaded file and its languages; the first language names the track.
     */
    private void addTrack(Pair<String, List<String>> subtitle) {
        final List<String> languages = subtitle.second;
        final String language = languages == null || languages.isEmpty() ? null : languages.get(0);
        // Example: the third file to arrive gets id 1002, after 1000 and 1001. Ids follow arrival
        // order, not the order of the input list.
        externalTracks.add(new Track(FIRST_EXTERNAL_ID + externalTracks.size(), language));
        files.add(subtitle.first);
    }

    @Override
    public List<Track> getExternalTracks() {
        // Returns the live list, not a copy, so it grows as files arrive and empties on the next
        // setTracks.
        return externalTracks;
    }

    @Override
    public boolean isExternalTrack(Track track) {
        // Track does not override equals, so only the very Track objects from getExternalTracks
        // count as external.
        return externalTracks.contains(track);
    }

    @Override
    public void selectExternalTrack(Track track) {
        // The track must be one of getExternalTracks' objects; for any other, indexOf gives -1 and
        // files.get throws.
        player().setExternalSubtitle(track, files.get(externalTracks.indexOf(track)));
    }

    @Override
    public void clearExternalTrack() {
        player().setExternalSubtitle(null, null);
    }

    private VideoPlayerView player() {
        // Looked up on each call rather than stored, so the player of the activity's current
        // layout is always used.
        return (VideoPlayerView) activity.findViewById(R.id.videoPlayer);
    }
}
