/*
 * One instance, created eagerly and shared by the whole process, is reached through getInstance.
 * onActivityResumed takes no arguments and changes no state, so any number of calls in any order
 * is fine.
 */
package unnamed;

/**
 * Where every activity reports its resume (LicenceBaseActivity.onResume). Nothing in the app asks
 * for the foreground state, so the report is not kept.
 */
public final class AppStateTracker {

    private static final AppStateTracker INSTANCE = new AppStateTracker();

    private AppStateTracker() {
    }

    public static AppStateTracker getInstance() {
        return INSTANCE;
    }

    public void onActivityResumed() {
    }
}
