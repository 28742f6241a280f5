/*
 * Drives RadioActivity under Robolectric against the local PortalServer, checking the station
 * list, its filter bar, playback through RadioService and favourites. Each test logs in first;
 * start() then hands a real RadioService's binder to the shadow application, so the activity's
 * bindService connects to that same object. It also lets ShadowMediaPlayer prepare any source and
 * records the MediaPlayer the service creates. names, row, showsPlaying and isCurrent read what
 * the list actually holds and draws, and resetHooks undoes any RxJava scheduler hook a test
 * installed.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ListView;
import android.widget.Spinner;

import com.infomir.ministraphones.R;
import com.infomir.stalkertv.RadioActivity;
import com.infomir.stalkertv.services.RadioService;
import com.infomir.stalkertv.users.User;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

/** The radio section behind the licence gate: stations, filter bar, RadioService, favourites. */
public class RadioTest extends PortalTest {

  private User user;
  private RadioService service;
  private RadioActivity activity;
  private ListView list;
  /**
   * The most recent MediaPlayer created, captured by the create listener set in start(); the
   * playback tests inspect it through its shadow.
   */
  private MediaPlayer player;

  @After
  public void resetHooks() {
    // RxJava hooks are global, so an IO scheduler replaced by one test would otherwise hold back
    // the work of later tests.
    RxJavaHooks.reset();
  }

  /** Behind the gate: RadioActivity, with RadioService bound to it as the system binds it. */
  private void start() {
    bindable();
    // Every data source reports a 60000 ms duration and a 0 ms preparation delay, so prepare
    // completes at once for any stream URL.
    ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    ShadowMediaPlayer.setCreateListener((created, shadow) -> player = created);
    // setup() takes the activity through create, start and resume, so the service binding and the
    // first station request are under way before the list is read.
    activity = Robolectric.buildActivity(RadioActivity.class).setup().get();
    list = activity.findViewById(R.id.radioList);
  }

  private Application bindable() {
    Application app = RuntimeEnvironment.getApplication();
    // The service is created once here and its binder is returned for every bind to this
    // component, so the test's service field and the activity's connection share one instance.
    service = Robolectric.buildService(RadioService.class).create().get();
    shadowOf(app).setComponentNameAndServiceForBindService(
        new ComponentName(app, RadioService.class), service.onBind(null));
    return app;
  }

  /** The station names the list holds, in its order. */
  private List<String> names() {
    List<String> names = new ArrayList<>();
    for (int i = 0; i < list.getCount(); i++) {
      names.add(((Station) list.getItemAtPosition(i)).getName());
    }
    return names;
  }

