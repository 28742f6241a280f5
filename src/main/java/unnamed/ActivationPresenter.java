/*
 * Validates account form input, builds a User and runs one of several server checks chosen by an
 * integer type, reporting every result to the attached AddAccountView. It also buys an activation
 * key through BillingManager and exchanges the purchase for a key over AuthRequests. saveAccount
 * normalises the addresses, validates them, then subscribes one Rx chain on the io scheduler and
 * receives its results on the main thread. It keeps that Subscription in disposable, so a new
 * request or onDestroy cancels the previous one. The purchase path runs startPurchase, then the
 * billing callback onResult, then activateWithKey, and hands the key to the ActivationCodeListener
 * that startPurchase saved.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.don11995.billing.PurchaseData;
import com.infomir.ministraphones.R;
import com.infomir.stalkertv.users.User;

import rx.Observable;
import rx.Single;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ActivationPresenter extends BasePresenter<AddAccountView> implements AddAccountPresenter, BillingManager.PurchaseResultListener {

    /**
     * Holds the single in-flight saveAccount request; it is replaced on each new request and
     * cancelled on destroy or when the type 1 or 2 loading dialog is cancelled.
     */
    private Subscription disposable;
    /**
     * Listener passed to startPurchase that receives the purchased activation key; it is separate
     * from the AddAccountView returned by getView().
     */
    private ActivationCodeListener view;
    private Context context;
    private BillingManager billing;
    /**
     * Used here only to log purchase, billing and activation events.
     */
    private LauncherNavigator errorHandler;

    ActivationPresenter(Context context, BillingManager billing, LauncherNavigator errorHandler) {
        this.context = context;
        this.billing = billing;
        this.errorHandler = errorHandler;
    }

    @Override
    public void onDestroy() {
        // Cancelling before the listener is dropped stops a pending saveAccount result from
        // reaching the view after destroy.
        if (disposable != null) disposable.unsubscribe();
        disposable = null;
        view = null;
        super.onDestroy();
    }

    /**
     * Returns true when the caller must stop, either because no view is attached or because some
     * field is bad. Every failing field is marked first, then only the first failure in the order
     * login, password, server, API server, images server gets an error message.
     */
    private boolean validateInput(String login, String pass, String token, String serverAddress, String serverApiAddress, String imagesAddress, boolean isEasyInput) {
        if (!isViewAttached()) return true;
        final AddAccountView view = getView();

        // field ids: 1 login, 2 password, 4 server, 5 api server, 6 images server
        if (TextUtils.isEmpty(login)) view.markFieldInvalid(1);
        if (TextUtils.isEmpty(pass)) view.markFieldInvalid(2);
        if (!UrlPatterns.WEB_URL.matcher(serverAddress).matches()) view.markFieldInvalid(4);

        // The API and images addresses are checked only in easy input mode; otherwise their
        // content is not validated.
        if (isEasyInput) {
            if (!UrlPatterns.WEB_URL.matcher(serverApiAddress).matches())
                view.markFieldInvalid(5);
            if (!UrlPatterns.WEB_URL.matcher(imagesAddress).matches())
                view.markFieldInvalid(6);
        }

        // Example: an empty login together with a bad server marks fields 1 and 4, but only field
        // 1 shows a message.
        if (TextUtils.isEmpty(login)) {
            view.showFieldErrorById(R.string.server_api_invalid_login_or_password, 1);
            return true;
        }
        if (TextUtils.isEmpty(pass)) {
            view.showFieldErrorById(R.string.server_api_invalid_login_or_password, 2);
            return true;
        }
        if (!UrlPatterns.WEB_URL.matcher(serverAddress).matches()) {
            view.showFieldErrorById(R.string.fragment_login_invalid_server_address, 4);
            return true;
        }
        if (isEasyInput) {
            if (!UrlPatterns.WEB_URL.matcher(serverApiAddress).matches()) {
                view.showFieldErrorById(R.string.server_api_invalid_api_server, 5);
                return true;
            }
            if (!UrlPatterns.WEB_URL.matcher(imagesAddress).matches()) {
                view.showFieldErrorById(R.string.server_api_invalid_images_server, 6);
                return true;
            }
        }
        return false;
    }

    private String normalizeServerAddress(String input) {
        return !UrlPatterns.WEB_URL.matcher(input).matches() ? "http://" + input : input;
    }

    @Override
    public void saveAccount(User initialAccount, String userLogin, String userPassword, String accountName, String serverAddress, String serverApiAddress, String imagesServer, boolean isEasyInput, int type) {
        // Defaults activateByLKey to true.
        saveAccount(initialAccount, userLogin, userPassword, accountName, serverAddress, serverApiAddress, imagesServer, isEasyInput, type, true);
    }

    @Override
    public void saveAccount(User initialAccount, String userLogin, String userPassword, String accountName, String serverAddress, String serverApiAddress, String imagesServer, boolean isEasyInput, int type, boolean activateByLKey) {
        // Without an attached view nothing is validated or sent.
        if (!isViewAttached()) return;
        final AddAccountView view = getView();
        view.clearErrors();

        // Normalisation runs before validation, so validation and the stored User both see the
        // prefixed addresses.
        serverAddress = normalizeServerAddress(serverAddress);
        serverApiAddress = normalizeServerAddress(serverApiAddress);
        imagesServer = normalizeServerAddress(imagesServer);

        // accountName is passed in the token position and is stored below as the licence key.
        if (validateInput(userLogin, userPassword, accountName, serverAddress, serverApiAddress, imagesServer, isEasyInput)) {
            return;
        }
        // Cancels any earlier request so that only one result reaches the view.
        if (disposable != null) disposable.unsubscribe();

        User user = new User(null);
        user.setLogin(userLogin);
        user.setPassword(userPassword);
        user.setLicenceKey(accountName);
        user.setEasyInput(isEasyInput);
        // In easy input mode the entered server goes to the easy server field and the plain server
        // is blanked, and the reverse otherwise, so only one of the two holds the address.
        if (!isEasyInput) {
            user.setServer(serverAddress);
            user.setEasyServer("");
        } else {
            user.setEasyServer(serverAddress);
            user.setServer("");
        }
        user.setApiServer(serverApiAddress);
        user.setImagesServer(imagesServer);

        // Only type 0 rejects an account that SessionManager already holds, showing the error on
        // field 0.
        if (type == 0 && SessionManager.getInstance().contains(user)) {
            view.showFieldErrorById(R.string.fragment_login_user_already_exists, 0);
            return;
        }
        // Type 3 only checks access and reports through onAccountChecked, types 1 and 2 authorize
        // first, and type 0 checks access and opens the main screen. Any other type value does
        // nothing after the earlier cancel.
        switch (type) {
            case 3:
                disposable = user
                        .checkAccess()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe(() -> view.showLoading((DialogInterface.OnCancelListener) null))
                        .doAfterTerminate(view::hideDialog)
                        .subscribe(activateResult -> {
                            if (activateResult) view.onAccountChecked();
                            else
                                view.showFieldErrorById(R.string.server_api_not_acceptable, 0);
                        }, throwable -> view.showFieldErrorById(R.string.server_api_not_acceptable, 0));
                break;
            case 1:
            case 2:
                disposable = user
                        .authorize(activateByLKey)
                        .flatMap(result -> {
                            // An error response from authorize passes through without an access
                            // check.
                            if (result.isError()) return Observable.just(result);
                            // For type 1 the paired value is always true, so the response is
                            // forwarded unchanged; type 2 pairs it with a checkAccess result and
                            // turns denied access into error code 406.
                            if (type == 1) {
                                return Observable
                                        .zip(Observable.just(result),
                                                Observable.just(true),
                                                (loginResponse, b) -> {
                                                    if (!b) loginResponse.setErrorCode(406);
                                                    return loginResponse;
                                                });
                            } else {
                                return Observable
                                        .zip(Observable.just(result),
                                                user.checkAccess(),
                                                (loginResponse, b) -> {
                                                    if (!b) loginResponse.setErrorCode(406);
                                                    return loginResponse;
                                                });
                            }
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe(() -> view.showLoading(dialog -> {
                            // Cancelling the dialog unsubscribes the running request; types 0 and
                            // 3 pass no cancel listener.
                            if (disposable != null) disposable.unsubscribe();
                        }))
                        .doAfterTerminate(view::hideDialog)
                        .subscribe(response -> {
                                    if (response.isError()) {
                                        // Error code 1005 asks the user to update instead of
                                        // showing a field error.
                                        if (response.getErrorCode() == 1005) {
                                            view.showUpdateDialog(0);
                                        } else {
                                            // total is the field id the message is attached to:
                                            // error type 0 marks login and password and uses field
                                            // 1, error type 1 marks field 3, and any other error
                                            // uses field 0.
                                            int total = 0;
                                            if (response.hasErrorType(0)) {
                                                view.markFieldInvalid(1);
                                                view.markFieldInvalid(2);
                                                total = 1;
                                            } else if (response.hasErrorType(1)) {
                                                total = 3;
                                                view.markFieldInvalid(total);
                                            }
                                            view.showFieldError(response.getMessage(), total);
                                        }
                                        return;
                                    }
                                    // Type 2 stores the new user in SessionManager; type 1 writes
                                    // the checked values into initialAccount, so initialAccount
                                    // must be non-null for type 1.
                                    if (type == 2) {
                                        SessionManager.getInstance().add(user);
                                        view.returnToMain();
                                    } else {
                                        initialAccount.setLogin(userLogin);
                                        initialAccount.setPassword(userPassword);
                                        initialAccount.setLicenceKey(accountName);
                                        initialAccount.setEasyInput(isEasyInput);
                                        if (!isEasyInput) {
                                            // Values are read back from user, so the copied
                                            // addresses are the normalised ones.
                                            initialAccount.setServer(user.getServer());
                                            initialAccount.setEasyServer("");
                                        } else {
                                            initialAccount.setEasyServer(user.getAuthServer());
                                            initialAccount.setServer("");
                                        }
                                        initialAccount.setApiServer(user.getApiServer());
                                        initialAccount.setImagesServer(user.getImagesServer());
                                        view.openMainScreen();
                                    }
                                }
                                , throwable -> view.showFieldErrorById(R.string.unknown_error, 0));
                break;
            case 0:
                disposable = user
                        .checkAccess()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe(() -> view.showLoading((DialogInterface.OnCancelListener) null))
                        .doAfterTerminate(view::hideDialog)
                        .subscribe(activateResult -> {
                            if (activateResult) view.openMainScreen();
                            else
                                view.showFieldErrorById(R.string.server_api_not_acceptable, 0);
                        }, throwable -> view.showFieldErrorById(R.string.server_api_not_acceptable, 0));

                break;
        }
    }

    @Override
    public void startPurchase(Activity activity, ActivationCodeListener listener) {
        AddAccountView view = getView();
        // The progress dialog stays up until onResult or activateWithKey hides it.
        view.showProgressDialog();
        // Saved for handleActivationResult, which delivers the key to it.
        this.view = listener;
        // Releases any earlier billing connection before launching, and passes this presenter so
        // that onResult receives the outcome.
        billing.dispose();
        billing.launchPurchase(activity, "activation_key", this);
    }

    @Override
    public void onResult(int responseCode, PurchaseData data) {
        AddAccountView view = getView();
        // With no view attached the result is dropped, and billing is not disposed on this path.
        if (view == null) return;

        // Billing response codes: 1 only hides progress and logs nothing, 0 and 7 both proceed to
        // activation, 2, 3, 4 and 8 get specific messages, and every other code gets the generic
        // billing error.
        switch (responseCode) {
            case 2:
                showBillingError(view, R.string.billing_response_result_service_unavailable, responseCode);
                break;
            case 3:
                showBillingError(view, R.string.billing_response_result_billing_unavailable, responseCode);
                break;
            case 4:
                showBillingError(view, R.string.billing_response_result_item_unavailable, responseCode);
                break;
            case 0:
            case 7:
                if (data != null) activateWithKey(data);
                else showBillingError(view, R.string.error, responseCode);
                // The purchase is logged for codes 0 and 7 even when data is null.
                errorHandler.logPurchase();
                break;
            case 8:
                showBillingError(view, R.string.billing_response_result_item_not_owned, responseCode);
                break;
            case 1:
                view.hideProgressDialog();
                break;
            default:
                showBillingError(view, R.string.billing_response_result_error, responseCode);
                break;
        }
        // Billing is released after each result that reaches this switch.
        billing.dispose();
    }

    private void showBillingError(AddAccountView view, int message, int errorCode) {
        view.hideProgressDialog();
        view.showErrorRes(message);
        // The logged text is the localized string for the same resource that the user sees.
        errorHandler.logBillingError(errorCode, context.getString(message));
    }

    @Override
    public void onAccountUpdate(ActivityResultEvent event) {
        // Forwards the activity result to BillingManager so that it can complete the purchase
        // flow.
        billing.handleActivityResult(event.getRequestCode(), event.getResultCode(), event.getData());
    }

    private void activateWithKey(PurchaseData purchase) {
        // The network call runs on the io scheduler and the result is handled on the main thread;
        // failures go only to ErrorLogger, with no message to the user.
        Single.fromCallable(() -> requestActivation(purchase))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(this::hideProgress)
                .subscribe(this::handleActivationResult, ErrorLogger::log);
    }

    private ApiResult requestActivation(PurchaseData purchase) throws Exception {
        // Sends the purchase's original JSON and signature with the product id activation_key, the
        // same id that startPurchase launches.
        return AuthRequests.getInstance(context).activateLicence(purchase.getOriginalJson(), "activation_key", purchase.getSignature());
    }

    private void hideProgress() {
        if (isViewAttached()) getView().hideProgressDialog();
    }

    private void handleActivationResult(ApiResult activationResponse) {
        if (!activationResponse.isError()) {
            // A successful result is cast to ActivationData; the key reaches the listener only if
            // startPurchase stored one and onDestroy has not cleared it.
            ActivationData result = (ActivationData) activationResponse.getData();
            errorHandler.logActivation();
            if (view != null) view.onActivationCodeUpdate(result.getKey());
        } else {
            errorHandler.logActivationError(activationResponse.getMessage());
            if (isViewAttached())
                getView().showErrorDialog(context.getText(R.string.billing_response_result_error));
        }
    }
}
