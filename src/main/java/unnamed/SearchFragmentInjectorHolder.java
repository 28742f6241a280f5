package unnamed;

import dagger.android.AndroidInjector;

/**
 * Groups the injector interface and base class bound to LauncherPageFragment.
 */
public abstract class SearchFragmentInjectorHolder {

    public interface SearchFragmentInjector extends AndroidInjector<LauncherPageFragment> {
        abstract class SearchFragmentInjectorBase extends AndroidInjector.Builder<LauncherPageFragment> {
        }
    }
}
