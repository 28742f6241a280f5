/*
 * Side menu for the selected movie, with description and seasons radio buttons and a play button.
 * Checking a radio button tells MoviesActivity to show the detail or the list, and points each
 * control's right focus at the view now shown. Each selected-movie emission resets the menu to the
 * description and shows the seasons button only for movies with seasons. Play hands the movie's
 * tracks to trackProvider, then starts playback directly or, when there are several video tracks,
 * first asks for a quality in a dialog.
 */
package unnamed;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioGroup;

import com.infomir.ministraphones.R;
import com.infomir.stalkertv.MoviesActivity;
import com.infomir.stalkertv.extensions.views.MenuRadioButton;
import com.infomir.stalkertv.users.User;

import dagger.android.support.AndroidSupportInjection;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class MovieMenuFragment extends ActivityAwareFragment {

    TrackProvider trackProvider;
    private MenuRadioButton descriptionButton;
    private Subscription disposable;
    private AlertDialogBuilder dialog;
    private User user;
    /**
     * Set once focus has been requested for the current view, and reset in onDestroyView.
     */
    private boolean focusRequested;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Injection runs before super.onCreate, so injected fields are set before the fragment
        // restores state.
        AndroidSupportInjection.inject(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        user = getLicenceActivity().getCurrentUser();
        // With no current user, a base view is returned and descriptionButton stays null, which
        // onResume checks.
        if (user == null) return super.onCreateView(inflater, container, savedInstanceState);
        final View result = inflater.inflate(R.layout.movie_menu_fragment, container, false);
        final RadioGroup menuRadioGroup = result.findViewById(R.id.radioGroup);
        descriptionButton = result.findViewById(R.id.descriptionRadioButton);
        final MenuRadioButton seasonsButton = result.findViewById(R.id.seasonsRadioButton);
        final Button playButton = result.findViewById(R.id.playButton);

        final int color = user.getLogoData().getTextColor();
        descriptionButton.setTextColor(color);
        seasonsButton.setTextColor(color);
        playButton.setTextColor(color);

        menuRadioGroup.setOnCheckedChangeListener((rg, id) -> onSectionChecked(seasonsButton, playButton, rg, id));
        playButton.setOnClickListener(this::onPlayClicked);
        disposable = user.getMovieSettings().getSelectedMovie().asObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        series -> onMovieLoaded(menuRadioGroup, seasonsButton, playButton, series),
                        ErrorLogger::log
                );
        return result;
    }

    private void onSectionChecked(MenuRadioButton seasonsButton, Button playButton, RadioGroup rg, int id) {
        // Both branches retarget right focus from all three controls to the view just shown:
        // webView for the description and listView for seasons.
        if (id == R.id.descriptionRadioButton) {
            ((MoviesActivity)getLicenceActivity()).showDetail();
            descriptionButton.setNextFocusRightId(R.id.webView);
            seasonsButton.setNextFocusRightId(R.id.webView);
            playButton.setNextFocusRightId(R.id.webView);
        } else if (id == R.id.seasonsRadioButton) {
            ((MoviesActivity)getLicenceActivity()).showList();
            descriptionButton.setNextFocusRightId(R.id.listView);
            seasonsButton.setNextFocusRightId(R.id.listView);
            playButton.setNextFocusRightId(R.id.listView);
        }
    }

    private void onPlayClicked(View v) {
        playMovie();
    }

    private void onMovieLoaded(RadioGroup menuRadioGroup, MenuRadioButton seasonsButton, Button playButton, MediaDetails series) {
        // Checking the description fires onSectionChecked only when it was not already checked.
        menuRadioGroup.check(R.id.descriptionRadioButton);
        if (series != null && series.hasSeasons()) {
            seasonsButton.setVisibility(View.VISIBLE);
            descriptionButton.setNextFocusDownId(R.id.seasonsRadioButton);
            playButton.setNextFocusUpId(R.id.seasonsRadioButton);
        } else {
            seasonsButton.setVisibility(View.GONE);
            descriptionButton.setNextFocusDownId(R.id.playButton);
            playButton.setNextFocusUpId(R.id.descriptionRadioButton);
        }
    }

    /**
     * Nothing happens without a selected movie. The tracks are stored before either path because
     * both start playback from MoviesActivity.
     */
    private void playMovie() {
        // Tracks are handed to the track provider before either playback path.
        MediaDetails movie = user.getMovieSettings().getSelectedMovie().getValue();
        if (movie == null)
            return;
        trackProvider.setTracks(movie.getTracks());
        if (AppUtils.hasMultipleVideoTracks(movie))
            showQualityDialog(movie);
        else
            ((MoviesActivity)getLicenceActivity()).loadVideo(true, 0);
    }

    private void showQualityDialog(MediaDetails movie) {
        dialog = new AlertDialogBuilder(getLicenceActivity());
        dialog.setTitle(movie.getName());
        dialog.setCancelable(true);
        // The list reports the picked track to onItemPicked.
        final View trackList = AppUtils.buildQualityList(getLicenceActivity(), 0, movie.getTracks(), this::onItemPicked);
        dialog.setView(trackList);
        // The dialog is kept even when not shown, so onDestroyView can still dismiss it.
        if (isAdded())
            dialog.show();
    }

    private void onItemPicked(MediaTrack which) {
        // A null pick leaves the dialog open.
        if (which == null) return;
        ((MoviesActivity)getLicenceActivity()).loadVideo(false, which.getId());
        dialog.dismiss();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (disposable != null) {
            disposable.unsubscribe();
            disposable = null;
        }
        if (dialog != null) {
            // The dialog is dismissed here so it does not outlive the view.
            dialog.dismiss();
            dialog = null;
        }
        focusRequested = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Below Android O focus is requested once per view. From O on it is requested on every
        // resume. Without a user there is no menu to focus.
        if (descriptionButton != null && (!focusRequested || Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)) {
            focusRequested = true;
            descriptionButton.requestFocus();
        }
    }
}
