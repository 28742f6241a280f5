package unnamed;

import androidx.fragment.app.Fragment;

import dagger.android.DispatchingAndroidInjector;

public final class ActivityFragmentInjector {

    /**
     * Sets the field that supportFragmentInjector() returns; until this runs, it returns null.
     */
    public static void setFragmentInjector(LicenceBaseActivity activity, DispatchingAndroidInjector<Fragment> fragmentInjector) {
        activity.fragmentInjector = fragmentInjector;
    }
}
