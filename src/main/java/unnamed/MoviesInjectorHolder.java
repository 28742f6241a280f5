/*
 * Declares a Dagger AndroidInjector for MoviesFragment and an empty nested abstract Builder
 * subclass.
 */
package unnamed;

import dagger.android.AndroidInjector;

public abstract class MoviesInjectorHolder {

    public interface MoviesInjector extends AndroidInjector<MoviesFragment> {
        abstract class MoviesInjectorBase extends AndroidInjector.Builder<MoviesFragment> {
        }
    }
}
