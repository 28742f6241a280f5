package unnamed;

/**
 * Groups the injector interface and base class bound to CreateAccountFragment.
 */
public abstract class CreateAccountInjectorHolder {

    public interface CreateAccountInjector extends axd<CreateAccountFragment> {
        abstract class CreateAccountInjectorBase extends axd.a<CreateAccountFragment> {
        }
    }
}
