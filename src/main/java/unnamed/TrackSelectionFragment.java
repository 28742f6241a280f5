/*
 * Builds a radio-button menu of audio tracks (type 0) or subtitle tracks (type 1) for a
 * VideoPlayerView found through the "playerId" argument. The subtitle list adds external tracks
 * from the injected TrackProvider and starts with an "off" button. Checking a button applies the
 * track to the player and saves its id in the current user's TrackPreferences. When arguments are
 * missing or invalid, the player is absent or there are no tracks, onCreateView returns no view.
 * In that case focusLost must not be called.
 */
package unnamed;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import dagger.android.support.AndroidSupportInjection;

import com.infomir.ministraphones.R;
import com.infomir.stalkertv.extensions.videoplayer.VideoPlayerView;
import com.infomir.stalkertv.extensions.views.MenuRadioButton;
import com.infomir.stalkertv.extensions.views.RadioGroupFocused;

import java.util.ArrayList;
import java.util.List;

public class TrackSelectionFragment extends ActivityAwareFragment implements FocusLostAware
{
    /**
     * Package-private so TrackSelectionFragmentInjector can assign it during onCreate's injection.
     * onCreateView and applyTrackSelection need it set.
     */
    TrackProvider       externalTrackSource;

    /**
     * Read by applyTrackSelection to tell audio from subtitles. It is stored before validation, so
     * it can hold -1.
     */
    private int                tracksType;
    private RadioGroupFocused  tracksRadioGroup;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Injection runs before super.onCreate, as dagger-android expects for support fragments,
        // so the track source is set before any view is built.
        AndroidSupportInjection.inject(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final Bundle arguments = getArguments();

        // Read before the argument checks, so a current user must exist even when no view is
        // built.
        final TrackPreferences trackStore = getLicenceActivity().getCurrentUser().getTrackPreferences();

        if (arguments == null)
        {
            return null;
        }

        // -1 is the default and marks a missing argument.
        final int playerId = arguments.getInt("playerId", -1);

        final int trackType = arguments.getInt("trackType", -1);

        this.tracksType = trackType;

        if (playerId == -1 || trackType == -1)
        {
            return null;
        }

        // The player is looked up in the activity's view hierarchy, so it must be attached there
        // when this menu is built.
        final VideoPlayerView player = (VideoPlayerView) getLicenceActivity().findViewById(playerId);

        if (player == null)
        {
            return null;
        }

        ArrayList<Track> allTracks = null;

        switch (trackType)
        {
            case 0:
                // audio
                allTracks = player.getAudioTracks();
                break;
            case 1:
                // subtitles
                final ArrayList<Track> playerTracks = player.getSubtitleTracks();
                // The provider may return null. In that case the player's own list is used
                // directly.
                final List<Track> externalTracks = externalTrackSource.getExternalTracks();
                if (externalTracks == null)
                {
                    allTracks = playerTracks;
                }
                else
                {
                    // The player's tracks are copied first so its list is not modified. For
                    // example, 2 player tracks and 1 external track give 3 buttons, plus "off".
                    allTracks = new ArrayList<>(playerTracks);
                    allTracks.addAll(externalTracks);
                }
                break;
        }

        // Any other trackType leaves the list null, so no view is built.
        if (allTracks == null || allTracks.size() == 0)
            return null;

        Track currentTrack = null;

        switch (trackType)
        {
            case 0:
                currentTrack = player.getCurrentAudioTrack();
                break;
            case 1:
                currentTrack = player.getCurrentSubtitleTrack();
                break;
        }

        final View root = inflater.inflate(R.layout.fragment_video_player_tracks, container, false);

        final RadioGroupFocused tracksRadioGroup = (RadioGroupFocused) root.findViewById(R.id.tracksRadioGroup);
        this.tracksRadioGroup = tracksRadioGroup;

        // "off" is checked when the player has no current subtitle track.
        if (trackType == 1)
        {
            final MenuRadioButton button = createTrackButton();
            button.setText(getLicenceActivity().getString(R.string.video_player_subtitles_off));
            tracksRadioGroup.addView(button);
            if (currentTrack == null)
            {
                button.setChecked(true);
            }
            // The listener is attached after setChecked, so the initial check does not re-apply
            // the current track.
            button.setOnCheckedChangeListener((buttonView, checked) -> onOffSelected(player, trackStore, buttonView, checked));
        }

        for (final Track track : allTracks)
        {
            final MenuRadioButton button = createTrackButton();
            button.setText(track.getName(getLicenceActivity()));
            tracksRadioGroup.addView(button);
            // Tracks are matched to the current one by id, not by identity.
            if (currentTrack != null && currentTrack.getId() == track.getId())
            {
                button.setChecked(true);
            }
            button.setOnCheckedChangeListener((buttonView, checked) -> onTrackSelected(player, trackStore, track, buttonView, checked));
        }

        // Focus leaving the menu is forwarded to the player.
        tracksRadioGroup.setFocusLostListener(player::onMenuFocusLost);

        return root;
    }

    /**
     * "off" is applied as track id -1 with no Track object.
     */
    private void onOffSelected(VideoPlayerView player, TrackPreferences trackStore, CompoundButton compoundButton, boolean checked)
    {
        applyTrack(player, trackStore, checked, -1);
    }

    private void onTrackSelected(VideoPlayerView player, TrackPreferences trackStore, Track track, CompoundButton compoundButton, boolean checked)
    {
        applyTrackSelection(player, trackStore, checked, track.getId(), track);
    }

    public void applyTrack(VideoPlayerView player, TrackPreferences trackStore, boolean checked, int trackId)
    {
        applyTrackSelection(player, trackStore, checked, trackId, null);
    }

    /**
     * Only a true checked value acts. The false callback for the button the RadioGroup unchecks is
     * ignored. Any exception from the player, provider or store ends the call quietly.
     */
    public void applyTrackSelection(VideoPlayerView player, TrackPreferences trackStore, boolean checked, int trackId, Track track)
    {
        if (checked)
        {
            try
            {
                if (tracksType == 0)
                {
                    player.setAudioTrack(trackId);
                    trackStore.saveAudioTrack(trackId);
                }
                else if (tracksType == 1)
                {
                    // An external track is selected through the provider while the player's own
                    // subtitles are set to -1. A player track clears the external selection
                    // instead.
                    if (externalTrackSource.isExternalTrack(track))
                    {
                        externalTrackSource.selectExternalTrack(track);
                        player.setSubtitleTrack(-1);
                    }
                    else
                    {
                        player.setSubtitleTrack(trackId);
                        externalTrackSource.clearExternalTrack();
                    }
                    // The saved id is the track's id even for an external track, and -1 for "off".
                    trackStore.saveSubtitleTrack(trackId);
                }
            }
            catch (Exception e)
            {
            }
        }
    }

    public MenuRadioButton createTrackButton()
    {
        final MenuRadioButton button = new MenuRadioButton(getLicenceActivity());
        // Each row is 48dp converted to pixels and rounded. At density 2.0 that is 96 px.
        int itemHeight = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48.0f, getResources().getDisplayMetrics()));
        button.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));
        button.setTextColor(getLicenceActivity().getCurrentUser().getLogoData().getTextColor());
        return button;
    }

    @Override
    public void focusLost()
    {
        // Relies on onCreateView having built the view, since tracksRadioGroup is otherwise null.
        tracksRadioGroup.onFocusLost();
    }
}
