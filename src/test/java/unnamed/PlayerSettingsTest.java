/*
 * Checks the video player's settings menu in TvActivity and MoviesActivity. Tapping the player
 * opens a popup list whose items show aspect ratio, video fit, audio and subtitle pages in the
 * playerSettings container. Each page mirrors the player's state and sets it. Helpers start an
 * activity for a logged-in user, open a menu item and return the page shown, play a movie by name,
 * and render a radio group as its labels with the checked one starred. The tests cover page
 * arguments, following the player's BehaviorSubjects, applying track choices before saving them to
 * TrackPreferences, and how pages close.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;

import com.infomir.ministraphones.R;
import com.infomir.stalkertv.MoviesActivity;
import com.infomir.stalkertv.TvActivity;
import com.infomir.stalkertv.extensions.videoplayer.VideoPlayerView;
import com.infomir.stalkertv.users.User;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.IntConsumer;

import rx.subjects.BehaviorSubject;

public class PlayerSettingsTest extends PortalTest {

  private User user;

  @Before
  public void behindGate() {
    // Every test runs with this user logged in, and the tracks test reads its saved preferences.
    user = loggedIn();
  }

  private static <T extends LicenceBaseActivity> T start(Class<T> type) {
    T activity = Robolectric.buildActivity(type).setup().get();
    settle();
    return activity;
  }

  /** Taps the player and chooses an item of its settings menu: the page shown, or null. */
  private static Fragment choose(LicenceBaseActivity activity, int item) {
    activity.findViewById(R.id.videoPlayer).performClick();
    // The menu is the content of the latest popup window, a ListView. Its item is clicked by
    // position with a null view and an id equal to that position.
    ListView menu = (ListView) shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
    menu.performItemClick(null, item, item);
    // Idling commits the fragment change, so the lookup returns the new page, or null when the
    // item showed none.
    ShadowLooper.idleMainLooper();
    return activity.getSupportFragmentManager().findFragmentById(R.id.playerSettings);
  }

  /** Chooses the movie in the list and plays it (the first quality when it has several). */
  private static void play(MoviesActivity activity, String name) {
    ListView movies = activity.findViewById(R.id.moviesList);
    // Every row whose name matches is clicked, and settle then lets the selection reach the screen
    // before play is pressed.
    for (int i = 0; i < movies.getCount(); i++) {
      if (((MediaDetails) movies.getItemAtPosition(i)).getName().equals(name)) {
        movies.performItemClick(null, i, i);
      }
    }
    settle();
    activity.findViewById(R.id.playButton).performClick();
    Dialog qualities = ShadowDialog.getLatestDialog();
    // Only a movie with several qualities shows a dialog. Its first row is reached as the parent
    // of the first languageTextView and clicked.
    if (qualities != null && qualities.isShowing()) {
      ((View) qualities.findViewById(R.id.languageTextView).getParent()).performClick();
    }
    settle();
  }

  private static List<String> texts(RadioGroup group) {
    List<String> texts = new ArrayList<>();
    for (int i = 0; i < group.getChildCount(); i++) {
      RadioButton button = (RadioButton) group.getChildAt(i);
      // A star marks the checked button, for example "*English".
      texts.add((button.isChecked() ? "*" : "") + button.getText());
    }
    return texts;
  }

  private static void assertClosed(LicenceBaseActivity activity) {
    // A closed menu means both no fragment in playerSettings and the container gone.
    ShadowLooper.idleMainLooper();
    assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.playerSettings));
    assertEquals(View.GONE, activity.findViewById(R.id.playerSettings).getVisibility());
  }

  @Test
  public void menuOpensEachPageForItsPlayer() {
    TvActivity tv = start(TvActivity.class);
    tv.findViewById(R.id.videoPlayer).performClick();
    // The menu list is the same one that choose opens; its items are read as MenuItem titles.
    ListView menu = (ListView) shadowOf(tv.getApplication()).getLatestPopupWindow().getContentView();
    List<String> items = new ArrayList<>();
    for (int i = 0; i < menu.getAdapter().getCount(); i++) {
      items.add(((MenuItem) menu.getAdapter().getItem(i)).getTitle().toString());
    }
    assertEquals(Arrays.asList(tv.getString(R.string.video_player_aspect_ratio), tv.getString(R.string.video_player_video_fit),
        tv.getString(R.string.video_player_audio), tv.getString(R.string.video_player_subtitles)), items);

    Fragment page = choose(tv, 0);
    assertTrue(page instanceof VideoAspectRatioFragment);
    // A page learns which player it controls from the playerId argument.
    assertEquals(R.id.videoPlayer, page.getArguments().getInt("playerId"));
    assertEquals(View.VISIBLE, tv.findViewById(R.id.playerSettings).getVisibility());
    assertTrue(choose(tv, 1) instanceof VideoFitFragment);
    // A channel has no audio tracks: that page has nothing to show and the menu closes.
    choose(tv, 2);
    assertClosed(tv);

    MoviesActivity movies = start(MoviesActivity.class);
    play(movies, "The Long Road");
    assertTrue(choose(movies, 0) instanceof VideoAspectRatioFragment);
    assertTrue(choose(movies, 1) instanceof VideoFitFragment);
    // For a movie, the audio and subtitle items open the same track page, with trackType 0 and 1.
    assertEquals(0, choose(movies, 2).getArguments().getInt("trackType"));
    page = choose(movies, 3);
    assertEquals(1, page.getArguments().getInt("trackType"));
    assertEquals(R.id.videoPlayer, page.getArguments().getInt("playerId"));

    // With no user current, the fit page takes the default colours, as the aspect ratio page does.
    SessionManager.getInstance().setCurrent(null);
    assertTrue(choose(tv, 1) instanceof VideoFitFragment);
  }

  /**
   * The page checks the button of the player's value, follows its changes without sending them
   * back, and a tap sets the player's value; buttons[v] is the button of value v.
   */
  private static void checksFollowsAndSets(int item, int group, int... buttons) {
    TvActivity tv = start(TvActivity.class);
    VideoPlayerView player = tv.findViewById(R.id.videoPlayer);
    // Item 0 works on the aspect ratio and anything else on video fit. value is the player's
    // subject and set is its setter.
    BehaviorSubject<Integer> value = item == 0 ? player.getAspectRatio() : player.getVideoFit();
    IntConsumer set = item == 0 ? player::setAspectRatio : player::setVideoFit;
    List<Integer> sent = new ArrayList<>();
    // The subject replays its current value 0 on subscribe, which is why expected starts with 0
    // and buttons[0] is checked.
    value.subscribe(sent::add);
    RadioGroup radios = choose(tv, item).getView().findViewById(group);
    assertEquals(buttons[0], radios.getCheckedRadioButtonId());

    List<Integer> expected = new ArrayList<>(Arrays.asList(0));
    // Values are set from highest to lowest, each emitting once, even the final 0 that repeats the
    // start. For the aspect ratio, sent becomes 0, 2, 1, 0, and after each step the page checks
    // the button for that value.
    for (int v = buttons.length - 1; v >= 0; v--) {
      set.accept(v);
      expected.add(v);
      ShadowLooper.idleMainLooper();
      assertEquals(buttons[v], radios.getCheckedRadioButtonId());
    }
    // Equal lists show that the page did not send back the values it followed, since any echo
    // would add entries.
    assertEquals(expected, sent);

    // A tap on buttons[1] sets value 1 exactly once, so the aspect ratio ends with 0, 2, 1, 0, 1.
    radios.findViewById(buttons[1]).performClick();
    ShadowLooper.idleMainLooper();
    expected.add(1);
    assertEquals(expected, sent);
  }

  @Test
  public void aspectRatioPageFollowsPlayerAndSetsIt() {
    checksFollowsAndSets(0, R.id.aspectRadioGroup,
        R.id.aspectAutoRadioButton, R.id.aspect169RadioButton, R.id.aspect43RadioButton);
  }

  @Test
  public void videoFitPageFollowsPlayerAndSetsIt() {
    checksFollowsAndSets(1, R.id.videoFitRadioGroup,
        R.id.heightVideoFitRadioButton, R.id.widthVideoFitRadioButton);
  }

  @Test
  public void trackChoiceIsAppliedToPlayerThenSaved() {
    MoviesActivity movies = start(MoviesActivity.class);
    VideoPlayerView player = movies.findViewById(R.id.videoPlayer);
    // Taken before playing, this is the object the later asserts read to see what the page saved.
    TrackPreferences saved = user.getTrackPreferences();
    play(movies, "Quiet Harbour");
    RadioGroup audio = choose(movies, 2).getView().findViewById(R.id.tracksRadioGroup);
    // Quiet Harbour's stream has English and German audio, with English current.
    assertEquals(Arrays.asList("*English", "German"), texts(audio));
    audio.getChildAt(1).performClick();
    // The player switches to track 1 first, and only then is id 1 saved.
    assertEquals(1, player.getCurrentAudioTrack().getId());
    assertEquals(1, saved.getAudioTrack());
    // A choice the player refuses (its media gone) is not saved.
    player.stop();
    audio.getChildAt(0).performClick();
    assertEquals(1, saved.getAudioTrack());

    play(movies, "The Long Road");
    // The stream holds a German subtitle of its own; the movie's subtitle file is English.
    player.play(player.getUrl(), player.getAudioTracks(), new ArrayList<>(Arrays.asList(new Track(0, "de"))));
    // The subtitle page lists Off, then the stream's own tracks, then the movie's external file.
    // Off is checked while no subtitle is current.
    RadioGroup subtitles = choose(movies, 3).getView().findViewById(R.id.tracksRadioGroup);
    String off = movies.getString(R.string.video_player_subtitles_off);
    assertEquals(Arrays.asList("*" + off, "German", "English"), texts(subtitles));
    // Choosing the file writes it to disk, gives its path to the player, and saves the external
    // track's id.
    subtitles.getChildAt(2).performClick();
    // The loaded file reaches the player and is its subtitle track when the page opens again.
    assertTrue(new File(player.getExternalSubtitleFile()).isFile());
    assertEquals(movies.trackProvider.getExternalTracks().get(0).getId(), player.getCurrentSubtitleTrack().getId());
    assertEquals(movies.trackProvider.getExternalTracks().get(0).getId(), saved.getSubtitleTrack());
    // Reopened, the page now checks English, the current track.
    subtitles = choose(movies, 3).getView().findViewById(R.id.tracksRadioGroup);
    assertEquals(Arrays.asList(off, "German", "*English"), texts(subtitles));
    // The stream's German track has id 0, and that id is saved.
    subtitles.getChildAt(1).performClick();
    assertEquals(0, player.getCurrentSubtitleTrack().getId());
    assertEquals(0, saved.getSubtitleTrack());
    // Off clears the player's subtitle and saves -1.
    subtitles.getChildAt(0).performClick();
    assertNull(player.getCurrentSubtitleTrack());
    assertEquals(-1, saved.getSubtitleTrack());
    // The next movie starts without the file.
    subtitles.getChildAt(2).performClick();
    play(movies, "The Long Road");
    assertNull(player.getCurrentSubtitleTrack());
  }

  @Test
  public void focusLeavingPageClosesPlayerMenu() {
    TvActivity tv = start(TvActivity.class);
    // Moving focus from a button on the page to the search field outside it closes the menu.
    choose(tv, 1).getView().findViewById(R.id.widthVideoFitRadioButton).requestFocus();
    tv.findViewById(R.id.searchField).requestFocus();
    assertClosed(tv);

    choose(tv, 0);
    // The back key closes an open page as well.
    tv.onBackPressed();
    assertClosed(tv);

    // A page open when the activity is recreated does not come back with the new player.
    ActivityController<TvActivity> controller = Robolectric.buildActivity(TvActivity.class).setup();
    // The page is opened on the first instance; recreate builds a new one with its own player.
    choose(controller.get(), 0);
    assertClosed(controller.recreate().get());
  }
}
