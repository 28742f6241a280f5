/*
 * Drives TvActivity and its channel store against the local PortalServer: loading and caching
 * channels, playing the chosen or the last channel, the filter bar, the parent password on a
 * protected category, and programme reminders with the alarms that deliver them. It also checks
 * ChannelDatabase, the channel orders and NaturalOrder on their own. Before each test newStore
 * empties ChannelDatabase's static instance field, so the next store() call builds a new database
 * for this test's application, and keeps the old instance in oldStores. After each test RxJava
 * hooks are reset, since some tests hold IO work in a TestScheduler.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.infomir.ministraphones.R;
import com.infomir.stalkertv.TvActivity;
import com.infomir.stalkertv.extensions.videoplayer.VideoPlayerView;
import com.infomir.stalkertv.users.User;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

/** The TV section, behind the licence gate, against the portal stand-in (demo: parent password 0000). */
public class TvTest extends PortalTest {

  /** The stores set aside: a finalized store clears the one in use. */
  private static final List<Object> oldStores = new ArrayList<>();

  /** Each test opens its own app's channel store, as a new process would. */
  @Before
  public void newStore() throws Exception {
    // The private static field is read and then set to null through reflection; getInstance then
    // has to create a new store.
    Field instance = ChannelDatabase.class.getDeclaredField("instance");
    instance.setAccessible(true);
    oldStores.add(instance.get(null));
    instance.set(null, null);
  }

  @After
  public void resetHooks() {
    RxJavaHooks.reset();
  }

  private static ChannelDatabase store() {
    return ChannelDatabase.getInstance(RuntimeEnvironment.getApplication());
  }

  private static String names(ListView list) {
    // Idles first so pending filter changes reach the adapter; names come from the adapter, not
    // the views, so rows off screen count too.
    ShadowLooper.idleMainLooper();
    StringBuilder names = new StringBuilder();
    for (int i = 0; i < list.getAdapter().getCount(); i++) {
      names.append(i == 0 ? "" : ",").append(((VideoItem) list.getAdapter().getItem(i)).getName());
    }
    return names.toString();
  }

  private static TvActivity start() {
    TvActivity activity = Robolectric.buildActivity(TvActivity.class).setup().get();
    settle();
    return activity;
  }

  /**
   * A reminder owned by user id 7 with the given id and time; a test sets another user id when it
   * needs a different owner.
   */
  private static ChannelNotification reminder(int id, DateTime time) {
    ChannelNotification notification = new ChannelNotification();
    notification.setId(id);
    notification.setTime(time);
    notification.setUserId(7);
    return notification;
  }

  private static int lastChannel(User user) throws InterruptedException {
    // The last channel is saved in the background and reads -1 until then: this polls up to 100
    // times at 20 ms (about 2 s), then reads once more, so a save that never lands shows up as -1.
    for (int i = 0; i < 100 && store().loadLastChannel(user) == -1; i++) {
      Thread.sleep(20);
    }
    return store().loadLastChannel(user);
  }

