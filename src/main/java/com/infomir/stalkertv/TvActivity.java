package com.infomir.stalkertv;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.infomir.ministraphones.R;
import com.infomir.stalkertv.extensions.videoplayer.VideoPlayerView;
import com.infomir.stalkertv.users.User;

import dagger.android.AndroidInjection;

import rx.subjects.BehaviorSubject;

import unnamed.AppUtils;
import unnamed.Channel;
import unnamed.ChannelsFragment;
import unnamed.EpgFragment;
import unnamed.FilterFragment;
import unnamed.FocusLostAware;
import unnamed.LicenceBaseActivity;
import unnamed.LogoData;
import unnamed.MenuPopupHelper;
import unnamed.TrackSelectionFragment;
import unnamed.VideoAspectRatioFragment;
import unnamed.VideoFitFragment;

/**
 * The TV section: the filter, the channel list, the player and the chosen channel's programme
 * guide. A tap on the player opens its settings menu (aspect ratio, video fit, audio, subtitles);
 * a choice opens its page for this player in playerSettings until the player's menu closes (focus
 * leaving the page, or back).
 */
public class TvActivity extends LicenceBaseActivity {

  private static final int MENU_ASPECT_RATIO = 0;
  private static final int MENU_VIDEO_FIT = 1;
  private static final int MENU_AUDIO = 2;
  private static final int MENU_SUBTITLES = 3;

  private final BehaviorSubject<Channel> currentChannel = BehaviorSubject.create();
  private VideoPlayerView player;
  private View playerSettings;
  private Fragment settingsPage;
  private MenuPopupHelper playerMenu;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    AndroidInjection.inject(this);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_tv);

    player = (VideoPlayerView) findViewById(R.id.videoPlayer);
    playerSettings = findViewById(R.id.playerSettings);
    player.setMenuListener(this::closePlayerSettings);

    final User user = getCurrentUser();
    if (user != null) {
      final LogoData logoData = user.getLogoData();
      final View root = findViewById(R.id.tvRoot);
      root.setBackgroundColor(logoData.getBackgroundColor());
      AppUtils.loadBackground(logoData, root);
      player.setOnClickListener(view -> showPlayerMenu());
    }

    final FragmentManager fragmentManager = getSupportFragmentManager();
    if (savedInstanceState == null) {
      fragmentManager.beginTransaction()
          .add(R.id.tvFilter, new FilterFragment())
          .add(R.id.tvChannels, new ChannelsFragment())
          .add(R.id.tvEpg, new EpgFragment())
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
  protected void onStart() {
    super.onStart();
    getChannelsFragment().startLoading();
    getEpgFragment().startLoading();
  }

  @Override
  protected void onStop() {
    if (playerMenu != null) {
      playerMenu.dismiss();
    }
    getChannelsFragment().stopLoading();
    getEpgFragment().stopLoading();
    getChannelsFragment().release();
    super.onStop();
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
   * The channel playing, which the programme guide follows.
   */
  public BehaviorSubject<Channel> getCurrentChannel() {
    return currentChannel;
  }

  private ChannelsFragment getChannelsFragment() {
    return (ChannelsFragment) getSupportFragmentManager().findFragmentById(R.id.tvChannels);
  }

  private EpgFragment getEpgFragment() {
    return (EpgFragment) getSupportFragmentManager().findFragmentById(R.id.tvEpg);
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
}
