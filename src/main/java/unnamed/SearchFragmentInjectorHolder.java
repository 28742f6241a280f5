package unnamed;

/**
 * Groups the injector interface and base class bound to SearchFragment.
 */
public abstract class SearchFragmentInjectorHolder {

    public interface SearchFragmentInjector extends axd<SearchFragment> {
        abstract class SearchFragmentInjectorBase extends axd.a<SearchFragment> {
        }
    }
}
