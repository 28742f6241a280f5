// Stand-in for dagger-android-support's AndroidSupportInjection, typed on androidx fragments
// (the served artifact is built on the old support library). Called members only.
package dagger.android.support;

import android.app.Activity;

import androidx.fragment.app.Fragment;

public final class AndroidSupportInjection {

  private AndroidSupportInjection() {
  }

  /** Injects the fragment with its activity's injector (only the activities hold one here). */
  public static void inject(Fragment fragment) {
    // Dagger's version first tries parent fragments, then the activity, then the application.
    Activity activity = fragment.getActivity();
    if (!(activity instanceof HasSupportFragmentInjector)) {
      throw new IllegalArgumentException("No injector was found for " + fragment.getClass().getName());
    }
    ((HasSupportFragmentInjector) activity).supportFragmentInjector().inject(fragment);
  }
}
