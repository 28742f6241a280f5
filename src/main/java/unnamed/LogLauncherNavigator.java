/*
 * Turns each LauncherNavigator event into one info-level log line under a shared tag, with no
 * other side effect.
 */
package unnamed;

import android.util.Log;

/**
 * The one LauncherNavigator: every event is written to the log.
 */
public class LogLauncherNavigator implements LauncherNavigator {

  /**
   * All events share this tag, so they can be filtered together in the log.
   */
  private static final String TAG = "Statistics";

  @Override public void navigateToTv() {
    Log.i(TAG, "navigate to tv");
  }

  @Override public void navigateToVod() {
    Log.i(TAG, "navigate to vod");
  }

  @Override public void navigateToRadio() {
    Log.i(TAG, "navigate to radio");
  }

  @Override public void navigateToSettings() {
    Log.i(TAG, "navigate to settings");
  }

  @Override public void logPurchase() {
    Log.i(TAG, "purchase");
  }

  @Override public void logBillingError(int errorCode, String message) {
    // For example, errorCode 3 with message "canceled" is logged as "billing error 3: canceled".
    Log.i(TAG, "billing error " + errorCode + ": " + message);
  }

  @Override public void logActivation() {
    Log.i(TAG, "activation");
  }

  @Override public void logActivationError(String message) {
    Log.i(TAG, "activation error: " + message);
  }
}
