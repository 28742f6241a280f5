package unnamed;

/**
 * Groups the injector interface and base class bound to PortalAuthFragment.
 */
public abstract class PortalAuthInjectorHolder {

    public interface PortalAuthInjector extends axd<PortalAuthFragment> {
        abstract class PortalAuthInjectorBase extends axd.a<PortalAuthFragment> {
        }
    }
}
