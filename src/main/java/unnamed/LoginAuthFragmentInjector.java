/*
 * Static helper that writes a ServerLoginPresenter straight into the login fragment's field.
 */
package unnamed;

public final class LoginAuthFragmentInjector {

  public static void injectPresenter(LoginAuthFragment obj, ServerLoginPresenter presenter) {
    obj.presenter = presenter;
  }
}
