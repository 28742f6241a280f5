package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Parcel;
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
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LauncherTest extends PortalTest {

  /** MainActivity showing MainFragment, as a login from the accounts list leaves it. */
  static MainActivity launcher() {
    User user = SessionManager.getInstance().getCurrentUser();
    SessionManager.getInstance().setCurrent(null);
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    SessionManager.getInstance().setCurrent(user);
    FragmentManager fm = activity.getSupportFragmentManager();
    fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    AppUtils.showFragment(fm, R.id.main_fragment, new MainFragment());
    settle();
    return activity;
  }

  static Fragment shown(MainActivity activity) {
    settle();
    return activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
  }

  /** The pages' tiles, by title. */
  static List<List<LauncherButton>> pages(MainActivity activity) {
    ViewPager pager = shown(activity).getView().findViewById(R.id.viewPager);
    List<List<LauncherButton>> pages = new ArrayList<>();
    for (int i = 0; i < pager.getAdapter().getCount(); i++) {
      pager.setCurrentItem(i, false);
      settle();
      ViewGroup tiles = ((SectionPagerAdapter) pager.getAdapter()).getItem(i).getView()
          .findViewById(R.id.contentContainer);
      List<LauncherButton> page = new ArrayList<>();
      for (int j = 0; j < tiles.getChildCount(); j++) page.add((LauncherButton) tiles.getChildAt(j));
      pages.add(page);
    }
    return pages;
  }

  static List<List<String>> titles(MainActivity activity) {
    List<List<String>> titles = new ArrayList<>();
    for (List<LauncherButton> page : pages(activity)) {
      List<String> names = new ArrayList<>();
      for (LauncherButton tile : page) names.add(((TextView) tile.findViewById(R.id.titleView)).getText().toString());
      titles.add(names);
    }
    return titles;
  }

  private static boolean fullWidth(MainActivity activity, int page) {
    ViewPager pager = shown(activity).getView().findViewById(R.id.viewPager);
    return ((SectionPagerAdapter) pager.getAdapter()).getItem(page).getArguments().getBoolean("full_width_mode");
  }

  private static User loggedInAs(String login) {
    User user = account(login, login);
    user.authorize(false).toBlocking().first();
    SessionManager.getInstance().setCurrent(user);
    return user;
  }

  @Test
  public void launcherLoadsLookAndPagesSectionTiles() {
    loggedIn();
    MainActivity activity = launcher();
    View root = shown(activity).getView();

    assertTrue(root.getBackground() instanceof GlideBitmapDrawable);
    ImageView logo = root.findViewById(R.id.logoView);
    Drawable loaded = logo.getDrawable();
    if (loaded instanceof TransitionDrawable) loaded = ((TransitionDrawable) loaded).getDrawable(1);
    assertTrue(loaded instanceof GlideBitmapDrawable);
    assertEquals(Arrays.asList(Arrays.asList("TV", "Video club", "Radio"), Arrays.asList("Settings")),
        titles(activity));
    assertTrue(fullWidth(activity, 0));
    assertTrue(fullWidth(activity, 1));
  }

  @Test
  public void pageSplitFillsAFullFirstPage() {
    loggedInAs("test");
    MainActivity activity = launcher();
    assertEquals(Arrays.asList(Arrays.asList("TV", "Video club", "Settings")), titles(activity));
    assertTrue(fullWidth(activity, 0));
  }

  @Test
  public void noEnabledSectionMarksSessionInactive() {
    User user = loggedInAs("none");
    launcher();
    assertFalse(user.isActive());
  }

  @Test
  public void failedSectionsLeaveSettingsAlone() {
    loggedIn();
    portal.stop();
    portal = null;
    Throwable[] crash = new Throwable[1];
    Thread.UncaughtExceptionHandler handler = Thread.currentThread().getUncaughtExceptionHandler();
    Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> crash[0] = e);
    try {
      MainActivity activity = launcher();
      assertEquals(Arrays.asList(Arrays.asList("Settings")), titles(activity));
      assertFalse(fullWidth(activity, 0));
      assertEquals(null, crash[0]);
    } finally {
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
      ShadowLog.clear();
      pages.get(0).get(i).performClick();
      Intent started = Shadows.shadowOf(activity).getNextStartedActivity();
      assertEquals(sections[i].getName(), started.getComponent().getClassName());
      assertEquals(events[i], ShadowLog.getLogsForTag("Statistics").get(0).msg);
    }
    pages.get(1).get(0).performClick();
    assertTrue(shown(activity) instanceof SettingsFragment);
  }

  @Test
  public void tileShowsDarkensSquaresAndKeepsItsState() {
    loggedIn();
    MainActivity activity = launcher();
    LauncherButton tile = new LauncherButton(activity);
    tile.setId(7);
    tile.setTitleText("Tv");
    tile.setIconResource(R.drawable.ic_tv);
    tile.setButtonColor(Color.argb(255, 200, 100, 0));
    tile.setCounter(3);

    assertEquals("Tv", ((TextView) tile.findViewById(R.id.titleView)).getText().toString());
    assertTrue(((ImageView) tile.findViewById(R.id.iconView)).getDrawable() != null);
    int[] gradient = ((GradientDrawable) tile.findViewById(R.id.buttonView).getBackground()).getColors();
    assertEquals(Color.argb(255, 150, 75, 0), gradient[1]);

    tile.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.AT_MOST));
    assertEquals(200, tile.getMeasuredWidth());
    assertEquals(200, tile.getMeasuredHeight());

    SparseArray<android.os.Parcelable> state = new SparseArray<>();
    tile.saveHierarchyState(state);
    Parcel parcel = Parcel.obtain();
    state.get(7).writeToParcel(parcel, 0);
    parcel.setDataPosition(0);
    state.put(7, LauncherButton.SavedState.CREATOR.createFromParcel(parcel));
    LauncherButton recreated = new LauncherButton(activity);
    recreated.setId(7);
    recreated.restoreHierarchyState(state);
    assertEquals("Tv", ((TextView) recreated.findViewById(R.id.titleView)).getText().toString());
    assertTrue(((ImageView) recreated.findViewById(R.id.iconView)).getDrawable() != null);
    assertEquals(gradient[0], ((GradientDrawable) recreated.findViewById(R.id.buttonView).getBackground()).getColors()[0]);
    assertEquals("3", ((TextView) recreated.findViewById(R.id.counterView)).getText().toString());
  }
}
