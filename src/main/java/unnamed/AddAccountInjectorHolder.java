/*
 * Declares a Dagger AndroidInjector for AddAccountFragment, with an empty abstract Builder
 * subclass for it.
 */
package unnamed;

import dagger.android.AndroidInjector;

public abstract class AddAccountInjectorHolder {

    public interface AddAccountInjector extends AndroidInjector<AddAccountFragment> {
        abstract class AddAccountInjectorBase extends AndroidInjector.Builder<AddAccountFragment> {
        }
    }
}
