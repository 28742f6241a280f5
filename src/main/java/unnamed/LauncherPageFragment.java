/*
 * One launcher page. The boolean arguments tv, vclub, radio and settings choose which
 * LauncherButton tiles are created, always in that order. full_width_mode is passed on to the
 * container layout. A tile click first informs the injected navigator and then opens the matching
 * screen: an activity for the three media sections, or SettingsFragment shown in main_fragment.
 * The view that had focus when the page paused gets focus again on start, with the root as
 * fallback.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.infomir.ministraphones.R;
import com.infomir.stalkertv.MoviesActivity;
import com.infomir.stalkertv.RadioActivity;
import com.infomir.stalkertv.TvActivity;
import com.infomir.stalkertv.extensions.views.LauncherLayout2;

import dagger.android.support.AndroidSupportInjection;

public class LauncherPageFragment extends ActivityAwareFragment implements View.OnFocusChangeListener {

    /**
     * Package-private so LauncherPageFragmentBinder can assign it. The click handlers use it
     * without a null check, so it must be set before any tile is clicked.
     */
    LauncherNavigator   navigator;

    private ViewGroup       root;
    /**
     * Captured in onPause and refocused in onStart.
     */
    private View            focusedView;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // Injection runs before super.onCreate, so the navigator is set before the fragment's own
        // creation steps.
        AndroidSupportInjection.inject(this);

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        boolean showTv = false;
        boolean showVclub = false;
        boolean showRadio = false;
        boolean showSettings = false;
        boolean fullWidthMode = false;

        // get buttons
        Bundle args = getArguments();
        // Without arguments every flag stays false and the page has no tiles.
        if (args != null) {
            showTv = args.getBoolean("tv", false);
            showVclub = args.getBoolean("vclub", false);
            showRadio = args.getBoolean("radio", false);
            showSettings = args.getBoolean("settings", false);
            fullWidthMode = args.getBoolean("full_width_mode", false);
        }

        root = (ViewGroup) inflater.inflate(R.layout.launcher_page_fragment, container, false);
        LauncherLayout2 contentContainer = root.findViewById(R.id.contentContainer);

        if (showTv) {
            // Tiles are built in code, so LauncherButton's XML attribute path is not used; the
            // setters supply title, color and icon.
            LauncherButton button = new LauncherButton(getLicenceActivity());
            button.setTitleText(R.string.fragment_launcher_tv_button);
            button.setButtonColor(ContextCompat.getColor(getLicenceActivity(), R.color.fragment_launcher_tv));
            button.setIconResource(R.drawable.ic_tv);
            button.setOnClickListener(this::onTvClick);
            contentContainer.addView(button);
        }

        if (showVclub) {
            LauncherButton button = new LauncherButton(getLicenceActivity());
            button.setTitleText(R.string.fragment_launcher_video_club_button);
            button.setButtonColor(ContextCompat.getColor(getLicenceActivity(), R.color.fragment_launcher_video_club));
            button.setIconResource(R.drawable.ic_videoclub);
            button.setOnClickListener(this::onVodClick);
            contentContainer.addView(button);
        }

        if (showRadio) {
            LauncherButton button = new LauncherButton(getLicenceActivity());
            button.setTitleText(R.string.fragment_launcher_radio_button);
            button.setButtonColor(ContextCompat.getColor(getLicenceActivity(), R.color.fragment_launcher_radio));
            button.setIconResource(R.drawable.ic_radio);
            button.setOnClickListener(this::onRadioClick);
            contentContainer.addView(button);
        }

        if (showSettings) {
            LauncherButton button = new LauncherButton(getLicenceActivity());
            button.setTitleText(R.string.fragment_launcher_settings_button);
            button.setButtonColor(ContextCompat.getColor(getLicenceActivity(), R.color.fragment_launcher_settings));
            button.setIconResource(R.drawable.ic_settings);
            button.setOnClickListener(this::onSettingsClick);
            contentContainer.addView(button);
        }

        // Applied after all tiles have been added.
        contentContainer.setFullWidthMode(fullWidthMode);

        return root;
    }

    private void onTvClick(View view) {
        navigator.navigateToTv();
        startActivity(new Intent(getLicenceActivity(), TvActivity.class));
    }

    private void onVodClick(View view) {
        navigator.navigateToVod();
        startActivity(new Intent(getLicenceActivity(), MoviesActivity.class));
    }

    private void onRadioClick(View view) {
        navigator.navigateToRadio();
        startActivity(new Intent(getLicenceActivity(), RadioActivity.class));
    }

    private void onSettingsClick(View view) {
        navigator.navigateToSettings();
        // Settings is shown as a fragment in the activity's main_fragment container instead of as
        // a new activity.
        AppUtils.showFragment(getLicenceActivity().getSupportFragmentManager(), R.id.main_fragment, new SettingsFragment(), true);
    }

    @Override
    public void onStart() {
        super.onStart();

        // focusedView is null on the first start, because only onPause sets it.
        if (focusedView != null) {
            focusedView.requestFocus();
        }
        // If nothing in this page has focus after that step, the root takes it. This covers a
        // saved view that is outside this page or cannot take focus.
        if (!root.hasFocus()) {
            root.requestFocus();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // The activity's current focus may be a view outside this page, or null.
        focusedView = getLicenceActivity().getCurrentFocus();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
    }

}
