/*
 * Checks MainActivity's launcher page against the portal that PortalTest provides: its background
 * and logo images, how section tiles are split into pages, tile clicks that start section
 * activities and log statistics, a tile's colours, measuring and saved state, and what happens
 * when the portal is unreachable. launching builds the activity with no current user, restores the
 * user and replaces the back stack with a MainFragment. The other helpers settle first, then read
 * the pager, its SectionPagerAdapter and the LauncherButton children of each page's
 * contentContainer.
 */
package unnamed;

import static java.util.Arrays.asList;
import static java.util.stream.Collectors.toList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.infomir.ministraphones.R;
import com.infomir.stalkertv.MainActivity;
import com.infomir.stalkertv.MoviesActivity;
import com.infomir.stalkertv.RadioActivity;
import com.infomir.stalkertv.TvActivity;
import com.infomir.stalkertv.users.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.IntStream;

import portal.PortalServer;

public class LauncherTest extends PortalTest {

  /** MainActivity showing MainFragment, as a login from the accounts list leaves it. */
  static MainActivity launcher() {
    return launching().get();
  }

  private static ActivityController<MainActivity> launching() {
    // Setup runs with no current user, and the user is restored before MainFragment is added, so
    // the fragment loads that user's sections.
    User user = SessionManager.getInstance().getCurrentUser();
    SessionManager.getInstance().setCurrent(null);
    ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    SessionManager.getInstance().setCurrent(user);
    FragmentManager fm = controller.get().getSupportFragmentManager();
    // Popping inclusively from null empties the whole back stack, so MainFragment is the only page
    // in main_fragment, as after a login from the accounts list.
    fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    AppUtils.showFragment(fm, R.id.main_fragment, new MainFragment());
    return controller;
  }

  private static ViewPager pager(MainActivity activity) {
    return shown(activity).getView().findViewById(R.id.viewPager);
  }

  static Fragment shown(MainActivity activity) {
    // shown, pager, adapter and pages all pass through here, so each reads the screen after
    // settle() has run.
    settle();
    return activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
  }

  private static SectionPagerAdapter adapter(MainActivity activity) {
    return (SectionPagerAdapter) pager(activity).getAdapter();
  }

  static List<List<LauncherButton>> pages(MainActivity activity) {
    SectionPagerAdapter adapter = adapter(activity);
    // Every adapter page is a fragment whose contentContainer holds one tile per child in display
    // order. The result is a list of pages, each a list of tiles, and the cast fails if a child is
    // not a LauncherButton.
    return IntStream.range(0, adapter.getCount()).mapToObj(i -> {
      ViewGroup tiles = adapter.getItem(i).getView().findViewById(R.id.contentContainer);
      return IntStream.range(0, tiles.getChildCount()).mapToObj(j -> (LauncherButton) tiles.getChildAt(j))
          .collect(toList());
    }).collect(toList());
  }

  private static List<List<String>> titles(MainActivity activity) {
    return pages(activity).stream().map(page -> page.stream().map(LauncherTest::title).collect(toList()))
        .collect(toList());
  }

  private static String title(View tile) {
    return ((TextView) tile.findViewById(R.id.titleView)).getText().toString();
  }

  private static boolean fullWidth(MainActivity activity, int page) {
    // The page fragment's arguments carry the full_width_mode flag it was created with.
    return adapter(activity).getItem(page).getArguments().getBoolean("full_width_mode");
  }

  private static Drawable icon(View tile) {
    return ((ImageView) tile.findViewById(R.id.iconView)).getDrawable();
  }

  private static int[] colors(View tile) {
    // getColors gives the gradient's start and end colours in that order.
    return ((GradientDrawable) tile.findViewById(R.id.buttonView).getBackground()).getColors();
  }

  @Test
  public void launcherLoadsLookAndPagesSectionTiles() {
    loggedIn();
    MainActivity activity = launcher();
    View root = shown(activity).getView();
    assertTrue(root.getBackground() instanceof GlideBitmapDrawable);
    Drawable logo = ((ImageView) root.findViewById(R.id.logoView)).getDrawable();
    // The logo may still be cross-fading, so either it or the second layer of its
    // TransitionDrawable must be the loaded image.
    assertTrue(logo instanceof GlideBitmapDrawable
        || ((TransitionDrawable) logo).getDrawable(1) instanceof GlideBitmapDrawable);

    // 3 x 1 tiles a page; pages after the first are full width too
    assertEquals(asList(asList("TV", "Video club", "Radio"), asList("Settings")), titles(activity));
    assertTrue(fullWidth(activity, 0) && fullWidth(activity, 1));
    // The "test" account has no Radio section, so Settings moves onto the first page and only one
    // full-width page remains.
    loggedIn("test");
    activity = launcher();
    assertEquals(asList(asList("TV", "Video club", "Settings")), titles(activity));
    assertTrue(fullWidth(activity, 0));
  }

