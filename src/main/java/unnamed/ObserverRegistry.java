package unnamed;

import android.content.Context;

/**
 * The constructor keeps neither argument, and register keeps neither the observer nor the
 * listener.
 */
public class ObserverRegistry {
    public ObserverRegistry(Context context, String packageName) {
    }

    public void register(StateObserver observer, StateListener listener) {
        // Does nothing.
    }
}
