// Stand-in for the billing helper library com.don11995.billing (not served). There is no store
// here, so it answers unpaid: setup succeeds, the inventory holds nothing, and every purchase
// flow ends with "billing unavailable". Only a test's own call of setOwnedForTest makes a product
// owned. Asynchronous answers are posted to the main looper, as the real helper delivers them.
package com.don11995.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class IabHelper {
  private static final Map<String, PurchaseData> OWNED = new HashMap<>();

  private final Handler handler = new Handler(Looper.getMainLooper());
  private boolean asyncInProgress;
  private boolean disposed;

  public IabHelper(Context context) {
  }

  /** For tests only: marks a product as owned (null data removes it). */
  public static synchronized void setOwnedForTest(String sku, PurchaseData data) {
    if (data == null) {
      OWNED.remove(sku);
    } else {
      OWNED.put(sku, data);
    }
  }

  public void enableDebugLogging(boolean enable) {
  }

  public void startSetup(OnIabSetupFinishedListener listener) {
    listener.onIabSetupFinished(new BillingResult(BillingResult.OK, "Setup successful."));
  }

  public PurchaseInventory queryInventory() throws IabException {
    if (disposed) {
      throw new IabException(new BillingResult(BillingResult.BILLING_UNAVAILABLE, "Helper disposed."));
    }
    return owned();
  }

  private static synchronized PurchaseInventory owned() {
    return new PurchaseInventory(OWNED);
  }

  public void queryInventoryAsync(QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
    startAsync();
    handler.post(() -> {
      asyncInProgress = false;
      if (!disposed) {
        listener.onQueryInventoryFinished(new BillingResult(BillingResult.OK, "Inventory refreshed."), owned());
      }
    });
  }

  public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
      OnIabPurchaseFinishedListener listener, String extraData) throws IabAsyncInProgressException {
    startAsync();
    handler.post(() -> {
      asyncInProgress = false;
      if (!disposed) {
        listener.onIabPurchaseFinished(new BillingResult(BillingResult.BILLING_UNAVAILABLE, "Billing unavailable."), null);
      }
    });
  }

  /** No purchase flow hands its result back through an activity here. */
  public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
    return false;
  }

  public void dispose() {
    disposed = true;
  }

  private void startAsync() throws IabAsyncInProgressException {
    if (asyncInProgress) {
      throw new IabAsyncInProgressException();
    }
    asyncInProgress = true;
  }

  public interface OnIabSetupFinishedListener {
    void onIabSetupFinished(BillingResult result);
  }

  public interface QueryInventoryFinishedListener {
    void onQueryInventoryFinished(BillingResult result, PurchaseInventory inventory);
  }

  public interface OnIabPurchaseFinishedListener {
    void onIabPurchaseFinished(BillingResult result, PurchaseData info);
  }

  public static class IabAsyncInProgressException extends Exception {
  }
}
