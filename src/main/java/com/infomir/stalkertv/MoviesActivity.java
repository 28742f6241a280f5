package com.infomir.stalkertv;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.fragment.app.Fragment;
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
import unnamed.FocusLostAware;
import unnamed.LicenceBaseActivity;
import unnamed.LogoData;
import unnamed.MediaDetails;
import unnamed.MediaTrack;
import unnamed.MenuPopupHelper;
import unnamed.MovieFilterFragment;
import unnamed.MovieFullInfoFragment;
import unnamed.MovieMenuFragment;
import unnamed.MoviesFragment;
import unnamed.Track;
import unnamed.TrackProvider;
import unnamed.TrackSelectionFragment;
import unnamed.VideoAspectRatioFragment;
import unnamed.VideoFitFragment;

/**
 * The video club: the filter and the movie list, the selected movie's menu, its description or its
 * seasons, and the player. A tap on the player opens its settings menu (aspect ratio, video fit,
 * audio, subtitles); a choice opens its page for this player in playerSettings until the player's
 * menu closes (focus leaving the page, or back).
 */
public class MoviesActivity extends LicenceBaseActivity {

  private static final int MENU_ASPECT_RATIO = 0;
  private static final int MENU_VIDEO_FIT = 1;
  private static final int MENU_AUDIO = 2;
  private static final int MENU_SUBTITLES = 3;

  /**
   * Set by MoviesActivityInjector. Gets the subtitle files of the movie to play; the menu hands it
   * the movie's tracks and the subtitle page lists them.
   */
  public TrackProvider trackProvider;

