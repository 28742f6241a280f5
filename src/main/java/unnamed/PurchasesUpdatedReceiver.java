/*
 * Forwards every broadcast it receives as one onPurchasesUpdated call to the listener given at
 * construction; the intent's action and extras are never read.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Passes each purchases-updated broadcast to its listener.
 */
public class PurchasesUpdatedReceiver extends BroadcastReceiver {

  public interface Listener {
    void onPurchasesUpdated();
  }

  private final Listener listener;

  public PurchasesUpdatedReceiver(Listener listener) {
    this.listener = listener;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    listener.onPurchasesUpdated();
  }
}