  @Test
  public void launcherKeepsItsPageWhenRecreated() {
    loggedIn();
    ActivityController<MainActivity> controller = launching();
    // recreate destroys and rebuilds the activity, so the new pager has to restore page 1 from the
    // saved state.
    pager(controller.get()).setCurrentItem(1);
    assertEquals(1, pager(controller.recreate().get()).getCurrentItem());
  }

  @Test
  public void noEnabledSectionMarksSessionInactive() {
    // The "none" account has no enabled section, and showing the launcher must then mark the
    // session inactive.
    User user = loggedIn("none");
    shown(launcher());
    assertFalse(user.isActive());
  }

  @Test
  public void failedSectionsLeaveSettingsAloneUntilAResumeLoadsThem() throws Exception {
    User user = loggedIn();
    // Starting and then stopping a server leaves an address nobody listens on, so every section
    // request fails.
    PortalServer gone = new PortalServer();
    gone.start(0);
    user.setServer(gone.getAddress());
    gone.stop();
    Throwable[] crash = new Throwable[1];
    // Errors thrown on other threads would otherwise pass unseen, so the handler keeps any
    // uncaught throwable for the assertNull below.
    Thread.UncaughtExceptionHandler handler = Thread.currentThread().getUncaughtExceptionHandler();
    Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> crash[0] = e);
    try {
      ActivityController<MainActivity> controller = launching();
      MainActivity activity = controller.get();
      // Only the Settings tile remains, on one page that is not full width.
      assertEquals(asList(asList("Settings")), titles(activity));
      assertFalse(fullWidth(activity, 0));
      assertNull(crash[0]);
      // Pointing back at the live portal and running pause then resume reloads the sections into
      // the same activity.
      user.setServer(portal.getAddress());
      controller.pause().resume();
      assertEquals(asList(asList("TV", "Video club", "Radio"), asList("Settings")), titles(activity));
    } finally {
      // The previous handler is restored so the capture does not reach later tests on this thread.
      Thread.currentThread().setUncaughtExceptionHandler(handler);
    }
  }

  @Test
  public void tilesStartSectionsAndShowSettings() {
    loggedIn();
    MainActivity activity = launcher();
    List<List<LauncherButton>> pages = pages(activity);
    Class<?>[] sections = {TvActivity.class, MoviesActivity.class, RadioActivity.class};
    String[] events = {"navigate to tv", "navigate to vod", "navigate to radio"};
    for (int i = 0; i < 3; i++) {
      // Clearing the log makes index 0 of the Statistics entries the one this click wrote.
      ShadowLog.clear();
      pages.get(0).get(i).performClick();
      // getNextStartedActivity takes the intent off the queue, so each round sees only its own
      // click.
      assertEquals(sections[i].getName(),
          Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
      assertEquals(events[i], ShadowLog.getLogsForTag("Statistics").get(0).msg);
    }
    // The Settings tile swaps the page for SettingsFragment instead of starting an activity.
    pages.get(1).get(0).performClick();
    assertTrue(shown(activity) instanceof SettingsFragment);
  }

  @Test
  public void tileShowsDarkensSquaresAndKeepsItsState() {
    loggedIn();
    MainActivity activity = launcher();
    // The first tile is TV, whose gradient ends at each channel times 0.75 with fractions dropped:
    // 30, 136 and 229 become 22.5, 102 and 171.75, so 22, 102 and 171.
    LauncherButton tile = pages(activity).get(0).get(0);
    assertEquals("TV", title(tile));
    assertTrue(icon(tile) != null);
    // #1E88E5 darkened by 0.25, fractions dropped
    assertArrayEquals(new int[] {0xFF1E88E5, Color.rgb(22, 102, 171)}, colors(tile));

    // The width is exactly 300 and the height at most 200. The tile measures square at the smaller
    // bound, 200 by 200.
    tile.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.AT_MOST));
    assertEquals(200, tile.getMeasuredWidth());
    assertEquals(200, tile.getMeasuredHeight());

    // Hierarchy state is saved only for views that have an id, and it is keyed by that id.
    tile.setId(7);
    SparseArray<Parcelable> state = new SparseArray<>();
    tile.saveHierarchyState(state);
    // Writing the state to a Parcel and reading it back through CREATOR proves it survives
    // parcelling, not just an in-memory handoff.
    Parcel parcel = Parcel.obtain();
    state.get(7).writeToParcel(parcel, 0);
    parcel.setDataPosition(0);
    state.put(7, LauncherButton.SavedState.CREATOR.createFromParcel(parcel));
    // A new tile with the same id gets its title, icon and colours from the restored state alone.
    LauncherButton recreated = new LauncherButton(activity);
    recreated.setId(7);
    recreated.restoreHierarchyState(state);
    assertEquals("TV", title(recreated));
    assertTrue(icon(recreated) != null);
    assertArrayEquals(colors(tile), colors(recreated));
  }
}
