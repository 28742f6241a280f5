/*
 * Builds the TV screen from filter, channel and programme-guide fragments, plus a player with a
 * settings menu. Loading in the channel and guide fragments follows the visible lifetime: it
 * starts in onStart and stops in onStop, where the channel fragment is also released.
 * currentChannel is the shared link through which the playing channel reaches the guide. It lives
 * only as long as this activity instance and is not saved across recreation.
 */
package com.infomir.stalkertv;

import android.os.Bundle;
import android.view.View;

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
import unnamed.LicenceBaseActivity;
import unnamed.LogoData;
import unnamed.PlayerSettingsMenu;

/**
 * The TV section: the filter, the channel list, the player and the chosen channel's programme
 * guide. A tap on the player opens its settings menu (aspect ratio, video fit, audio, subtitles);
 * a choice opens its page for this player in playerSettings until the player's menu closes (focus
 * leaving the page, or back).
 */
public class TvActivity extends LicenceBaseActivity {

  /**
   * A BehaviorSubject replays its last value to each new subscriber, so a guide that subscribes
   * late still gets the channel already playing. It starts out empty.
   */
  private final BehaviorSubject<Channel> currentChannel = BehaviorSubject.create();
  private PlayerSettingsMenu playerMenu;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    AndroidInjection.inject(this);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_tv);

    final VideoPlayerView player = (VideoPlayerView) findViewById(R.id.videoPlayer);
    // Created whether or not there is a user, because onStop and onBackPressed call it
    // unconditionally.
    playerMenu = new PlayerSettingsMenu(this, player, findViewById(R.id.playerSettings));

    final User user = getCurrentUser();
    if (user != null) {
      final LogoData logoData = user.getLogoData();
      final View root = findViewById(R.id.tvRoot);
      root.setBackgroundColor(logoData.getBackgroundColor());
      AppUtils.loadBackground(logoData, root);
      // Only with a current user does a tap on the player open the settings menu.
      player.setOnClickListener(view -> playerMenu.show());
    }

    final FragmentManager fragmentManager = getSupportFragmentManager();
    if (savedInstanceState == null) {
      fragmentManager.beginTransaction()
          .add(R.id.tvFilter, new FilterFragment())
          .add(R.id.tvChannels, new ChannelsFragment())
          .add(R.id.tvEpg, new EpgFragment())
          .commit();
    }
  }

  @Override
  protected void onStart() {
    super.onStart();
    // super.onStart runs the pending add transaction from onCreate, so both fragments can be found
    // by container id here.
    getChannelsFragment().startLoading();
    getEpgFragment().startLoading();
  }

  @Override
  protected void onStop() {
    playerMenu.dismiss();
    // This is the reverse of onStart: loading stops first, then the channel fragment is released.
    getChannelsFragment().stopLoading();
    getEpgFragment().stopLoading();
    getChannelsFragment().release();
    super.onStop();
  }

  @Override
  public void onBackPressed() {
    if (playerMenu.onBackPressed()) {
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
}
