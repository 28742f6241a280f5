/*
 * Builds one shared SharedInstance on the first getInstance call. Double-checked locking on a
 * volatile field gives every thread racing that first call the same object.
 */
package unnamed;

import com.infomir.shared.SharedInstance;

public class SharedInstanceHolder {
    private static volatile SharedInstance instance;

    public static SharedInstance getInstance() {
        if (instance == null) {
            synchronized (SharedInstanceHolder.class) {
                if (instance == null) {
                    instance = new SharedInstance();
                }
            }
        }
        return instance;
    }
}
