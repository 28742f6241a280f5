/*
 * Static helper that writes a presenter straight into the guide fragment's field.
 */
package unnamed;

public final class GuideFragmentInjector {

  public static void injectPresenter(GuideFragment obj, GuidePresenter presenter) {
    obj.presenter = presenter;
  }
}
