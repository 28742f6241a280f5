/*
 * View contract for the create-account screen; it adds nothing to BaseView.
 */
package unnamed;

public interface CreateAccountView extends BaseView {

}
