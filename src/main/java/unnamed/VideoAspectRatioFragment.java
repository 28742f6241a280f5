/*
 * Shows three aspect-ratio choices for a VideoPlayerView and keeps them in step with it in both
 * directions. A user check sends value 0, 1 or 2 to setAspectRatio. The player's aspect-ratio
 * stream checks the matching button with ignoreCallback set, so that change is not sent back. The
 * subscription lives from onCreateView until onDestroyView.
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

public class VideoAspectRatioFragment extends ActivityAwareFragment
        implements FocusLostAware
{
    /**
     * Set while the group is checked from player state, so the checked-change callbacks this causes
     * are not sent back to the player as a user choice.
     */
    private boolean      ignoreCallback = false;
    /**
     * Kept so onDestroyView can stop player updates once the views are gone.
     */
    private Subscription subscription;

    private RadioGroupFocused aspectRadioGroup;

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
        // Without a user, a default LogoData still supplies the button text colour.
        final LogoData logoData = (user == null) ? new LogoData(getContext(), null)
                                                 : user.getLogoData();

        final View root = inflater.inflate(R.layout.fragment_video_player_settngs_aspect_ratio, container, false);

        this.aspectRadioGroup = (RadioGroupFocused) root.findViewById(R.id.aspectRadioGroup);

        final MenuRadioButton aspectAutoRadioButton = (MenuRadioButton) aspectRadioGroup.findViewById(R.id.aspectAutoRadioButton);
        final MenuRadioButton  aspect169RadioButton = (MenuRadioButton) aspectRadioGroup.findViewById(R.id.aspect169RadioButton);
        final MenuRadioButton   aspect43RadioButton = (MenuRadioButton) aspectRadioGroup.findViewById(R.id.aspect43RadioButton);

        aspectAutoRadioButton.setTextColor(logoData.getTextColor());
        aspect169RadioButton .setTextColor(logoData.getTextColor());
        aspect43RadioButton  .setTextColor(logoData.getTextColor());

        // The listener is attached before the subscription, so values from the stream reach it and
        // must be filtered by ignoreCallback.
        aspectRadioGroup.setOnCheckedChangeListener((radioGroup, checkedId) -> onAspectChecked(player, radioGroup, checkedId));

        // Values are delivered on the main thread because they check views. The empty error
        // handler keeps RxJava from raising OnErrorNotImplementedException.
        this.subscription = player.getAspectRatio().asObservable().observeOn(AndroidSchedulers.mainThread()).subscribe(this::applyAspectRatio, (error) -> ignoreError(error));

        aspectRadioGroup.setFocusLostListener(player::onMenuFocusLost);

        return root;
    }

    /**
     * Any other id, including -1 from a cleared group, changes nothing.
     */
    private void onAspectChecked(VideoPlayerView player, RadioGroup radioGroup, int checkedId)
    {
        if (ignoreCallback)
        {
            return;
        }

        switch (checkedId)
        {
            case R.id.aspectAutoRadioButton:
                // auto
                player.setAspectRatio(0);
                break;
            case R.id.aspect169RadioButton:
                // 16:9
                player.setAspectRatio(1);
                break;
            case R.id.aspect43RadioButton:
                // 4:3
                player.setAspectRatio(2);
                break;
        }
    }

    /**
     * A value outside 0 to 2 leaves the group unchanged. For example, 1 checks the 16:9 button,
     * and onAspectChecked returns early instead of calling setAspectRatio(1) again.
     */
    private void applyAspectRatio(Integer aspectRatio)
    {
        switch (aspectRatio)
        {
            case 0:
                // RadioGroup.check calls the listener synchronously, so the flag only needs to be
                // set around that call.
                ignoreCallback = true;
                aspectRadioGroup.check(R.id.aspectAutoRadioButton);
                ignoreCallback = false;
                break;
            case 1:
                ignoreCallback = true;
                aspectRadioGroup.check(R.id.aspect169RadioButton);
                ignoreCallback = false;
                break;
            case 2:
                ignoreCallback = true;
                aspectRadioGroup.check(R.id.aspect43RadioButton);
                ignoreCallback = false;
                break;
        }
    }

    @Override
    public void onDestroyView()
    {
        // Unsubscribes before the view is destroyed so late values cannot check buttons on a dead
        // view.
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
        // Relies on onCreateView having built the view, since aspectRadioGroup is otherwise null.
        aspectRadioGroup.onFocusLost();
    }

    /**
     * Errors from the aspect-ratio stream are discarded, and the menu simply stops updating.
     */
    private static void ignoreError(Throwable error)
    {

    }
}
