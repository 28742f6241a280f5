/*
 * Static helper that writes a ServerLoginPresenter straight into the portal fragment's field.
 */
package unnamed;

public final class PortalAuthFragmentInjector {

  public static void injectPresenter(PortalAuthFragment obj, ServerLoginPresenter presenter) {
    obj.presenter = presenter;
  }
}
