package unnamed;

/**
 * Groups the injector interface and base class bound to LoginAuthFragment.
 */
public abstract class LoginAuthInjectorHolder {

    public interface LoginAuthInjector extends axd<LoginAuthFragment> {
        abstract class LoginAuthInjectorBase extends axd.a<LoginAuthFragment> {
        }
    }
}
