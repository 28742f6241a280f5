/*
 * Callback interface with a single method that receives an int code.
 */
package unnamed;

/**
 * Receives a state code (the licence result codes of LicenceBaseActivity).
 */
public interface StateObserver {

  void onStateChanged(int code);
}
