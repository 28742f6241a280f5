/*
 * Runs BillingManager.launchPurchase in Robolectric, with IabHelper's test hook deciding whether
 * the product is owned. Each callback appends its result code and purchase to two parallel lists.
 * While the manager is live, a purchases-updated broadcast produces a further callback; after
 * dispose it produces none.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.Intent;

import com.don11995.billing.IabHelper;
import com.don11995.billing.PurchaseData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BillingManagerTest {

  private static final String SKU = "activation_key";
  private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
  private final BillingManager billing = new BillingManager();
  private final List<Integer> codes = new ArrayList<>();
  private final List<PurchaseData> purchases = new ArrayList<>();

  @After
  public void notOwned() {
    // setOwnedForTest is called on the class, so ownership outlives a test and is cleared after
    // every one.
    IabHelper.setOwnedForTest(SKU, null);
  }

  private void launch() {
    // One launch may report more than once, but codes and purchases stay index-aligned because
    // both are appended in the same call.
    billing.launchPurchase(activity, SKU, (code, info) -> {
      codes.add(code);
      purchases.add(info);
    });
  }

  private void purchasesUpdated() {
    activity.sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED"));
    // Broadcast delivery and the manager's posted work run on the main looper, so the callback
    // only runs once that looper is idled.
    ShadowLooper.idleMainLooper();
  }

  @Test
  public void busyHelperGivesSixAndOwnedProductSeven() {
    PurchaseData owned = new PurchaseData("{}", "sig");
    IabHelper.setOwnedForTest(SKU, owned);
    launch();
    // The second launch arrives while the first is still pending and reports 6 at once; idling
    // then lets the first finish with 7 and the owned purchase.
    launch();
    ShadowLooper.idleMainLooper();
    assertEquals(Arrays.asList(6, 7), codes);
    assertSame(owned, purchases.get(1));
  }

  @Test
  public void updatesAreFollowedUntilDisposed() {
    launch();
    ShadowLooper.idleMainLooper();
    // With no owned product the first launch reported 3; ownership is set afterwards so that the
    // broadcast can report 7.
    IabHelper.setOwnedForTest(SKU, new PurchaseData("{}", "sig"));
    purchasesUpdated();
    assertEquals(Arrays.asList(3, 7), codes);

    billing.dispose();
    purchasesUpdated();
    // A second dispose must neither throw nor bring back a callback.
    billing.dispose();
    assertEquals(Arrays.asList(3, 7), codes);

    launch();
    // Work posted by a launch but still unrun when dispose comes never reports.
    billing.dispose();
    ShadowLooper.idleMainLooper();
    assertEquals(Arrays.asList(3, 7), codes);
  }
}
