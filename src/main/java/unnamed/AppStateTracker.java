package unnamed;

import android.os.SystemClock;

/**
 * Tracks the app's foreground state: every activity reports its resume here.
 */
public final class AppStateTracker {

    private static final AppStateTracker INSTANCE = new AppStateTracker();

    private volatile long lastResumedAt;

    private AppStateTracker() {
    }

    public static AppStateTracker getInstance() {
        return INSTANCE;
    }

    public void onActivityResumed() {
        lastResumedAt = SystemClock.elapsedRealtime();
    }
}
