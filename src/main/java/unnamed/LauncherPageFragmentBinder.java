/*
 * Assigns the navigator to the fragment's package-private field from outside the class.
 */
package unnamed;

public final class LauncherPageFragmentBinder {

    public static void setNavigator(LauncherPageFragment launcherPageFragment, LauncherNavigator navigator) {
        launcherPageFragment.navigator = navigator;
    }
}
