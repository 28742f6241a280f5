/*
 * Builds the video-club screen from four fragments in fixed containers, plus a seasons list and a
 * player with its settings menu. The current user's selected movie is observed on the main thread
 * to refill the seasons list. loadVideo reads the same selection to start playback, and fragments
 * switch the right pane through showList and showDetail. The settings menu is dismissed in onStop
 * and gets back presses first; subscriptions are released in onDestroy. Without a current user, no
 * background, player tap or seasons feed is set up.
 */
package com.infomir.stalkertv;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.infomir.ministraphones.R;
import com.infomir.stalkertv.extensions.videoplayer.VideoPlayerView;
import com.infomir.stalkertv.users.User;

import java.util.ArrayList;

import dagger.android.AndroidInjection;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

import unnamed.AppUtils;
import unnamed.ErrorLogger;
import unnamed.LicenceBaseActivity;
import unnamed.LogoData;
import unnamed.MediaDetails;
import unnamed.MediaTrack;
import unnamed.MovieFilterFragment;
import unnamed.MovieFullInfoFragment;
import unnamed.MovieMenuFragment;
import unnamed.MoviesFragment;
import unnamed.PlayerSettingsMenu;
import unnamed.Track;
import unnamed.TrackProvider;

/**
 * The video club: the filter and the movie list, the selected movie's menu, its description or its
 * seasons, and the player. A tap on the player opens its settings menu (aspect ratio, video fit,
 * audio, subtitles); a choice opens its page for this player in playerSettings until the player's
 * menu closes (focus leaving the page, or back).
 */
public class MoviesActivity extends LicenceBaseActivity {

  /**
   * Set by MoviesActivityInjector. Gets the subtitle files of the movie to play; the menu hands it
   * the movie's tracks and the subtitle page lists them.
   */
  public TrackProvider trackProvider;

