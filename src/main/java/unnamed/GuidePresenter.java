/*
 * Contract for the guide screen's login and guide actions.
 */
package unnamed;

public interface GuidePresenter extends MvpPresenter<GuideView> {

  void onLoginClicked();

  void onGuideClicked();

}
