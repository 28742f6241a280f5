/*
 * Declares a Dagger AndroidInjector for PortalAuthFragment, with an empty abstract Builder
 * subclass for it.
 */
package unnamed;

import dagger.android.AndroidInjector;

public abstract class PortalAuthInjectorHolder {

    public interface PortalAuthInjector extends AndroidInjector<PortalAuthFragment> {
        abstract class PortalAuthInjectorBase extends AndroidInjector.Builder<PortalAuthFragment> {
        }
    }
}
