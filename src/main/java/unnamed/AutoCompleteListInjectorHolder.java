/*
 * Declares a Dagger AndroidInjector for AutoCompleteListFragment, with an empty abstract
 * AndroidInjector.Builder subclass nested inside it.
 */
package unnamed;

import dagger.android.AndroidInjector;

public abstract class AutoCompleteListInjectorHolder {

    public interface AutoCompleteListInjector extends AndroidInjector<AutoCompleteListFragment> {
        abstract class AutoCompleteListInjectorBase extends AndroidInjector.Builder<AutoCompleteListFragment> {
        }
    }
}
