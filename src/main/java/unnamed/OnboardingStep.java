/*
 * Fixed set of onboarding pages, each pairing a text resource with an image resource.
 * IntroPresenterImpl uses the number of constants to find the index of the last page.
 */
package unnamed;

import com.infomir.ministraphones.R;

public enum OnboardingStep {

  FIRST(R.string.onboarding_step_1, R.drawable.guide_step_1),
  SECOND(R.string.onboarding_step_2, R.drawable.guide_step_2),
  THIRD(R.string.onboarding_step_3, R.drawable.guide_step_3),
  /**
   * Adding or removing a constant shifts the last-page index that IntroPresenterImpl computes.
   */
  FORTH(R.string.onboarding_step_4, R.drawable.guide_step_4);

  private int textRes;
  private int iconRes;

  OnboardingStep(int textRes, int icon) {
    this.textRes = textRes;
    this.iconRes = icon;
  }

  public int getTextRes() {
    return textRes;
  }

  public int getIconRes() {
    return iconRes;
  }
}
