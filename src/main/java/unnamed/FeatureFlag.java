package unnamed;

import android.content.Context;

/**
 * isEnabled is true for any context and package name given.
 */
public class FeatureFlag {
    public FeatureFlag(Context context, String packageName) {}
    public boolean isEnabled() { return true; }
}
