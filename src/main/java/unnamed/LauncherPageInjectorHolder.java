/*
 * Only a container; the nested injector and its builder base exist so that dependency injection
 * can be set up for LauncherPageFragment.
 */
package unnamed;

import dagger.android.AndroidInjector;

/**
 * Groups the injector interface and base class bound to LauncherPageFragment.
 */
public abstract class LauncherPageInjectorHolder {

    public interface LauncherPageInjector extends AndroidInjector<LauncherPageFragment> {
        abstract class LauncherPageInjectorBase extends AndroidInjector.Builder<LauncherPageFragment> {
        }
    }
}
