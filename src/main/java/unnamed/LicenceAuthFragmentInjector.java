/*
 * Assigns the presenter directly into the fragment's package-visible field.
 */
package unnamed;

public final class LicenceAuthFragmentInjector {
  public static void setPresenter(
      LicenceAuthFragment instance, ServerLoginPresenter presenter) {
    instance.presenter = presenter;
  }
}
