/*
 * Runs an in-app purchase for one product through IabHelper, in two styles. The callback path
 * starts with launchPurchase. It sets up the helper once and registers a receiver for store
 * purchase updates. It then queries the inventory and either reports the product as already owned
 * or launches the purchase flow, sending every outcome to a PurchaseResultListener. The Rx path
 * starts with fetchPurchase: it sets up the helper, then on an io thread queries the inventory and
 * emits the owned purchase or fails. The hosting activity must forward onActivityResult to
 * handleActivityResult, and dispose tears everything down.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.don11995.billing.BillingResult;
import com.don11995.billing.IabException;
import com.don11995.billing.IabHelper;
import com.don11995.billing.PurchaseData;
import com.don11995.billing.PurchaseInventory;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

/**
 * Implements three callbacks that all read activity, productId and resultListener as
 * launchPurchase last set them. A second launch before the first finishes redirects the first
 * one's results to the newer listener and product.
 */
public class BillingManager implements IabHelper.OnIabPurchaseFinishedListener, PurchasesUpdatedReceiver.Listener, IabHelper.QueryInventoryFinishedListener
{
    private Activity activity;

    /**
     * Created lazily by launchPurchase or setupBilling and nulled by dispose. Every callback
     * checks it for null, so results arriving after dispose are dropped.
     */
    private IabHelper billingHelper;
    private String productId;

    private PurchasesUpdatedReceiver purchaseReceiver;
    // The activity the receiver is registered on, which a later launch may not be.
    private Context receiverContext;

    private PurchaseResultListener resultListener;

    /**
     * Package-private, so only code in this package, such as BillingManagerFactory, can construct
     * a manager.
     */
    BillingManager()
    {

    }

    /**
     * With no listener the result is silently dropped, which is what happens after dispose clears
     * resultListener.
     */
    private void notifyResult(int code, PurchaseData purchase)
    {
        if (resultListener != null)
        {
            resultListener.onResult(code, purchase);
        }
    }

    /**
     * The first call creates the helper and starts setup, continuing in onSetupFinished. Later
     * calls reuse the ready helper and go straight to the inventory query. Debug logging is
     * enabled only when this method creates the helper.
     */
    public void launchPurchase(Activity activity, String productId, PurchaseResultListener resultListener)
    {
        this.activity = activity;
        this.productId = productId;
        this.resultListener = resultListener;

        if (this.billingHelper == null)
        {
            this.billingHelper = new IabHelper(activity);
            this.billingHelper.enableDebugLogging(true);
            this.billingHelper.startSetup((result) -> onSetupFinished(result));
        }
        else
        {
            try
            {
                this.billingHelper.queryInventoryAsync(this);
            }
            catch (IabHelper.IabAsyncInProgressException e)
            {
                // The helper throws this when another asynchronous operation is still running. The
                // caller then gets code 6 with no purchase.
                notifyResult(6, null);
            }
        }
    }

    /**
     * On failure the helper's own response code is passed through unchanged.
     */
    private void onSetupFinished(BillingResult result)
    {
        if (!result.isSuccess())
        {
            notifyResult(result.getResponse(), null);
            return;
        }

        // dispose may have run while setup was in flight. Stopping here avoids registering a
        // receiver that nothing would unregister.
        if (this.billingHelper == null)
        {
            return;
        }

        // Registered on the activity from launchPurchase. dispose unregisters it from there.
        this.purchaseReceiver = new PurchasesUpdatedReceiver(BillingManager.this);

        // The receiver is given this manager as its listener. Its onPurchasesUpdated re-queries
        // the inventory.
        final IntentFilter filter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");

        // Sent by the store, another app, so the receiver is exported.
        this.receiverContext = this.activity;
        AppUtils.registerReceiver(this.receiverContext, this.purchaseReceiver, filter, Context.RECEIVER_EXPORTED);

        try
        {
            // The result arrives in onQueryInventoryFinished, which decides between reporting an
            // owned purchase and launching the flow.
            this.billingHelper.queryInventoryAsync(this);
        }
        catch (IabHelper.IabAsyncInProgressException e)
        {
            notifyResult(6, null);
        }
    }

    /**
     * Nothing runs until subscription. observeOn(io) moves resolvePurchase, and its blocking
     * queryInventory, off the thread that delivers the setup result. The stream emits the
     * purchase, or errors with IabException when setup fails or the product is not owned.
     */
    public Observable<PurchaseData> fetchPurchase(Context context, final String productId)
    {
        return setupHelper(context).observeOn(Schedulers.io()).flatMap((result) -> checkPurchase(productId, result));
    }

