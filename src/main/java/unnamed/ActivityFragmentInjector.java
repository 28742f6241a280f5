package unnamed;

import androidx.fragment.app.Fragment;

import dagger.android.DispatchingAndroidInjector;

public final class ActivityFragmentInjector {

    /**
     * Sets the field that s() returns; until this runs, s() returns null.
     */
    public static void setFragmentInjector(LicenceBaseActivity activity, DispatchingAndroidInjector<Fragment> fragmentInjector) {
        activity.fragmentInjector = fragmentInjector;
    }
}
