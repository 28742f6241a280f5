package unnamed;

/**
 * Groups the injector interface and base class bound to AutoCompleteListFragment.
 */
public abstract class AutoCompleteListInjectorHolder {

    public interface AutoCompleteListInjector extends axd<AutoCompleteListFragment> {
        abstract class AutoCompleteListInjectorBase extends axd.a<AutoCompleteListFragment> {
        }
    }
}
