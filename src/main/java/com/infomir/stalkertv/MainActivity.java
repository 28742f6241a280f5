/*
 * Chooses the first page of the launcher's fragment container and, as the router, pushes the
 * intro, the add-account page or the login activity when asked. refresh empties the back stack and
 * rebuilds the start page from three inputs: the current user, the show-guide preference and the
 * saved users. Message notifications arrive as intent extras. onNewIntent keeps the latest intent,
 * so onResume can turn its message into a one-time broadcast.
 */
package com.infomir.stalkertv;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.infomir.ministraphones.R;

import dagger.android.AndroidInjection;

import unnamed.AccountsFragment;
import unnamed.AddAccountFragment;
import unnamed.AppPreferences;
import unnamed.AppUtils;
import unnamed.AutoLoginFragment;
import unnamed.CreateAccountFragment;
import unnamed.GuideFragment;
import unnamed.IntroFragment;
import unnamed.LicenceBaseActivity;
import unnamed.Router;
import unnamed.UserStore;

/**
 * The launcher activity. Its container main_fragment starts with the page the start choice gives.
 */
public class MainActivity extends LicenceBaseActivity implements Router {

  /** A posted message notification's broadcast, which opens the message dialog. */
  public static final String ACTION_MESSAGE = LicenceBaseActivity.MESSAGE_RECEIVED_ACTION;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    AndroidInjection.inject(this);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);
    // A recreated activity keeps the fragments it had.
    if (savedInstanceState == null) {
      refresh();
    }
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // Without setIntent, getIntent in onResume would still return the first intent, and the
    // message extra of a newer one would be missed.
    setIntent(intent);
  }

  /**
   * A tapped message notification's message opens the message dialog, once.
   */
  @Override
  protected void onResume() {
    super.onResume();
    String message = getIntent().getStringExtra("message");
    if (message != null) {
      // The extra is removed before broadcasting, so a later resume with the same intent does not
      // open the dialog again.
      getIntent().removeExtra("message");
      sendBroadcast(new Intent(ACTION_MESSAGE).putExtra("message", message));
    }
  }

  /**
   * The start choice: a current user logs in again, saved users are listed, else the guide (while
   * the show-guide preference holds) or the create-account page. The back stack is emptied first.
   * The saved users' list is on the back stack over the page without users, which its last
   * deletion pops back to.
   */
  public void refresh() {
    FragmentManager fragmentManager = getSupportFragmentManager();
    // A null name with POP_BACK_STACK_INCLUSIVE pops every entry. This lets refresh run any number
    // of times without piling up pages.
    fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    if (getCurrentUser() != null) {
      // Returns right away: with a current user, neither the no-user page nor the accounts list is
      // added.
      AppUtils.showFragment(fragmentManager, R.id.main_fragment, new AutoLoginFragment());
      return;
    }
    // Added first, so the accounts page, when there is one, lies over it.
    AppUtils.showFragment(fragmentManager, R.id.main_fragment,
        AppPreferences.isShowGuide(this) ? new GuideFragment() : new CreateAccountFragment());
    if (!AppUtils.isNullOrEmpty(UserStore.getInstance().getUsers())) {
      AppUtils.showFragment(fragmentManager, R.id.main_fragment, new AccountsFragment(), true);
    }
  }

  @Override
  public void showGuide() {
    AppUtils.showFragment(getSupportFragmentManager(), R.id.main_fragment, new IntroFragment(), true);
  }

  @Override
  public void closeIntro() {
    // Pops the top back-stack entry, which after showGuide is the intro page.
    getSupportFragmentManager().popBackStack();
  }

  @Override
  public void startLogin() {
    // AuthActivity comes back here through onLoginSuccess, which restarts this activity with
    // CLEAR_TOP.
    startActivity(new Intent(this, AuthActivity.class));
  }

  @Override
  public void showLogin() {
    AppUtils.showFragment(getSupportFragmentManager(), R.id.main_fragment, new AddAccountFragment(), true);
  }
}
