/*
 * Static helper that writes a presenter straight into the intro fragment's field.
 */
package unnamed;

public final class IntroFragmentInjector {

  public static void injectPresenter(IntroFragment obj, IntroPresenter presenter) {
    obj.presenter = presenter;
  }
}
