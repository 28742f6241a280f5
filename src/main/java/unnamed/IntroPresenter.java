/*
 * Contract for intro paging: page position updates and the skip action.
 */
package unnamed;

public interface IntroPresenter extends MvpPresenter<IntroView> {

  void onPageSelected(int pos);

  void onSkipClicked();

}
