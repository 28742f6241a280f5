/*
 * A static helper with no instances: log writes one error-level entry, and passing the throwable
 * itself makes the stack trace part of that entry.
 */
package unnamed;

import android.util.Log;

/**
 * Where stream errors that have no handler of their own go: they are written to the log.
 */
public final class ErrorLogger {

    private static final String TAG = "ErrorLogger";

    private ErrorLogger() {
    }

    public static void log(Throwable throwable) {
        // getMessage can return null; String.valueOf turns that into the text "null", so a message
        // is always given.
        Log.e(TAG, String.valueOf(throwable.getMessage()), throwable);
    }
}
