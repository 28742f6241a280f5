/*
 * A started and bound service that holds one MediaPlayer at a time. play creates a fresh player
 * for the current station and prepares it asynchronously, and the player starts once prepared;
 * stop and errors release it. A subscription made in onCreate and dropped in onDestroy passes
 * broadcast intents to onPlaybackEvent. That method plays or stops and then sets the current
 * station again.
 */
package com.infomir.stalkertv.services;

import android.app.Service;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;

import com.infomir.stalkertv.users.User;

import java.io.IOException;

import rx.Subscription;

import unnamed.AppUtils;
import unnamed.ErrorLogger;
import unnamed.RadioState;
import unnamed.Station;
import unnamed.UserStore;

/**
 * Plays the current station of the current user's RadioState with the framework MediaPlayer. It is
 * started and bound by the station list; play and pause also follow the playback broadcasts of
 * AppUtils.playbackEvents. A failure stops playback and is sent to RadioState's playback errors.
 */
public class RadioService extends Service {

    /**
     * Bound clients call getService on it to reach this instance and call play and stop directly.
     */
    private final IBinder binder = new RadioBinder();
    private MediaPlayer mediaPlayer;
    // True from play() until stop(), an error or the end of the stream, preparing included.
    private boolean playing;
    private Subscription playbackEvents;

    public class RadioBinder extends Binder {
        public RadioService getService() {
            return RadioService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        playbackEvents = AppUtils.playbackEvents(this).subscribe(this::onPlaybackEvent, ErrorLogger::log);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system does not restart the service after killing it; playback starts only from an
        // explicit play.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        // Unsubscribed before stopping, so after this no broadcast reaches onPlaybackEvent.
        playbackEvents.unsubscribe();
        stop();
        super.onDestroy();
    }

    /**
     * Plays the current station's address from the start; without a current station nothing
     * happens.
     */
    public void play() {
        final RadioState radioState = getRadioState();
        // A missing user and a missing current station both end here, leaving any running player
        // as it is.
        final Station station = radioState == null ? null : radioState.getCurrentStation().getValue();
        if (station == null)
            return;
        // Any earlier player is released before the new one is made, so at most one stream plays.
        releasePlayer();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build());
        // prepareAsync returns at once; the stream starts in this callback when it is ready.
        mediaPlayer.setOnPreparedListener(MediaPlayer::start);
        mediaPlayer.setOnCompletionListener(player -> playing = false);
        // Returning true marks the error as handled, so MediaPlayer does not also call the
        // completion listener.
        mediaPlayer.setOnErrorListener((player, what, extra) -> {
            onPlaybackError(new IOException("Playback failed: " + what + ", " + extra));
            return true;
        });
        // Set before the data source, so isPlaying is already true while the stream prepares; a
        // failure below resets it through onPlaybackError.
        playing = true;
        try {
            mediaPlayer.setDataSource(station.getUrl());
            mediaPlayer.prepareAsync();
        } catch (IOException | RuntimeException e) {
            onPlaybackError(e);
        }
    }

    public void stop() {
        playing = false;
        releasePlayer();
    }

    public boolean isPlaying() {
        return playing;
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void onPlaybackError(Throwable error) {
        // Stopped first, so code reacting to the error stream already sees isPlaying false and no
        // player.
        stop();
        final RadioState radioState = getRadioState();
        if (radioState != null)
            radioState.getPlaybackErrors().onNext(error);
    }

    /**
     * Play and pause from the broadcasts (a headset becoming unplugged pauses). The current station
     * is given again, so that the station list shows the new state.
     */
    private void onPlaybackEvent(Intent intent) {
        final String action = intent.getAction();
        if ("com.infomir.stalkertv.VideoPlayerView.ACTION_PLAY".equals(action)) {
            // Ignored while already playing, so a repeated play broadcast does not restart the
            // stream.
            if (!playing)
                play();
        } else if ("com.infomir.stalkertv.VideoPlayerView.ACTION_PAUSE".equals(action)
                || AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action)) {
            stop();
        } else if ("com.infomir.stalkertv.VideoPlayerView.ACTION_PLAY_PAUSE".equals(action)) {
            if (playing)
                stop();
            else
                play();
        } else {
            // Other actions return here, without giving the station again.
            return;
        }
        final RadioState radioState = getRadioState();
        // Skipped when no station is current, so nothing is given for an empty selection.
        if (radioState != null && radioState.getCurrentStation().getValue() != null)
            radioState.setCurrentStation(radioState.getCurrentStation().getValue());
    }

    private static RadioState getRadioState() {
        final User user = UserStore.getInstance().getCurrentUser();
        return user == null ? null : user.getRadioState();
    }
}