  private VideoPlayerView player;
  private View movieInfo;
  private ListView seasonsList;
  private PlayerSettingsMenu playerMenu;
  private Subscription selectedMovieSubscription;
  private Subscription rotation;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    AndroidInjection.inject(this);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_movies);

    player = (VideoPlayerView) findViewById(R.id.videoPlayer);
    movieInfo = findViewById(R.id.movieInfoContainer);
    seasonsList = (ListView) findViewById(R.id.listView);
    // The menu gets the player and the playerSettings container, which it opens its pages in.
    playerMenu = new PlayerSettingsMenu(this, player, findViewById(R.id.playerSettings));

    final User user = getCurrentUser();
    // Everything that needs the user's colours or movie settings is skipped when there is no
    // current user. selectedMovieSubscription then stays null, which is why onDestroy checks for
    // null.
    if (user != null) {
      final LogoData logoData = user.getLogoData();
      final View root = findViewById(R.id.moviesRoot);
      root.setBackgroundColor(logoData.getBackgroundColor());
      AppUtils.loadBackground(logoData, root);
      player.setOnClickListener(view -> playerMenu.show());

      // The seasons pane lists the seasons of the selected movie.
      final SeasonsAdapter seasonsAdapter = new SeasonsAdapter(logoData);
      seasonsList.setAdapter(seasonsAdapter);
      // observeOn keeps adapter changes on the UI thread. An error is only logged, and it ends
      // this subscription.
      selectedMovieSubscription = user.getMovieSettings().getSelectedMovie().asObservable()
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(movie -> showSeasons(seasonsAdapter, movie), ErrorLogger::log);
    }

    final FragmentManager fragmentManager = getSupportFragmentManager();
    // On recreation the fragment manager restores these fragments itself; adding them again would
    // put a second copy in each container.
    if (savedInstanceState == null) {
      fragmentManager.beginTransaction()
          .add(R.id.moviesFilterContainer, new MovieFilterFragment())
          .add(R.id.moviesListContainer, new MoviesFragment())
          .add(R.id.movieMenuContainer, new MovieMenuFragment())
          .add(R.id.movieInfoContainer, new MovieFullInfoFragment())
          .commit();
    }
  }

  @Override
  protected void onStop() {
    // Closes the menu, and any page it opened, whenever the activity leaves the screen.
    playerMenu.dismiss();
    super.onStop();
  }

  @Override
  protected void onDestroy() {
    if (selectedMovieSubscription != null) {
      selectedMovieSubscription.unsubscribe();
      selectedMovieSubscription = null;
    }
    // rotation is created by loadVideo, so it is still null if nothing has been played.
    if (rotation != null) {
      rotation.unsubscribe();
      rotation = null;
    }
    super.onDestroy();
  }

  @Override
  public void onBackPressed() {
    // The settings menu handles back first. The activity goes back only when the menu reports it
    // did not handle the press.
    if (playerMenu.onBackPressed()) {
      return;
    }
    super.onBackPressed();
  }

  /**
   * Shows the seasons list of the selected movie.
   */
  public void showList() {
    // Only one of the two panes is visible at a time. The other is set to GONE, so it takes no
    // space.
    movieInfo.setVisibility(View.GONE);
    seasonsList.setVisibility(View.VISIBLE);
  }

  /**
   * Shows the description pane of the selected movie.
   */
  public void showDetail() {
    seasonsList.setVisibility(View.GONE);
    movieInfo.setVisibility(View.VISIBLE);
  }

  /**
   * Plays a video file of the selected movie: the first one, or else the one with the given id. The
   * player gets the file's languages as its audio tracks.
   */
  public void loadVideo(boolean first, int trackId) {
    final User user = getCurrentUser();
    // Each missing piece (user, selected movie, track list or matching video) makes this method
    // return silently, leaving any current playback untouched.
    if (user == null)
      return;
    final MediaDetails movie = user.getMovieSettings().getSelectedMovie().getValue();
    if (movie == null || movie.getTracks() == null)
      return;
    MediaTrack video = null;
    for (MediaTrack track : movie.getTracks()) {
      // Only tracks of type video count, and with first true the id is ignored. For example,
      // tracks [audio 3, video 5, video 7] give 5 when first is true, and give 7 when first is
      // false and trackId is 7.
      if ("video".equals(track.getType()) && (first || track.getId() == trackId)) {
        video = track;
        break;
      }
    }
    if (video == null)
      return;

    final ArrayList<Track> audioTracks = new ArrayList<>();
    if (video.getLanguages() != null) {
      // Audio track ids are list positions: languages [en, ru] become Track(0, en) and Track(1,
      // ru).
      for (int i = 0; i < video.getLanguages().size(); i++)
        audioTracks.add(new Track(i, video.getLanguages().get(i)));
    }
    player.play(video.getUrl(), audioTracks, null);

    // The previous auto-rotate subscription is dropped before a new one starts, so only the latest
    // video's rotation stays active.
    if (rotation != null)
      rotation.unsubscribe();
    rotation = AppUtils.autoRotateOnDelay(this, player);
  }

  private void showSeasons(SeasonsAdapter adapter, MediaDetails movie) {
    // Cleared first, so a null movie, or one without seasons, leaves the list empty.
    adapter.clear();
    if (movie != null && movie.hasSeasons())
      adapter.addAll(movie.getSeasons());
  }

  /**
   * One row per season name, in the text colour of the portal.
   */
  private class SeasonsAdapter extends ArrayAdapter<String> {

    /**
     * Only its text colour is used, read again in every getView call.
     */
    private final LogoData logoData;

    SeasonsAdapter(LogoData logoData) {
      // Resource id 0 is never inflated by the adapter, because getView is overridden and inflates
      // movie_season_item itself.
      super(MoviesActivity.this, 0);
      this.logoData = logoData;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      // A recycled row is reused as it is; only its text and colour are reset.
      TextView view = (TextView) convertView;
      if (view == null)
        view = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.movie_season_item, parent, false);
      view.setText(getItem(position));
      view.setTextColor(logoData.getTextColor());
      return view;
    }
  }
}