    /**
     * fromCallable defers resolvePurchase to subscription time and turns any exception it throws
     * into onError.
     */
    private Observable checkPurchase(String productId, BillingResult result)
    {
        return Observable.fromCallable(() -> resolvePurchase(result, productId));
    }

    private PurchaseData resolvePurchase(BillingResult result, String productId) throws Exception
    {
        if (!result.isSuccess())
        {
            throw new IabException(result);
        }

        // A synchronous inventory query, which is why fetchPurchase switches to the io scheduler
        // first.
        final PurchaseInventory inventory = billingHelper.queryInventory();

        // A product that is not owned also ends the stream with IabException, built from the
        // successful setup result.
        if (!inventory.hasPurchase(productId))
        {
            throw new IabException(result);
        }

        return inventory.getPurchase(productId);
    }

    private Observable<BillingResult> setupHelper(Context context)
    {
        return Observable.create((Observable.OnSubscribe<BillingResult>) subscriber -> setupBilling(context, subscriber));
    }

    /**
     * Reuses a helper already made by launchPurchase. Each setup result is pushed to the
     * subscriber through onNext.
     */
    private void setupBilling(Context aContext, Subscriber aSubscriber)
    {
        if (this.billingHelper == null)
        {
            this.billingHelper = new IabHelper(aContext);
        }

        this.billingHelper.startSetup(aSubscriber::onNext);
    }

    /**
     * Disposes the helper first, then unregisters the receiver from receiverContext, the context
     * it was registered on. Last, it clears all state so late callbacks see a null helper and
     * return.
     */
    public void dispose()
    {
        if (billingHelper != null)
        {
            billingHelper.dispose();
        }

        if (this.receiverContext != null)
        {
            if (purchaseReceiver != null)
            {
                // unregisterReceiver throws if the receiver is not registered. Any throwable is
                // swallowed so the fields below are always cleared.
                try
                {
                    this.receiverContext.unregisterReceiver(purchaseReceiver);
                }
                catch (Throwable e)
                {
                    // Ignore
                }
            }
        }

        this.billingHelper = null;
        this.activity = null;
        this.receiverContext = null;
        this.productId = null;
        this.resultListener = null;
    }

    /**
     * Returns false when there is no helper. Otherwise the helper decides whether the result
     * belongs to the purchase flow it launched.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
    {
        return this.billingHelper != null && this.billingHelper.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * Reached after launchPurchase, setup or a store update. It needs the activity because the
     * purchase flow is launched from it.
     */
    @Override
    public void onQueryInventoryFinished(BillingResult result, PurchaseInventory inventory)
    {
        if (this.billingHelper == null || this.activity == null)
        {
            return;
        }

        if (result.isFailure())
        {
            notifyResult(result.getResponse(), null);
            return;
        }

        // null here means productId is not owned.
        final PurchaseData existing = inventory.getPurchase(productId);

        if (existing != null)
        {
            // Already owned: reports code 7 with the existing purchase and launches no new flow.
            notifyResult(7, existing);
            return;
        }

        try
        {
            // The flow's result comes back through the activity into handleActivityResult,
            // carrying request code 1001. The helper then calls onIabPurchaseFinished on this
            // manager.
            billingHelper.launchPurchaseFlow(activity, productId, 1001, this, "");
        }
        catch (IabHelper.IabAsyncInProgressException e)
        {
            notifyResult(6, null);
        }
    }

    @Override
    public void onIabPurchaseFinished(BillingResult result, PurchaseData info)
    {
        if (this.billingHelper == null)
        {
            return;
        }

        if (result.isFailure())
        {
            notifyResult(result.getResponse(), null);
            return;
        }

        // Success is reported as code 0 with the new purchase.
        notifyResult(0, info);
    }

    /**
     * Re-runs the inventory query for the current productId. If that product is still not owned,
     * onQueryInventoryFinished launches the purchase flow again.
     */
    @Override
    public void onPurchasesUpdated()
    {
        if (this.billingHelper == null)
        {
            return;
        }

        try
        {
            this.billingHelper.queryInventoryAsync(this);
        }
        catch (IabHelper.IabAsyncInProgressException e)
        {
            notifyResult(6, null);
        }
    }

    /**
     * code is 0 on success, 7 when already owned, 6 when the helper is busy, or otherwise the
     * helper's response code. info is null except for codes 0 and 7.
     */
    public interface PurchaseResultListener
    {
        void onResult(int code, PurchaseData info);
    }
}