  @Test
  public void channelsLoadIntoTheUsersCacheAndTheChosenOnePlays() throws Exception {
    User user = loggedIn();
    TestScheduler io = new TestScheduler();
    RxJavaHooks.setOnIOScheduler(scheduler -> io);
    TvActivity activity = Robolectric.buildActivity(TvActivity.class).setup().get();
    View channelsPane = activity.findViewById(R.id.tvChannels);
    // While the TestScheduler holds the portal's answer the progress bar shows and the empty text
    // stays hidden.
    assertEquals(View.VISIBLE, channelsPane.findViewById(R.id.progressBar).getVisibility());
    assertEquals(View.GONE, channelsPane.findViewById(R.id.emptyTextView).getVisibility());
    io.triggerActions();
    settle();

    ListView channels = activity.findViewById(R.id.channelsList);
    assertEquals(View.GONE, channelsPane.findViewById(R.id.progressBar).getVisibility());
    // After Dark's category is protected: it is listed only while that category is chosen.
    assertEquals("City News,Weather Now,Cinema 2,Cinema 10,Beat Box", names(channels));
    // The cache holds all six channels the portal sent, including the one the list leaves out.
    assertEquals(6, store().loadChannels(user).size());

    // Position 2 is Cinema 2, the third name listed.
    channels.performItemClick(null, 2, 2);
    settle();
    // Selecting a channel starts more IO work for it, which is released here and then settled.
    io.triggerActions();
    settle();
    assertEquals(portal.getAddress() + "/streams/cinema-2.ts", ((VideoPlayerView) activity.findViewById(R.id.videoPlayer)).getUrl());
    // Cinema 2 has id 3, and that id is saved as the user's last channel.
    assertEquals(3, activity.getCurrentChannel().getValue().getId());
    assertEquals(3, lastChannel(user));
    ListView epg = activity.findViewById(R.id.epgList);
    // Its guide holds two programmes, the first named Matinee.
    assertEquals(2, epg.getAdapter().getCount());
    assertEquals("Matinee", ((Programme) epg.getAdapter().getItem(0)).getName());

    ((EditText) activity.findViewById(R.id.searchField)).setText("nothing like it");
    // A search that matches nothing empties the list and shows the empty text.
    assertEquals("", names(channels));
    assertEquals(View.VISIBLE, channelsPane.findViewById(R.id.emptyTextView).getVisibility());
  }

  @Test
  public void refusingPortalLeavesTheCachedChannelsAndTheLastOnePlaysAgain() throws Exception {
    User user = loggedIn();
    // Seeds the cache with one channel, marks it as the last one played and waits for that save
    // before user.reset() and the activity start.
    store().saveChannels(user, new ArrayList<>(Arrays.asList(new Channel(9, "Cached", 9, "http://cached", null, 1, false))));
    store().saveLastChannel(user, 9);
    lastChannel(user);
    user.reset();
    TvActivity activity = start();

    // The list and the player both come from the cache: the single cached channel plays from its
    // stored URL.
    assertEquals("Cached", names(activity.findViewById(R.id.channelsList)));
    assertEquals("http://cached", ((VideoPlayerView) activity.findViewById(R.id.videoPlayer)).getUrl());
    // Both progress bars end hidden, and the guide shows its empty text since no programmes
    // arrived.
    assertEquals(View.GONE, activity.findViewById(R.id.tvChannels).findViewById(R.id.progressBar).getVisibility());
    assertEquals(View.GONE, activity.findViewById(R.id.tvEpg).findViewById(R.id.progressBar).getVisibility());
    assertEquals(View.VISIBLE, activity.findViewById(R.id.tvEpg).findViewById(R.id.emptyTextView).getVisibility());
  }

