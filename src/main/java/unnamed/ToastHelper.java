/*
 * Shows a string resource as a short toast straight away; call it from a thread with a Looper,
 * usually the main thread.
 */
package unnamed;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts of string resources.
 */
public final class ToastHelper {

    private ToastHelper() {
    }

    public static void show(Context context, int messageId) {
        Toast.makeText(context, messageId, Toast.LENGTH_SHORT).show();
    }
}
