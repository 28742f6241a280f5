/*
 * Declares a Dagger AndroidInjector for GuideFragment and an empty nested abstract Builder
 * subclass.
 */
package unnamed;

import dagger.android.AndroidInjector;

public abstract class GuideInjectorHolder {

    public interface GuideInjector extends AndroidInjector<GuideFragment> {
        abstract class GuideInjectorBase extends AndroidInjector.Builder<GuideFragment> {
        }
    }
}