  @Test
  public void filterSearchFavouritesCategoryAndSortDriveTheList() {
    loggedIn();
    TvActivity activity = start();
    ListView channels = activity.findViewById(R.id.channelsList);
    EditText search = activity.findViewById(R.id.searchField);
    Spinner categories = activity.findViewById(R.id.categoriesSpinner);
    Spinner sort = activity.findViewById(R.id.sortSpinner);

    search.setText("CIN\nema");
    // The newline typed into the field is dropped, leaving CINema, and the match ignores case.
    assertEquals("CINema", search.getText().toString());
    assertEquals("Cinema 2,Cinema 10", names(channels));
    sort.setSelection(3);
    // Sort position 3 puts Cinema 10 before Cinema 2.
    assertEquals("Cinema 10,Cinema 2", names(channels));
    long now = SystemClock.uptimeMillis();
    // A touch at the field's left edge leaves the text alone; a touch one pixel inside its right
    // edge clears it.
    search.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 1, 0));
    assertEquals("CINema", search.getText().toString());
    search.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, search.getRight() - 1, 1, 0));
    assertEquals("", search.getText().toString());
    // With the search cleared all five listed channels return, still under sort position 3.
    assertEquals("Weather Now,City News,Cinema 10,Cinema 2,Beat Box", names(channels));
    sort.setSelection(1);
    assertEquals("Beat Box,Cinema 10,Cinema 2,Weather Now,City News", names(channels));

    sort.setSelection(2);
    // Category position 1 is News, which holds two channels; the favourites box then narrows them
    // to City News.
    categories.setSelection(1);
    assertEquals("City News,Weather Now", names(channels));
    assertEquals("News", ((TextView) categories.getSelectedView()).getText().toString());
    ((CheckBox) activity.findViewById(R.id.favoriteCheckBox)).performClick();
    assertEquals("City News", names(channels));
  }

  @Test
  public void protectedCategoryAsksForTheParentPassword() throws Exception {
    User user = loggedIn();
    TvActivity activity = start();
    ListView channels = activity.findViewById(R.id.channelsList);
    Spinner categories = activity.findViewById(R.id.categoriesSpinner);
    categories.setSelection(3);
    // Category position 3 holds only Beat Box.
    assertEquals("Beat Box", names(channels));

    categories.setSelection(4);
    // Position 4 is the protected category: choosing it opens the password dialog, and cancelling
    // returns the spinner to position 3 with the list unchanged.
    ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick();
    ShadowLooper.idleMainLooper();
    assertEquals(3, categories.getSelectedItemPosition());
    assertEquals("Beat Box", names(channels));

    categories.setSelection(4);
    Dialog dialog = ShadowDialog.getLatestDialog();
    EditText password = dialog.findViewById(R.id.passwordField);
    password.setText("1234");
    dialog.findViewById(R.id.positiveButton).performClick();
    settle();
    // A wrong password shows a toast and keeps the dialog open; 0000 then closes it and opens the
    // category.
    assertEquals(activity.getString(R.string.fragment_tv_channels_dialog_parent_password_incorrect), ShadowToast.getTextOfLatestToast());
    assertTrue(dialog.isShowing());
    password.setText("0000");
    dialog.findViewById(R.id.positiveButton).performClick();
    settle();
    assertFalse(dialog.isShowing());
    assertEquals(4, categories.getSelectedItemPosition());
    assertEquals("After Dark", names(channels));

    // Its channel, the last one played, does not play again under all categories.
    channels.performItemClick(null, 0, 0);
    // Waits until After Dark's id 6 is saved as the last channel, then clears the category on the
    // user's FilterViewModel, which the next TvActivity reads.
    assertEquals(6, lastChannel(user));
    user.getFilterViewModel().setCategory(null);
    assertNull(((VideoPlayerView) start().findViewById(R.id.videoPlayer)).getUrl());
  }

  @Test
  public void filterInForceIsShownAgainWhenTheSectionReopens() {
    User user = loggedIn();
    // The filter lives on the user, so values set before the activity starts are what its views
    // show.
    FilterViewModel filter = user.getFilterViewModel();
    filter.setSearchText("e");
    filter.setFavorite(true);
    filter.setCategory(user.getTvCategories().toBlocking().first().get(1));
    // SortOption id 1 appears at spinner position 3, so spinner positions do not follow option
    // ids.
    filter.setSort(new SortOption(1, "name desc"));
    TvActivity activity = start();

    assertEquals("e", ((EditText) activity.findViewById(R.id.searchField)).getText().toString());
    assertTrue(((CheckBox) activity.findViewById(R.id.favoriteCheckBox)).isChecked());
    assertEquals(1, ((Spinner) activity.findViewById(R.id.categoriesSpinner)).getSelectedItemPosition());
    assertEquals(3, ((Spinner) activity.findViewById(R.id.sortSpinner)).getSelectedItemPosition());
    // Search e, favourites only and the News category together leave City News.
    assertEquals("City News", names(activity.findViewById(R.id.channelsList)));
  }

  @Test
  public void guideStoresRemindersOfFutureProgrammesAndDeliversThemAtTheirStart() {
    User user = loggedIn();
    ChannelNotification expired = reminder(55, new DateTime().minusMinutes(1));
    // A reminder already past, stored under the user's hashCode as owner id, must be gone once a
    // channel is opened.
    expired.setUserId(user.hashCode());
    store().insertNotification(expired);
    ActivityController<TvActivity> screen = Robolectric.buildActivity(TvActivity.class).setup();
    settle();
    TvActivity activity = screen.get();
    ((ListView) activity.findViewById(R.id.channelsList)).performItemClick(null, 0, 0);
    settle();
    assertNull(store().queryNotification(user.hashCode(), 55));

    ListView epg = activity.findViewById(R.id.epgList);
    // City News has five programmes; row 3 shows its start and end as HH:mm joined by a spaced
    // dash.
    assertEquals(5, epg.getAdapter().getCount());
    Programme next = (Programme) epg.getAdapter().getItem(3);
    View row = epg.getAdapter().getView(3, null, epg);
    assertEquals(next.getStart().toString("HH:mm") + " - " + next.getEnd().toString("HH:mm"),
        ((TextView) row.findViewById(R.id.timeTextView)).getText().toString());
    assertEquals("Evening Edition", ((TextView) row.findViewById(R.id.nameTextView)).getText().toString());

    epg.performItemClick(null, 2, 2);
    epg.performItemClick(null, 3, 3);
    // After clicks on rows 2 and 3 no reminder exists under id 103, while id 104 holds one with
    // the channel id, channel name, programme name and programme start.
    assertNull(store().queryNotification(user.hashCode(), 103));
    ChannelNotification stored = store().queryNotification(user.hashCode(), 104);
    assertEquals(1, stored.getChannelId());
    assertEquals("City News", stored.getTitle());
    assertEquals("Evening Edition", stored.getMessage());
    assertEquals(next.getStart(), stored.getTime());
    // The row then shows its reminder marker.
    assertEquals(View.VISIBLE, epg.getAdapter().getView(3, null, epg).findViewById(R.id.reminderTextView).getVisibility());

    screen.pause().stop().destroy();
    ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
    ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
    // After the screen is destroyed exactly one alarm is scheduled, at the programme's start in
    // milliseconds.
    assertEquals(1, alarms.getScheduledAlarms().size());
    assertEquals(next.getStart().getMillis(), alarm.getTriggerAtMs());
    alarms.fireAlarm(alarm);
    // Firing the alarm runs its receiver; idling lets it post the notification.
    ShadowLooper.idleMainLooper();
    // The portal's message has a notification of its own.
    Notification posted = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE))
        .getAllNotifications().stream().filter(n -> "City News".equals(n.extras.getString(Notification.EXTRA_TITLE)))
        .findFirst().get();
    assertEquals("Evening Edition", posted.extras.getString(Notification.EXTRA_TEXT));
    // The notification's content intent opens TvActivity.
    assertEquals(TvActivity.class.getName(), shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
  }

  @Test
  public void storeKeepsRemindersPerUser() {
    // A user with no reminders gets null, not an empty list; deleting the last one returns to
    // null.
    assertNull(store().queryNotifications(7).getValue());
    // User 7 gets one past and one future reminder, and user 8 gets one past reminder.
    store().insertNotification(reminder(1, new DateTime().minusSeconds(1)));
    store().insertNotification(reminder(2, new DateTime().plusHours(1)));
    ChannelNotification other = reminder(3, new DateTime().minusHours(1));
    other.setUserId(8);
    store().insertNotification(other);
    assertEquals(2, store().queryNotifications(7).getValue().size());
    assertEquals(2, store().queryNotification(7, 2).getId());

    // Only user 7's past reminder is removed; user 8's stays although it is past too.
    store().removeExpiredNotifications(7);
    assertNull(store().queryNotification(7, 1));
    assertNotNull(store().queryNotification(7, 2));
    assertNotNull(store().queryNotification(8, 3));

    // Deletion matches the owner as well as the id, so owner -1 removes nothing.
    store().deleteNotification(-1, 2);
    assertNotNull(store().queryNotification(7, 2));
    store().deleteNotification(7, 2);
    assertNull(store().queryNotifications(7).getValue());
  }

  @Test
  public void storeKeepsChannelsAndLastChannelPerUserUntilTheUserIsDeleted() throws Exception {
    // Two accounts that are not logged in; the store keeps their channels apart.
    User user = account("demo", "demo");
    User other = account("test", "test");
    Channel channel = new Channel(4, "Cinema 10", 40, "http://x/4", "http://x/4.png", 2, true);
    // An empty store gives null channels and -1 as the last channel.
    assertNull(store().loadChannels(user));
    assertEquals(-1, store().loadLastChannel(user));

    store().saveLastChannel(user, 4);
    assertEquals(4, lastChannel(user));
    // Saving a last channel before any channels does not create a channel list.
    assertNull(store().loadChannels(user));
    store().saveChannels(user, new ArrayList<>(Arrays.asList(channel)));
    store().saveChannels(other, new ArrayList<>(Arrays.asList(channel, channel)));
    Channel loaded = store().loadChannels(user).get(0);
    // All seven fields of the channel survive a save and a load.
    assertEquals(Arrays.asList(4, "Cinema 10", 40, "http://x/4", "http://x/4.png", 2, true), Arrays.asList(loaded.getId(),
        loaded.getName(), loaded.getNumber(), loaded.getUrl(), loaded.getLogo(), loaded.getCategoryId(), loaded.isFavorite()));
    assertEquals(4, store().loadLastChannel(user));

    store().saveChannels(other, new ArrayList<>());
    // Saving an empty list reads back as null, the same as never saving.
    assertNull(store().loadChannels(other));
    SessionManager.getInstance().add(user);
    // delete() removes the user's channels and last channel and takes the user out of the
    // SessionManager.
    user.delete();
    assertNull(store().loadChannels(user));
    assertEquals(-1, store().loadLastChannel(user));
    assertFalse(SessionManager.getInstance().contains(user));
  }

  @Test
  public void channelOrders() {
    ArrayList<VideoItem> items = new ArrayList<>(Arrays.asList(new Channel(1, "b10", 2, null, null, 0, false),
        new Channel(2, "B9", 10, null, null, 0, false), new Channel(3, "a", 1, null, null, 0, false)));
    // Ordering by number gives a(1), b10(2), B9(10), the order expected for ids 2 and 4; id 0 is
    // natural name order, where B9 precedes b10 because 9 is less than 10, and ids 1 and 3 reverse
    // these two orders.
    String[] expected = {"a,B9,b10", "b10,B9,a", "a,b10,B9", "B9,b10,a", "a,b10,B9"};
    for (int id = 0; id < 5; id++) {
      // Each pass sorts the list left by the previous one, so every order must hold from any
      // starting order.
      items.sort(AppUtils.comparatorFor(id));
      StringBuilder names = new StringBuilder();
      for (VideoItem item : items) {
        names.append(names.length() == 0 ? "" : ",").append(item.getName());
      }
      assertEquals(expected[id], names.toString());
    }
  }

  @Test
  public void naturalOrder() {
    // Digit runs compare by value, so 2 precedes 10 and the letter case of Cinema does not
    // outweigh that.
    assertTrue(NaturalOrder.compare("Cinema 2", "cinema 10") < 0);
    // Leading zeros do not count: 007 is seven, which precedes 8.
    assertTrue(NaturalOrder.compare("x007", "x8") < 0);
    // A twenty-digit run, longer than a long can hold, still compares as greater than 9.
    assertTrue(NaturalOrder.compare("x12345678901234567890", "x9") > 0);
    // null sorts before any string, and two nulls are equal.
    assertTrue(NaturalOrder.compare(null, "a") < 0);
    assertTrue(NaturalOrder.compare("a", null) > 0);
    assertEquals(0, NaturalOrder.compare(null, null));
    // A string that extends another sorts after it.
    assertTrue(NaturalOrder.compare("ab", "a") > 0);
    // Names differing only in case still get an order: A precedes a.
    assertTrue(NaturalOrder.compare("A", "a") < 0);
    assertEquals(0, NaturalOrder.compare("a1", "a1"));
  }
}
