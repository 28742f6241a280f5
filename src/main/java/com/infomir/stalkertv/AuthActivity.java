/*
 * Hosts the three login pages in a pager and serves as the view of the server-login presenter. The
 * presenter calls the show and set methods here; each one moves the pager to the matching page and
 * hands text or an error to that page's fragment. After recreation, the page fields are taken from
 * the fragment manager, so they point at the fragments the pager actually shows. Billing results
 * from the result relay go to the presenter for the activity's whole life. A successful login
 * replaces this screen with MainActivity.
 */
package com.infomir.stalkertv;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.infomir.ministraphones.R;

import dagger.android.AndroidInjection;

import java.util.Arrays;

import rx.Subscription;

import unnamed.AppUtils;
import unnamed.LicenceAuthFragment;
import unnamed.LicenceAuthPagerAdapter;
import unnamed.LicenceBaseActivity;
import unnamed.LoginAuthFragment;
import unnamed.PortalAuthFragment;
import unnamed.ServerLoginPresenter;
import unnamed.ServerLoginView;

/**
 * The login wizard: portal address, login and licence pages in a pager, driven by the presenter
 * that the injection sets.
 */
public class AuthActivity extends LicenceBaseActivity implements ServerLoginView {

  /**
   * Public and assigned by AndroidInjection inside onCreate. It must be set before the relay
   * subscription is made and before any page reaches it.
   */
  public ServerLoginPresenter presenter;

  private ViewPager viewPager;
  private PortalAuthFragment portalPage;
  private LoginAuthFragment loginPage;
  private LicenceAuthFragment licencePage;
  private Subscription resultSubscription;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Injecting before super.onCreate means presenter is already set when fragments restored
    // during the superclass call are attached.
    AndroidInjection.inject(this);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_auth);
    Toolbar toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);

    // Positions 0, 1 and 2 must match the setCurrentItem indices used below: 0 is the portal page,
    // 1 the login page and 2 the licence page.
    portalPage = page(0, new PortalAuthFragment());
    loginPage = page(1, new LoginAuthFragment());
    licencePage = page(2, new LicenceAuthFragment());
    viewPager = findViewById(R.id.auth_view_pager);
    viewPager.setAdapter(new LicenceAuthPagerAdapter(getSupportFragmentManager(),
        Arrays.asList(portalPage, loginPage, licencePage)));

    // Billing results come back as activity results.
    resultSubscription = getResultRelay().subscribe(presenter::onBillingResult);
  }

  /**
   * The page restored with a recreated activity, which the pager shows instead of a new one, or
   * else the new one.
   */
  @SuppressWarnings("unchecked")
  private <T extends Fragment> T page(int position, T created) {
    // The tag has the form android:switcher:<pager id>:<position>, the pattern
    // FragmentPagerAdapter gives the pages it adds. A match is the instance the pager will reuse.
    Fragment restored = getSupportFragmentManager()
        .findFragmentByTag("android:switcher:" + R.id.auth_view_pager + ":" + position);
    // When a restored page is found, the new instance is simply dropped. It was never added to the
    // fragment manager, so there is nothing to undo.
    return restored != null ? (T) restored : created;
  }

  @Override
  protected void onDestroy() {
    // Unsubscribed before the presenter is torn down, so no late billing result reaches a
    // destroyed presenter.
    resultSubscription.unsubscribe();
    presenter.onDestroy();
    // Progress shown through showProgress may still be up if the activity goes away during a
    // request, so it is hidden here as well.
    AppUtils.hideProgress();
    super.onDestroy();
  }

  @Override
  public void showLicenceError(String errorText) {
    // Each error is shown on its own page, which is brought forward first (a page shown anew
    // clears its error).
    viewPager.setCurrentItem(2);
    licencePage.showError(errorText);
  }

  @Override
  public void setLicenceKey(String key, boolean autoActivate) {
    licencePage.setLicenceKey(key);
    // Only with autoActivate does a new key start activation. Otherwise the key just fills in the
    // licence page.
    if (autoActivate) {
      presenter.onActivationKeyChanged(key);
    }
  }

  @Override
  public void showServerError(String errorText) {
    viewPager.setCurrentItem(0);
    portalPage.showError(errorText);
  }

  @Override
  public void showLoginError(String errorText) {
    viewPager.setCurrentItem(1);
    loginPage.showError(errorText);
  }

  @Override
  public void setServerAddress(String server) {
    // The login page uses the server address as its title.
    loginPage.setTitle(server);
  }

  @Override
  public void showProgress() {
    AppUtils.showProgress(this);
  }

  @Override
  public void hideProgress() {
    AppUtils.hideProgress();
  }

  @Override
  public void onServerChecked() {
    // The server was accepted, so the login page comes next.
    viewPager.setCurrentItem(1);
  }

  @Override
  public void showLicencePage() {
    viewPager.setCurrentItem(2);
  }

  /**
   * The login has made the user current (User.openSession); MainActivity shows the launcher.
   */
  @Override
  public void onLoginSuccess() {
    Intent intent = new Intent(this, MainActivity.class);
    // CLEAR_TOP removes any activities above an existing MainActivity, and finish() removes this
    // one, so back does not lead into the login pages again.
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    startActivity(intent);
    finish();
  }
}
