/*
 * Checks the pages MainActivity shows before any login: the guide on a fresh start, the accounts
 * list once an account exists, the intro pager opened from the guide, and the create-account page
 * once the guide is turned off. Each test builds its own activity, reads the fragment in
 * main_fragment after idling the main looper, and clicks through buttons on the guide's login,
 * intro and account paths.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.infomir.ministraphones.R;
import com.infomir.stalkertv.AuthActivity;
import com.infomir.stalkertv.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

public class OnboardingTest extends PortalTest {

  private static Fragment shown(MainActivity activity) {
    // Fragment changes are committed through the main looper, so idling it first makes the lookup
    // see the newest page.
    ShadowLooper.idleMainLooper();
    return activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
  }

  @Test
  public void startChoiceShowsGuideFirstThenAccounts() {
    MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
    assertTrue(shown(first) instanceof GuideFragment);

    // An account added before setup switches the start page from the guide to the accounts list.
    SessionManager.getInstance().add(account("demo", "demo"));
    MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
    assertTrue(shown(second) instanceof AccountsFragment);
  }

  @Test
  public void guideLoginStoresPreferenceAndStartsWizard() {
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    shown(activity).getView().findViewById(R.id.login_button).performClick();

    // The guide's login button turns the guide preference off and then starts AuthActivity.
    assertFalse(AppPreferences.isShowGuide(activity));
    Intent started = Shadows.shadowOf(activity).getNextStartedActivity();
    assertEquals(AuthActivity.class.getName(), started.getComponent().getClassName());
  }

  @Test
  public void introPagesSkipLabelAndClose() {
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    shown(activity).getView().findViewById(R.id.guide_button).performClick();
    Fragment intro = shown(activity);
    assertTrue(intro instanceof IntroFragment);

    ViewPager pager = intro.getView().findViewById(R.id.viewPager);
    TextView skip = intro.getView().findViewById(R.id.skipButton);
    // The pager has one page per OnboardingStep, and the skip button starts with its skip label.
    assertEquals(OnboardingStep.values().length, pager.getAdapter().getCount());
    assertEquals(activity.getString(R.string.onboarding_skip_button), skip.getText().toString());
    // Passing false jumps to the last page without scrolling, so the label changes at once to the
    // done text.
    pager.setCurrentItem(OnboardingStep.values().length - 1, false);
    assertEquals(activity.getString(R.string.onboarding_done_button), skip.getText().toString());

    // On the intro, skip or done closes it and returns to the guide.
    skip.performClick();
    assertTrue(shown(activity) instanceof GuideFragment);
  }

  @Test
  public void createAccountPageOpensWebsiteAndLoginForm() {
    // With the guide turned off and no accounts saved, the start page is CreateAccountFragment.
    AppPreferences.setShowGuide(RuntimeEnvironment.getApplication(), false);
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    Fragment page = shown(activity);
    assertTrue(page instanceof CreateAccountFragment);

    page.getView().findViewById(R.id.create_account_button).performClick();
    Intent website = Shadows.shadowOf(activity.getApplication()).getNextStartedActivity();
    // The website is opened as an ACTION_VIEW intent, and only its action is checked.
    assertEquals(Intent.ACTION_VIEW, website.getAction());

    // The login button on the same page leads to the form for adding an account.
    page.getView().findViewById(R.id.login_button).performClick();
    assertTrue(shown(activity) instanceof AddAccountFragment);
  }
}
