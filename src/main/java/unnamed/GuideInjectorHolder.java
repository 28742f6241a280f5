package unnamed;

/**
 * Groups the injector interface and base class bound to GuideFragment.
 */
public abstract class GuideInjectorHolder {

    public interface GuideInjector extends axd<GuideFragment> {
        abstract class GuideInjectorBase extends axd.a<GuideFragment> {
        }
    }
}
