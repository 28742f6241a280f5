/*
 * Declares a Dagger AndroidInjector for LoginAuthFragment, with an empty abstract Builder subclass
 * for it.
 */
package unnamed;

import dagger.android.AndroidInjector;

public abstract class LoginAuthInjectorHolder {

    public interface LoginAuthInjector extends AndroidInjector<LoginAuthFragment> {
        abstract class LoginAuthInjectorBase extends AndroidInjector.Builder<LoginAuthFragment> {
        }
    }
}
