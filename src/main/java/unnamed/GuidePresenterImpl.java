/*
 * Turns guide-screen clicks into routing. Choosing login also switches the show-guide preference
 * off.
 */
package unnamed;

import android.content.Context;

public class GuidePresenterImpl extends BasePresenter<GuideView> implements GuidePresenter {

  private Context context;
  private Router router;

  public GuidePresenterImpl(Context context, Router router) {
    this.context = context;
    this.router = router;
  }

  @Override public void onLoginClicked() {
    // The preference is written before routing. The guide button leaves it unchanged.
    AppPreferences.setShowGuide(context, false);
    router.startLogin();
  }

  @Override public void onGuideClicked() {
    router.showGuide();
  }
}
