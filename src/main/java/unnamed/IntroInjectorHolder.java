package unnamed;

/**
 * Groups the injector interface and base class bound to IntroFragment.
 */
public abstract class IntroInjectorHolder {

    public interface IntroInjector extends axd<IntroFragment> {
        abstract class IntroInjectorBase extends axd.a<IntroFragment> {
        }
    }
}
