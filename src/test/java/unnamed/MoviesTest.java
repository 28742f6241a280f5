/*
 * Runs MoviesActivity for a logged-in user against the test portal. It checks the movie list's
 * search, favourites filter and sort, the category and genre spinners, the HTML description page
 * loaded into the WebView, the seasons menu, and playback with quality choice and subtitles. The
 * DeviceFilter shadow keeps list filtering off the calling thread. So every helper that acts on
 * the screen (pick, choose, search) settles afterwards, and names reads the adapters only once the
 * results are published.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Dialog;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.infomir.ministraphones.R;
import com.infomir.stalkertv.MoviesActivity;
import com.infomir.stalkertv.extensions.videoplayer.VideoPlayerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** The video club, behind the licence gate, with the genre filter in the background as on a device. */
@Config(shadows = MoviesTest.DeviceFilter.class)
public class MoviesTest extends PortalTest {

  /**
   * Set by start and by the reopening steps; view() looks ids up in whichever activity is current.
   */
  private MoviesActivity activity;

  private MoviesActivity start() {
    loggedIn();
    // The player turns the screen to landscape only where auto-rotation is on.
    Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(), "accelerometer_rotation", 0);
    activity = Robolectric.buildActivity(MoviesActivity.class).setup().get();
    settle();
    return activity;
  }

  private <T extends View> T view(int id) {
    return activity.findViewById(id);
  }

  private List<String> names(int listId) {
    // Serves ListView and Spinner alike. Movies are shown by name, genres by title, and any other
    // item, such as a season row, by its string form.
    Adapter adapter = ((android.widget.AdapterView<?>) view(listId)).getAdapter();
    List<String> names = new ArrayList<>();
    for (int i = 0; i < adapter.getCount(); i++) {
      Object item = adapter.getItem(i);
      names.add(item instanceof MediaDetails ? ((MediaDetails) item).getName()
          : item instanceof Genre ? ((Genre) item).getTitle() : String.valueOf(item));
    }
    return names;
  }

  private void pick(int spinnerId, int position) {
    ((Spinner) view(spinnerId)).setSelection(position);
    settle();
  }

  private void choose(String movie) {
    ListView list = view(R.id.moviesList);
    // The list position is also used as the child index, so the movie must be among the rows
    // currently laid out.
    int position = names(R.id.moviesList).indexOf(movie);
    list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
    settle();
  }

  private String page() {
    // The description page is the HTML last passed to loadDataWithBaseURL.
    return shadowOf((WebView) view(R.id.webView)).getLastLoadDataWithBaseURL().data;
  }

  private void search(String text) throws InterruptedException {
    ((EditText) view(R.id.searchEditText)).setText(text);
    // Typing alone must not put the query into the movie settings. The 1100 ms sleep outlasts the
    // wait before it does, and settle then lets the filtered list publish.
    assertFalse(text.equals(activity.getCurrentUser().getMovieSettings().getSearchQuery()));
    Thread.sleep(1100);
    settle();
  }

  @Test
  public void listFollowsSearchFavouritesAndSortAndChoosingSelects() throws Exception {
    start();
    // Without a search or a category the list holds all four movies in portal order, and the genre
    // spinner stays hidden.
    assertEquals(Arrays.asList("Night Shift", "Quiet Harbour", "The Long Road", "Old Reel"), names(R.id.moviesList));
    assertEquals(View.GONE, view(R.id.genresSpinner).getVisibility());

    search("road");
    assertEquals(Arrays.asList("The Long Road"), names(R.id.moviesList));
    // Leaving the search field leaves no dialog over the screen.
    view(R.id.searchEditText).requestFocus();
    view(R.id.searchEditText).clearFocus();
    assertEquals(null, ShadowDialog.getLatestDialog());
    // Clearing the search brings back every movie, and the favourite checkbox then keeps only
    // Quiet Harbour.
    search("");
    view(R.id.favoriteCheckBox).performClick();
    settle();
    assertEquals(Arrays.asList("Quiet Harbour"), names(R.id.moviesList));
    // The second click unticks favourites, and sort position 1 orders all four movies by name.
    view(R.id.favoriteCheckBox).performClick();
    pick(R.id.sortSpinner, 1);
    assertEquals(Arrays.asList("Night Shift", "Old Reel", "Quiet Harbour", "The Long Road"), names(R.id.moviesList));

    choose("Old Reel");
    // The choice is kept as the selected movie in the user's movie settings, read through
    // getValue.
    assertEquals("Old Reel", activity.getCurrentUser().getMovieSettings().getSelectedMovie().getValue().getName());
  }

  /** The first category pick comes before the genre list is narrowed to it. */
  @Test
  public void categoryShowsItsGenresAndAllItsMovies() {
    start();
    // Category 1 lists an All genres entry before its own genres, and shows all its movies until a
    // genre is picked.
    pick(R.id.categoriesSpinner, 1);
    assertEquals(Arrays.asList("All genres", "Drama", "Comedy", "Adventure"), names(R.id.genresSpinner));
    assertEquals(Arrays.asList("Quiet Harbour", "The Long Road", "Old Reel"), names(R.id.moviesList));
    // With All genres at position 0, position 2 is Comedy, which leaves only Quiet Harbour.
    pick(R.id.genresSpinner, 2);
    assertEquals(Arrays.asList("Quiet Harbour"), names(R.id.moviesList));

    pick(R.id.categoriesSpinner, 2);
    assertEquals(Arrays.asList("All genres", "Crime", "Sitcom"), names(R.id.genresSpinner));
    assertEquals(Arrays.asList("Night Shift"), names(R.id.moviesList));
    // Position 0 means no category, so the genres are hidden again and all four movies return.
    pick(R.id.categoriesSpinner, 0);
    assertEquals(View.GONE, view(R.id.genresSpinner).getVisibility());
    assertEquals(4, names(R.id.moviesList).size());

    // Reopened under a category with genres, the genre list waits for a pick.
    pick(R.id.categoriesSpinner, 1);
    // The new activity replaces the field, so the assertion reads the reopened screen rather than
    // the old one.
    activity = Robolectric.buildActivity(MoviesActivity.class).setup().get();
    settle();
    assertEquals(View.GONE, view(R.id.genresSpinner).getVisibility());
  }

  @Test
  public void descriptionPageShowsTheChosenMovie() {
    start();
    choose("The Long Road");
    String page = page();
    // Both ratings are formatted with the default locale so the decimal separator matches the
    // page. The poster source must be built from the user's images URL.
    for (String part : new String[] {"<big>The Long Road</big>", "The Long Road Home", "2015",
        String.format(Locale.getDefault(), "%.2f", 7.5), String.format(Locale.getDefault(), "%.2f", 7.2),
        "Drama, Adventure", "Anna Berg", "John Doe, Mary Major", "Two friends cross a continent.",
        "src=\"" + activity.getCurrentUser().getImagesUrl() + "/files/poster-1.png\""}) {
      assertTrue(part, page.contains(part));
    }
    // Choosing another movie reloads the page, and fields from the previous movie must not remain.
    choose("Quiet Harbour");
    assertTrue(page().contains("<big>Quiet Harbour</big>"));
    assertFalse(page().contains("Anna Berg"));
  }

  @Test
  public void missingOrZeroValuesAreLeftOutOfThePage() {
    start();
    choose("Old Reel");
    String page = page();
    // Old Reel lacks these values or has them as zero, so none of their labels followed by a colon
    // may appear.
    for (int label : new int[] {R.string.year, R.string.kinopoisk, R.string.imdb, R.string.director,
        R.string.actors, R.string.description}) {
      assertFalse(page.contains(activity.getString(label) + ":"));
    }
    // Without a poster there is no img tag. The title is followed straight by its two breaks, and
    // the genre text closes the paragraph.
    assertFalse(page.contains("<img"));
    assertTrue(page.contains("<big>Old Reel</big><br/><br/>"));
    assertTrue(page.contains("Drama</p>"));
  }

  /** Opened while no user is current: the screen comes up without its menu. */
  @Test
  public void opensWithoutAUser() {
    activity = Robolectric.buildActivity(MoviesActivity.class).setup().get();
    settle();
    // With no current user the description button is never there, so the lookup returns null.
    assertEquals(null, view(R.id.descriptionRadioButton));
  }

  @Test
  public void menuSwitchesDescriptionAndSeasons() {
    start();
    // Night Shift has seasons, so the seasons button is visible.
    choose("Night Shift");
    View seasons = view(R.id.seasonsRadioButton);
    assertEquals(View.VISIBLE, seasons.getVisibility());
    // The seasons button swaps the info container for a list of the seasons, and the description
    // button swaps them back.
    seasons.performClick();
    assertEquals(View.VISIBLE, view(R.id.listView).getVisibility());
    assertEquals(View.GONE, view(R.id.movieInfoContainer).getVisibility());
    assertEquals(Arrays.asList("Season 1", "Season 2"), names(R.id.listView));
    view(R.id.descriptionRadioButton).performClick();
    assertEquals(View.GONE, view(R.id.listView).getVisibility());
    assertEquals(View.VISIBLE, view(R.id.movieInfoContainer).getVisibility());

    // Quiet Harbour has no seasons, so the same button is hidden again.
    choose("Quiet Harbour");
    assertEquals(View.GONE, seasons.getVisibility());
  }

  @Test
  public void playChoosesQualityAndLoadsSubtitles() {
    start();
    VideoPlayerView player = view(R.id.videoPlayer);
    choose("Quiet Harbour");
    // A movie with a single stream plays at once, without a quality dialog.
    view(R.id.playButton).performClick();
    assertTrue(player.getUrl().endsWith("/streams/quiet-harbour.mp4"));
    assertEquals(null, ShadowDialog.getLatestDialog());

    choose("The Long Road");
    // Two rounds check that playing again shows the dialog again, and that the subtitles are still
    // one external track rather than two.
    for (int round = 0; round < 2; round++) {
      view(R.id.playButton).performClick();
      Dialog dialog = ShadowDialog.getLatestDialog();
      // The dialog content holds one container whose children are the quality rows, the first of
      // which ends in (720).
      ViewGroup rows = (ViewGroup) ((ViewGroup) dialog.findViewById(R.id.dialogContent)).getChildAt(0);
      assertEquals(2, rows.getChildCount());
      assertTrue(((TextView) rows.getChildAt(0).findViewById(R.id.qualityTextView)).getText().toString().endsWith("(720)"));
      // Tapping the second row closes the dialog and plays the 1080 stream.
      rows.getChildAt(1).performClick();
      assertFalse(dialog.isShowing());
      assertTrue(player.getUrl().endsWith("/streams/long-road-1080.mp4"));
      settle();
      // Once settled, the movie's subtitle file is the player's only external track.
      assertEquals(1, activity.trackProvider.getExternalTracks().size());
    }
  }

  /** The real Filter: it filters on its own thread and publishes on the main looper, as on a device. */
  @Implements(Filter.class)
  public static class DeviceFilter {
    /**
     * Robolectric fills this with the Filter instance that the shadow is attached to.
     */
    @RealObject private Filter real;

    @Implementation
    protected void filter(CharSequence constraint, Filter.FilterListener listener) {
      // The @Direct reflector call runs the real Filter code instead of coming back into this
      // shadow, which would call itself again.
      reflector(FilterReflector.class, real).filter(constraint, listener);
    }

    @ForType(Filter.class)
    interface FilterReflector {
      @Direct
      void filter(CharSequence constraint, Filter.FilterListener listener);
    }
  }
}