  private VideoPlayerView player;
  private View playerSettings;
  private View movieInfo;
  private ListView seasonsList;
  private Fragment settingsPage;
  private MenuPopupHelper playerMenu;
  private Subscription selectedMovie;
  private Subscription rotation;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    AndroidInjection.inject(this);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_movies);

    player = (VideoPlayerView) findViewById(R.id.videoPlayer);
    playerSettings = findViewById(R.id.playerSettings);
    movieInfo = findViewById(R.id.movieInfoContainer);
    seasonsList = (ListView) findViewById(R.id.listView);
    player.setMenuListener(this::closePlayerSettings);

    final User user = getCurrentUser();
    if (user != null) {
      final LogoData logoData = user.getLogoData();
      final View root = findViewById(R.id.moviesRoot);
      root.setBackgroundColor(logoData.getBackgroundColor());
      AppUtils.loadBackground(logoData, root);
      player.setOnClickListener(view -> showPlayerMenu());

      // The seasons pane lists the seasons of the selected movie.
      final SeasonsAdapter seasonsAdapter = new SeasonsAdapter(logoData);
      seasonsList.setAdapter(seasonsAdapter);
      selectedMovie = user.getMovieSettings().getSelectedMovie().asObservable()
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(movie -> showSeasons(seasonsAdapter, movie), ErrorLogger::log);
    }

    final FragmentManager fragmentManager = getSupportFragmentManager();
    if (savedInstanceState == null) {
      fragmentManager.beginTransaction()
          .add(R.id.moviesFilterContainer, new MovieFilterFragment())
          .add(R.id.moviesListContainer, new MoviesFragment())
          .add(R.id.movieMenuContainer, new MovieMenuFragment())
          .add(R.id.movieInfoContainer, new MovieFullInfoFragment())
          .commit();
    } else {
      // The new player starts with its menu closed.
      final Fragment restoredPage = fragmentManager.findFragmentById(R.id.playerSettings);
      if (restoredPage != null) {
        fragmentManager.beginTransaction().remove(restoredPage).commit();
      }
    }
  }

  @Override
  protected void onStop() {
    if (playerMenu != null) {
      playerMenu.dismiss();
    }
    super.onStop();
  }

  @Override
  protected void onDestroy() {
    if (selectedMovie != null) {
      selectedMovie.unsubscribe();
      selectedMovie = null;
    }
    if (rotation != null) {
      rotation.unsubscribe();
      rotation = null;
    }
    super.onDestroy();
  }

  @Override
  public void onBackPressed() {
    if (settingsPage != null) {
      ((FocusLostAware) settingsPage).focusLost();
      return;
    }
    super.onBackPressed();
  }

  /**
   * Shows the description pane of the selected movie.
   */
  public void showList() {
    seasonsList.setVisibility(View.GONE);
    movieInfo.setVisibility(View.VISIBLE);
  }

  /**
   * Shows the seasons pane of the selected movie.
   */
  public void showDetail() {
    movieInfo.setVisibility(View.GONE);
    seasonsList.setVisibility(View.VISIBLE);
  }

  /**
   * Plays a video file of the selected movie: the first one, or else the one with the given id. The
   * player gets the file's languages as its audio tracks.
   */
  public void loadVideo(boolean first, int trackId) {
    final User user = getCurrentUser();
    if (user == null)
      return;
    final MediaDetails movie = user.getMovieSettings().getSelectedMovie().getValue();
    if (movie == null || movie.getTracks() == null)
      return;
    MediaTrack video = null;
    for (MediaTrack track : movie.getTracks()) {
      if ("video".equals(track.getType()) && (first || track.getId() == trackId)) {
        video = track;
        break;
      }
    }
    if (video == null)
      return;

    final ArrayList<Track> audioTracks = new ArrayList<>();
    if (video.getLanguages() != null) {
      for (int i = 0; i < video.getLanguages().size(); i++)
        audioTracks.add(new Track(i, video.getLanguages().get(i)));
    }
    player.play(video.getUrl(), audioTracks, null);

    if (rotation != null)
      rotation.unsubscribe();
    rotation = AppUtils.autoRotateOnDelay(this, player);
  }

  private void showSeasons(SeasonsAdapter adapter, MediaDetails movie) {
    adapter.clear();
    if (movie != null && movie.hasSeasons())
      adapter.addAll(movie.getSeasons());
    adapter.notifyDataSetChanged();
  }

  private void showPlayerMenu() {
    final MenuBuilder menu = new MenuBuilder(this);
    menu.add(Menu.NONE, MENU_ASPECT_RATIO, Menu.NONE, R.string.video_player_aspect_ratio);
    menu.add(Menu.NONE, MENU_VIDEO_FIT, Menu.NONE, R.string.video_player_video_fit);
    menu.add(Menu.NONE, MENU_AUDIO, Menu.NONE, R.string.video_player_audio);
    menu.add(Menu.NONE, MENU_SUBTITLES, Menu.NONE, R.string.video_player_subtitles);
    menu.setCallback(new MenuBuilder.Callback() {
      @Override
      public boolean onMenuItemSelected(MenuBuilder menuBuilder, MenuItem item) {
        showPlayerSettings(item.getItemId());
        return true;
      }

      @Override
      public void onMenuModeChange(MenuBuilder menuBuilder) {
      }
    });

    playerMenu = new MenuPopupHelper(this, menu, player, false, androidx.appcompat.R.attr.popupMenuStyle);
    playerMenu.show();
  }

  /**
   * A page that has nothing to show (no tracks of that kind) closes the menu at once.
   */
  private void showPlayerSettings(int item) {
    final Bundle arguments = new Bundle();
    final Fragment page;

    arguments.putInt("playerId", R.id.videoPlayer);
    switch (item) {
      case MENU_ASPECT_RATIO:
        page = new VideoAspectRatioFragment();
        break;
      case MENU_VIDEO_FIT:
        page = new VideoFitFragment();
        break;
      default:
        page = new TrackSelectionFragment();
        arguments.putInt("trackType", item == MENU_AUDIO ? 0 : 1);
        break;
    }
    page.setArguments(arguments);

    settingsPage = page;
    getSupportFragmentManager().beginTransaction().replace(R.id.playerSettings, page).commitNow();
    playerSettings.setVisibility(View.VISIBLE);
    if (page.getView() == null) {
      closePlayerSettings();
    }
  }

  private void closePlayerSettings() {
    if (settingsPage == null) {
      return;
    }
    getSupportFragmentManager().beginTransaction().remove(settingsPage).commitAllowingStateLoss();
    settingsPage = null;
    playerSettings.setVisibility(View.GONE);
  }

  /**
   * One row per season name, in the text colour of the portal.
   */
  private class SeasonsAdapter extends ArrayAdapter<String> {

    private final LogoData logoData;

    SeasonsAdapter(LogoData logoData) {
      super(MoviesActivity.this, 0);
      this.logoData = logoData;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      TextView view = (TextView) convertView;
      if (view == null)
        view = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.movie_season_item, parent, false);
      view.setText(getItem(position));
      view.setTextColor(logoData.getTextColor());
      return view;
    }
  }
}
