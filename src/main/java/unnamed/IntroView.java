/*
 * View contract that lets the presenter switch the skip button's label.
 */
package unnamed;

public interface IntroView extends BaseView {

    void updateSkipButton(boolean isSkip);
}
