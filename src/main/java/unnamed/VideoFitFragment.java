/*
 * Shows fit-to-height (0) and fit-to-width (1) choices for a VideoPlayerView and keeps them in
 * step with it. A user check calls setVideoFit. The player's video-fit stream checks the matching
 * button while ignoreCallback suppresses the echo. The subscription lives from onCreateView to
 * onDestroyView.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

import com.infomir.ministraphones.R;
import com.infomir.stalkertv.extensions.videoplayer.VideoPlayerView;
import com.infomir.stalkertv.extensions.views.MenuRadioButton;
import com.infomir.stalkertv.extensions.views.RadioGroupFocused;
import com.infomir.stalkertv.users.User;

public class VideoFitFragment extends ActivityAwareFragment
        implements FocusLostAware
{
    /**
     * True only while applyVideoFit checks a button from player state, so onVideoFitChecked does
     * not send it back.
     */
    private boolean      ignoreCallback = false;
    private Subscription subscription;

    private RadioGroupFocused videoFitRadioGroup;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final Bundle arguments = getArguments();

        if (arguments == null)
        {
            return null;
        }

        final int playerId = arguments.getInt("playerId", -1);

        if (playerId == -1)
        {
            return null;
        }

        final VideoPlayerView player = (VideoPlayerView) getLicenceActivity().findViewById(playerId);

        if (player == null)
        {
            return null;
        }

        final User         user = getLicenceActivity().getCurrentUser();
        // Without a user, a default LogoData still supplies the text colour.
        final LogoData logoData = (user == null) ? new LogoData(getContext(), null) : user.getLogoData();

        final View root = inflater.inflate(R.layout.fragment_video_player_settngs_video_fit, container, false);

        this.videoFitRadioGroup = (RadioGroupFocused) root.findViewById(R.id.videoFitRadioGroup);

        final MenuRadioButton widthVideoFitRadioButton  = (MenuRadioButton) videoFitRadioGroup.findViewById(R.id.widthVideoFitRadioButton);
        final MenuRadioButton heightVideoFitRadioButton = (MenuRadioButton) videoFitRadioGroup.findViewById(R.id.heightVideoFitRadioButton);

        widthVideoFitRadioButton .setTextColor(logoData.getTextColor());
        heightVideoFitRadioButton.setTextColor(logoData.getTextColor());

        // Both buttons map to a value, and any other id is ignored.
        videoFitRadioGroup.setOnCheckedChangeListener((radioGroup, checkedId) -> onVideoFitChecked(player, radioGroup, checkedId));

        // Values arrive on the main thread because they touch views. Errors are swallowed by
        // ignoreError.
        this.subscription = player.getVideoFit().asObservable().observeOn(AndroidSchedulers.mainThread()).subscribe(this::applyVideoFit, (error) -> ignoreError(error));

        videoFitRadioGroup.setFocusLostListener(player::onMenuFocusLost);

        return root;
    }

    private void onVideoFitChecked(VideoPlayerView player, RadioGroup radioGroup, int checkedId)
    {
        if (ignoreCallback)
        {
            return;
        }

        switch (checkedId)
        {
            case R.id.heightVideoFitRadioButton:
                // fit to height
                player.setVideoFit(0);
                break;
            case R.id.widthVideoFitRadioButton:
                // fit to width
                player.setVideoFit(1);
                break;
        }
    }

    /**
     * Values other than 0 and 1 leave the group unchanged. For example, 1 checks the width button
     * without calling setVideoFit(1) again.
     */
    private void applyVideoFit(Integer videoFit)
    {
        if (videoFit == 1)
        {
            // check fires the listener synchronously, so resetting the flag right after is enough.
            ignoreCallback = true;
            videoFitRadioGroup.check(R.id.widthVideoFitRadioButton);
            ignoreCallback = false;
        }
        else if (videoFit == 0)
        {
            ignoreCallback = true;
            videoFitRadioGroup.check(R.id.heightVideoFitRadioButton);
            ignoreCallback = false;
        }
    }

    @Override
    public void onDestroyView()
    {
        // Stops player updates before the view is torn down.
        if (subscription != null)
        {
            subscription.unsubscribe();
            subscription = null;
        }

        super.onDestroyView();
    }

    @Override
    public void focusLost()
    {
        // Relies on onCreateView having built the view, since videoFitRadioGroup is otherwise
        // null.
        videoFitRadioGroup.onFocusLost();
    }

    /**
     * Discards stream errors, so the menu stops updating without crashing.
     */
    private static void ignoreError(Throwable error)
    {

    }
}
