/*
 * Owns the player's settings popup and the single settings page opened from it. show builds a new
 * popup on each call; choosing an item makes the matching page and puts it into the playerSettings
 * container. closePlayerSettings is the only path that removes the page, and the player's menu
 * listener, back and the empty-page check all lead to it. settingsPage being non-null is what
 * marks a page as open.
 */
package unnamed;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.infomir.ministraphones.R;
import com.infomir.stalkertv.extensions.videoplayer.VideoPlayerView;

/**
 * The settings menu of an activity's player (aspect ratio, video fit, audio, subtitles), shown with
 * MenuPopupHelper; a choice opens its page for this player in playerSettings until the player's
 * menu closes (focus leaving the page, or back). TvActivity and MoviesActivity each keep one.
 */
public class PlayerSettingsMenu {

  /**
   * These ids tell the choices apart in showPlayerSettings; audio and subtitles share the track
   * page.
   */
  private static final int MENU_ASPECT_RATIO = 0;
  private static final int MENU_VIDEO_FIT = 1;
  private static final int MENU_AUDIO = 2;
  private static final int MENU_SUBTITLES = 3;

  private final FragmentActivity activity;
  private final VideoPlayerView player;
  private final View playerSettings;
  /**
   * Non-null exactly while a page is in the container, because only showPlayerSettings sets it and
   * only closePlayerSettings clears it.
   */
  private Fragment settingsPage;
  private MenuPopupHelper playerMenu;

  /**
   * Built in the activity's onCreate, after its content view is set.
   */
  public PlayerSettingsMenu(FragmentActivity activity, VideoPlayerView player, View playerSettings) {
    this.activity = activity;
    this.player = player;
    this.playerSettings = playerSettings;
    // The player calls this when its own menu closes, so the open settings page closes with it.
    player.setMenuListener(this::closePlayerSettings);

    // The new player starts with its menu closed: a page restored with the activity is removed.
    final Fragment restoredPage = activity.getSupportFragmentManager().findFragmentById(R.id.playerSettings);
    if (restoredPage != null) {
      // This is a plain commit, so the removal happens later, not during the constructor.
      activity.getSupportFragmentManager().beginTransaction().remove(restoredPage).commit();
    }
  }

  public void show() {
    final MenuBuilder menu = new MenuBuilder(activity);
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

    // Anchored to the player view. A new helper is made on each show, and dismiss only reaches the
    // latest one.
    playerMenu = new MenuPopupHelper(activity, menu, player, false, androidx.appcompat.R.attr.popupMenuStyle);
    playerMenu.show();
  }

  /**
   * Closes the menu popup, if one is showing.
   */
  public void dismiss() {
    if (playerMenu != null) {
      playerMenu.dismiss();
    }
  }

  /**
   * Back: tells the open page that focus left it, which closes it. False when no page is open.
   */
  public boolean onBackPressed() {
    if (settingsPage != null) {
      ((FocusLostAware) settingsPage).focusLost();
      // Returning true tells the caller that back was handled here.
      return true;
    }
    return false;
  }

  /**
   * A page that has nothing to show (no tracks of that kind) closes the menu at once.
   */
  private void showPlayerSettings(int item) {
    final Bundle arguments = new Bundle();
    final Fragment page;

    // Tells the page which player view to adjust, by its view id.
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
        // The track type is 0 for audio and 1 for subtitles.
        arguments.putInt("trackType", item == MENU_AUDIO ? 0 : 1);
        break;
    }
    page.setArguments(arguments);

    // This is set before the commit, so closePlayerSettings can already find the page.
    settingsPage = page;
    // commitNow runs the transaction at once, so page.getView() below shows whether the page built
    // a view.
    activity.getSupportFragmentManager().beginTransaction().replace(R.id.playerSettings, page).commitNow();
    playerSettings.setVisibility(View.VISIBLE);
    // A null view here means the page built nothing.
    if (page.getView() == null) {
      closePlayerSettings();
    }
  }

  private void closePlayerSettings() {
    if (settingsPage == null) {
      // Makes repeated calls harmless, for example from back and the player's menu listener in
      // turn.
      return;
    }
    // commitAllowingStateLoss lets the removal go through even after the activity has saved its
    // state, where commit would throw.
    activity.getSupportFragmentManager().beginTransaction().remove(settingsPage).commitAllowingStateLoss();
    settingsPage = null;
    playerSettings.setVisibility(View.GONE);
  }
}
