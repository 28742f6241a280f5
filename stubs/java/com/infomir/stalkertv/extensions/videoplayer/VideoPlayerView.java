// Stand-in for the app's video renderer (the player view that decodes and draws live streams and
// movies), which cannot be had here. It decodes nothing: it shows the address it plays as its text
// and keeps the state its callers read and set - aspect ratio (0 auto, 1 16:9, 2 4:3) and video fit
// (0 height, 1 width) as BehaviorSubjects, the audio and subtitle tracks handed to it with the
// media and the current ones, the subtitle file opened beside them, and the closing of its settings menu. Its rotation locks are never
// set, so they read as off.
package com.infomir.stalkertv.extensions.videoplayer;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.ArrayList;

import rx.subjects.BehaviorSubject;
import unnamed.Track;

public class VideoPlayerView extends AppCompatTextView {

    private final BehaviorSubject<Integer> aspectRatio = BehaviorSubject.create(0);
    private final BehaviorSubject<Integer> videoFit = BehaviorSubject.create(0);
    private final OrientationManager orientationManager = new OrientationManager();

    private String url;
    private ArrayList<Track> audioTracks = new ArrayList<>();
    private ArrayList<Track> subtitleTracks = new ArrayList<>();
    private Track currentAudioTrack;
    private Track currentSubtitleTrack;
    private Track externalSubtitleTrack;
    private String externalSubtitleFile;
    private MenuListener menuListener;

    public VideoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Plays the address with the tracks of its media (null for none). The first audio track becomes
     * current; subtitles start off, a subtitle file included.
     */
    public void play(String url, ArrayList<Track> audioTracks, ArrayList<Track> subtitleTracks) {
        this.url = url;
        this.audioTracks = audioTracks == null ? new ArrayList<>() : audioTracks;
        this.subtitleTracks = subtitleTracks == null ? new ArrayList<>() : subtitleTracks;
        currentAudioTrack = this.audioTracks.isEmpty() ? null : this.audioTracks.get(0);
        currentSubtitleTrack = null;
        setExternalSubtitle(null, null);
        setText(url);
    }

    public void stop() {
        url = null;
        audioTracks = new ArrayList<>();
        subtitleTracks = new ArrayList<>();
        currentAudioTrack = null;
        currentSubtitleTrack = null;
        setExternalSubtitle(null, null);
        setText("");
    }

    /**
     * The address playing, null when stopped.
     */
    public String getUrl() {
        return url;
    }

    public BehaviorSubject<Integer> getAspectRatio() {
        return aspectRatio;
    }

    public void setAspectRatio(int ratio) {
        aspectRatio.onNext(ratio);
    }

    public BehaviorSubject<Integer> getVideoFit() {
        return videoFit;
    }

    public void setVideoFit(int fit) {
        videoFit.onNext(fit);
    }

    public ArrayList<Track> getAudioTracks() {
        return audioTracks;
    }

    public ArrayList<Track> getSubtitleTracks() {
        return subtitleTracks;
    }

    public Track getCurrentAudioTrack() {
        return currentAudioTrack;
    }

    /**
     * The track of the opened subtitle file, else the media's own; null while subtitles are off.
     */
    public Track getCurrentSubtitleTrack() {
        return externalSubtitleTrack != null ? externalSubtitleTrack : currentSubtitleTrack;
    }

    /**
     * Opens a subtitle file as the given track, beside the media's own tracks; null closes it.
     */
    public void setExternalSubtitle(Track track, String file) {
        externalSubtitleTrack = track;
        externalSubtitleFile = file;
    }

    public String getExternalSubtitleFile() {
        return externalSubtitleFile;
    }

    /**
     * Throws for an id the media has no audio track for.
     */
    public void setAudioTrack(int id) {
        currentAudioTrack = find(audioTracks, id);
    }

    /**
     * -1 turns subtitles off; any other id the media has no subtitle track for throws.
     */
    public void setSubtitleTrack(int id) {
        currentSubtitleTrack = id == -1 ? null : find(subtitleTracks, id);
    }

    private static Track find(ArrayList<Track> tracks, int id) {
        for (Track track : tracks) {
            if (track.getId() == id) {
                return track;
            }
        }
        throw new IllegalArgumentException("No track " + id);
    }

    public OrientationManager getOrientationManager() {
        return orientationManager;
    }

    /**
     * The player's own rotation lock (its lock button in the real renderer).
     */
    public boolean isRotationLocked() {
        return false;
    }

    public void setMenuListener(MenuListener menuListener) {
        this.menuListener = menuListener;
    }

    /**
     * Focus left a settings page of this player: its settings menu closes.
     */
    public void onMenuFocusLost() {
        if (menuListener != null) {
            menuListener.onMenuClosed();
        }
    }

    /**
     * Told when the player's settings menu closes.
     */
    public interface MenuListener {
        void onMenuClosed();
    }

    /**
     * The screen orientation lock the user sets in the real player.
     */
    public static class OrientationManager {

        public boolean isLocked() {
            return false;
        }
    }
}
