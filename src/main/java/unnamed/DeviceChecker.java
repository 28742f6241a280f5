/*
 * Answers the tablet question from a resource boolean, so the answer follows the resource
 * qualifiers of the current configuration.
 */
package unnamed;

import android.content.Context;

import com.infomir.ministraphones.R;

/**
 * Device class checks. A tablet is what the isTablet resource says (true from sw600dp up).
 */
public final class DeviceChecker {

    private DeviceChecker() {
    }

    public static boolean isTablet(Context context) {
        return context.getResources().getBoolean(R.bool.isTablet);
    }
}
