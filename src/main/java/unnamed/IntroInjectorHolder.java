/*
 * Declares a Dagger AndroidInjector for IntroFragment and an empty nested abstract Builder
 * subclass.
 */
package unnamed;

import dagger.android.AndroidInjector;

public abstract class IntroInjectorHolder {

    public interface IntroInjector extends AndroidInjector<IntroFragment> {
        abstract class IntroInjectorBase extends AndroidInjector.Builder<IntroFragment> {
        }
    }
}
