package unnamed;

/**
 * Groups the injector interface and base class bound to AddAccountFragment.
 */
public abstract class AddAccountInjectorHolder {

    public interface AddAccountInjector extends axd<AddAccountFragment> {
        abstract class AddAccountInjectorBase extends axd.a<AddAccountFragment> {
        }
    }
}
