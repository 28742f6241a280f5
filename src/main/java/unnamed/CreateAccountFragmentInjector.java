/*
 * Static helper that writes a presenter straight into the fragment's package-private field.
 */
package unnamed;

public final class CreateAccountFragmentInjector {

  public static void injectPresenter(CreateAccountFragment obj, CreateAccountPresenter presenter) {
    obj.presenter = presenter;
  }
}
