/*
 * The statistics events the launcher reports: section openings, purchases and activations, with
 * their errors.
 */
package unnamed;

/**
 * Statistics sink: the launcher's section clicks and the purchase and activation results.
 */
public interface LauncherNavigator {

  void navigateToTv();

  void navigateToVod();

  void navigateToRadio();

  void navigateToSettings();

  void logPurchase();

  void logBillingError(int errorCode, String message);

  void logActivation();

  void logActivationError(String message);
}
