// Stand-in for dagger-android-support's HasSupportFragmentInjector, typed on androidx fragments
// (the served artifact is built on the old support library). Called members only.
package dagger.android.support;

import androidx.fragment.app.Fragment;

import dagger.android.AndroidInjector;

public interface HasSupportFragmentInjector {
  AndroidInjector<Fragment> supportFragmentInjector();
}
