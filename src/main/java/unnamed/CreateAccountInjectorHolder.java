/*
 * Declares a Dagger AndroidInjector for CreateAccountFragment, with an empty abstract
 * AndroidInjector.Builder subclass nested inside it.
 */
package unnamed;

import dagger.android.AndroidInjector;

public abstract class CreateAccountInjectorHolder {

    public interface CreateAccountInjector extends AndroidInjector<CreateAccountFragment> {
        abstract class CreateAccountInjectorBase extends AndroidInjector.Builder<CreateAccountFragment> {
        }
    }
}
