/*
 * Decides the skip-button label from the page position and closes the intro through the Router.
 */
package unnamed;

public class IntroPresenterImpl extends BasePresenter<IntroView> implements IntroPresenter {

  private Router router;

  public IntroPresenterImpl(Router router) {
    this.router = router;
  }

  @Override public void onPageSelected(int pos) {
    // With four OnboardingStep values the last index is 3. pos 3 passes false and shows "done";
    // positions 0 to 2 pass true and show "skip".
    getView().updateSkipButton(!isLastPage(pos));
  }

  @Override public void onSkipClicked() {
    router.closeIntro();
  }

  private boolean isLastPage(int pos) {
    return pos == OnboardingStep.values().length - 1;
  }

  @Override
  public void detachView() {
    super.detachView();
  }
}