  /** The row the list draws for a station after a frame; null when it is off screen. */
  private View row(String name) {
    // Running the looper for 50 ms lets the list lay out pending data changes, so its child views
    // match the adapter.
    shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(50));
    int position = names().indexOf(name);
    // Children exist only for visible positions, so the index is shifted by the first visible one:
    // a station at position 3 with position 2 first on screen is child 1. An off-screen or unknown
    // station gives an index outside the children, and getChildAt then returns null.
    return list.getChildAt(position - list.getFirstVisiblePosition());
  }

  /** The row as the list draws it: the play button shows pause while the station plays. */
  private boolean showsPlaying(String name) {
    ImageButton button = row(name).findViewById(R.id.playButton);
    // The button is compared by the resource its drawable was created from, because the pause icon
    // is what marks a playing row.
    return shadowOf(button.getDrawable()).getCreatedFromResId() == android.R.drawable.ic_media_pause;
  }

  /** The current station's row shows its name in the active colour. */
  private boolean isCurrent(String name) {
    TextView text = row(name).findViewById(R.id.nameTextView);
    // The active colour comes from the user's logo data, so the check follows whatever the portal
    // supplied.
    return text.getCurrentTextColor() == user.getLogoData().getActiveColor();
  }

  @Test
  public void stationsLoadAndFollowTheFilterBar() throws InterruptedException {
    user = loggedIn();
    TestScheduler io = new TestScheduler(); // holds the portal's answer until triggered
    RxJavaHooks.setOnIOScheduler(scheduler -> io);
    start();
    // While the TestScheduler holds the IO work the progress bar stays visible; it only goes once
    // the answer is released and settled.
    assertEquals(View.VISIBLE, activity.findViewById(R.id.progressBar).getVisibility());
    io.triggerActions();
    settle();
    assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
    assertEquals(Arrays.asList("Jazz Lounge", "City Talk", "Rock Wave", "Ambient Sky"), names());

    CheckBox favourites = activity.findViewById(R.id.radioFilter).findViewById(R.id.favoriteCheckBox);
    // With the favourites box checked only City Talk remains, the one station the portal marks as
    // favourite; the second click clears the filter again.
    favourites.performClick();
    ShadowLooper.idleMainLooper();
    assertEquals(Arrays.asList("City Talk"), names());
    favourites.performClick();
    Spinner sort = activity.findViewById(R.id.sortingSpinner);
    // Spinner changes reach the list only once the main looper runs, hence the idle before reading
    // names.
    sort.setSelection(3);
    ShadowLooper.idleMainLooper();
    assertEquals(Arrays.asList("Rock Wave", "Jazz Lounge", "City Talk", "Ambient Sky"), names());

    EditText search = activity.findViewById(R.id.searchEditText);
    // The spaces and newline around the word do not stop the match: in the end only Rock Wave is
    // left.
    search.setText(" wave\n ");
    ShadowLooper.idleMainLooper();
    // Right after typing, the list still holds all four stations; the search is applied later.
    assertEquals(4, names().size());
    Thread.sleep(1200);
    // The search reaches the filter on the main thread, when its looper runs.
    assertEquals("", user.getRadioState().getSearchText());
    settle();
    assertEquals(Arrays.asList("Rock Wave"), names());
  }

  /** Left before the service connects (a quick rotation): the binding is undone all the same. */
  @Test
  public void leavingBeforeTheServiceConnectsUnbindsIt() {
    user = loggedIn();
    Application app = bindable();
    Robolectric.buildActivity(RadioActivity.class).create().start().stop().destroy();
    ShadowLooper.idleMainLooper();
    assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
  }

  @Test
  public void playAndStopAStation() {
    user = loggedIn();
    start();
    settle();
    // A click on a row's play button both makes that station current and starts it in the service.
    row("City Talk").findViewById(R.id.playButton).performClick();
    ShadowLooper.idleMainLooper();
    assertEquals("City Talk", user.getRadioState().getCurrentStation().getValue().getName());
    // The stream URL is the portal address plus /streams/ and the station's file, here
    // city-talk.mp3.
    assertEquals(DataSource.toDataSource(portal.getAddress() + "/streams/city-talk.mp3"),
        shadowOf(player).getDataSource());
    assertTrue(player.isPlaying());
    assertTrue(service.isPlaying());
    assertTrue(showsPlaying("City Talk"));
    // Jazz Lounge, first in the list, is not drawn in the active colour once another station is
    // current.
    assertFalse(isCurrent("Jazz Lounge"));

    row("City Talk").findViewById(R.id.playButton).performClick();
    ShadowLooper.idleMainLooper();
    assertFalse(service.isPlaying());
    // END is the state after release(), so a second click on the playing row frees the player
    // rather than pausing it.
    assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    assertFalse(showsPlaying("City Talk"));
  }

  @Test
  public void playbackErrorResetsTheRowAndSaysSo() {
    user = loggedIn();
    start();
    settle();
    row("Rock Wave").findViewById(R.id.playButton).performClick();
    ShadowLooper.idleMainLooper();
    assertTrue(showsPlaying("Rock Wave"));
    // Simulates the player reporting an error: the service stops, the row shows play again but
    // keeps the current colour, and a toast shows the playback error text.
    shadowOf(player).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
    ShadowLooper.idleMainLooper();
    assertFalse(service.isPlaying());
    assertFalse(showsPlaying("Rock Wave"));
    assertTrue(isCurrent("Rock Wave"));
    assertEquals(activity.getString(R.string.playback_error), ShadowToast.getTextOfLatestToast());
  }

  @Test
  @Config(qualifiers = "w320dp-h160dp") // two rows on screen
  public void playbackBroadcastsPlayAndPauseAndTheListScrollsToTheStation() {
    user = loggedIn();
    start();
    settle();
    // Selecting position 3 brings Ambient Sky on screen, so its row exists to be clicked.
    list.setSelection(3);
    row("Ambient Sky").findViewById(R.id.playButton).performClick();
    assertTrue(showsPlaying("Ambient Sky"));
    list.setSelection(0);
    // After scrolling back the row is off screen and null; the broadcast below has to scroll the
    // list to it again.
    assertNull(row("Ambient Sky"));

    activity.sendBroadcast(new Intent("com.infomir.stalkertv.VideoPlayerView.ACTION_PLAY_PAUSE"));
    // 600 ms of looper time lets the broadcast receiver toggle playback and the list finish
    // scrolling to the station.
    shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(600));
    assertFalse(service.isPlaying());
    assertNotNull(row("Ambient Sky"));
    assertFalse(showsPlaying("Ambient Sky"));

    activity.sendBroadcast(new Intent("com.infomir.stalkertv.VideoPlayerView.ACTION_PLAY"));
    shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(600));
    assertTrue(service.isPlaying());
    assertTrue(showsPlaying("Ambient Sky"));
  }

  @Test
  public void favouriteToggleIsStoredAtThePortalAndFiltered() {
    user = loggedIn();
    start();
    settle();
    row("Jazz Lounge").findViewById(R.id.favoriteCheckBox).performClick();
    settle();
    // portalFavourite fetches the stations again, so this checks the value stored at the portal
    // rather than the checkbox state.
    assertTrue(portalFavourite("Jazz Lounge"));
    ((CheckBox) activity.findViewById(R.id.radioFilter).findViewById(R.id.favoriteCheckBox)).performClick();
    ShadowLooper.idleMainLooper();
    // City Talk was already a favourite, so two stations pass the favourite filter now.
    assertEquals(Arrays.asList("Jazz Lounge", "City Talk"), names());

    row("Jazz Lounge").findViewById(R.id.favoriteCheckBox).performClick();
    settle();
    // Clearing the flag while the favourite filter is on removes the row from the list at once.
    assertEquals(Arrays.asList("City Talk"), names());
    assertFalse(portalFavourite("Jazz Lounge"));
  }

  private boolean portalFavourite(String name) {
    // Blocks on a fresh request for the stations; a name the portal does not know fails the test
    // with that name.
    for (Station station : user.getRadioStations().toBlocking().first()) {
      if (station.getName().equals(name)) {
        return station.isFavorite();
      }
    }
    throw new AssertionError(name);
  }
}
