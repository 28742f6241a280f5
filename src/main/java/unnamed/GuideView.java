/*
 * View contract for the guide screen; it adds nothing to BaseView.
 */
package unnamed;

public interface GuideView extends BaseView {

}
