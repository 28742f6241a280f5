/*
 * Drives a step-by-step login: a server address is checked against the licence API, then
 * credentials are tried, and a licence key is asked for when the server demands one. Keys can also
 * be bought through BillingManager and exchanged for an activation key. One User object gathers
 * the server, login, password and licence key across the steps. activationResult stays null until
 * a server check succeeds and is then passed to every later login attempt. Every Rx chain is added
 * to compositeDisposable, which onDestroy clears, and results reach the screen only through
 * ServerLoginView.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.don11995.billing.PurchaseData;
import com.infomir.ministraphones.R;
import com.infomir.stalkertv.users.User;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.Single;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class ServerLoginPresenterImpl implements ServerLoginPresenter {

    private Context context;
    private ServerLoginView view;
    private AuthRequests licenceApi;
    private BillingManager billing;
    private LauncherNavigator statistics;
    /**
     * Holds every running request so that onDestroy can cancel them together.
     */
    private CompositeSubscription compositeDisposable = new CompositeSubscription();
    private User user;
    /**
     * The successful server-check response, stored by onServerCheckResult and passed to
     * user.login.
     */
    private AuthResponse activationResult;

    /**
     * Billing response codes that have a specific message; codes not listed here fall back to the
     * generic billing error in showBillingError.
     */
    private Map<Integer, Integer> errorMessages = new HashMap<Integer, Integer>() {{
        put(2, R.string.billing_response_result_service_unavailable);
        put(3, R.string.billing_response_result_billing_unavailable);
        put(4, R.string.billing_response_result_item_unavailable);
        put(8, R.string.billing_response_result_item_not_owned);
    }};


    ServerLoginPresenterImpl(Context context, ServerLoginView view, AuthRequests licenceApi,
                             BillingManager billing, LauncherNavigator statistics) {
        this.context = context;
        this.view = view;
        this.licenceApi = licenceApi;
        this.billing = billing;
        this.statistics = statistics;
        // The User is created once per presenter and reused for all steps.
        user = new User(null);
    }

    @Override
    public void onServerAddressEntered(String server) {
        // The address is validated as entered, then trimmed in saveServer before it is stored.
        if (!UrlPatterns.WEB_URL.matcher(server).matches()) {
            view.showServerError(context.getString(R.string.fragment_login_invalid_server_address));
        } else {
            saveServer(server);
        }
    }

    @Override
    public void onCredentialsEntered(String login, String password) {
        user.setLogin(login);
        user.setPassword(password);
        // With no stored key the login runs in credential mode, so a licence error opens the
        // licence page. With a key, such as one stored by loadActivationKey, it runs in licence
        // mode and the key is also put in the field without auto activation.
        if (TextUtils.isEmpty(user.getLicenceKey())) {
            user.setLicenceKey("");
            compositeDisposable.add(createLoginFlow(false));
        } else {
            compositeDisposable.add(createLoginFlow(true));
            view.setLicenceKey(user.getLicenceKey(), false);
        }
    }

    @Override
    public void onActivationKeyChanged(String activationKey) {
        // Keys are uppercased, so ab12 is stored as AB12; a null or empty key is stored as given.
        if (activationKey != null && activationKey.length() > 0) activationKey = activationKey.toUpperCase();
        user.setLicenceKey(activationKey);
        compositeDisposable.add(createLoginFlow(true));
    }

    /**
     * typeLicence only changes how a licence error is shown: false opens the licence page, true
     * shows the error on the key field. Progress is shown on subscribe and hidden when the chain
     * ends, with or without an error.
     */
    public Subscription createLoginFlow(boolean typeLicence) {
        return user
                .login(activationResult)
                .flatMap(responce -> checkAuthResult(responce))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(this::showProgress)
                .doOnTerminate(this::hideProgress)
                .subscribe(loginResponse -> handleLoginResult(typeLicence, loginResponse), this::showUnknownError);
    }

    private void showProgress() {
        view.showProgress();
    }

    private void hideProgress() {
        view.hideProgress();
    }

    private void handleLoginResult(boolean forInput, AuthResponse loginResponse) {
        handleServerResponse(loginResponse, forInput);
    }

    private Observable<AuthResponse> checkAuthResult(AuthResponse responce) {
        // Error responses skip the access check; a successful response is paired with checkAccess
        // and becomes error 406 when access is denied.
        if (responce.isError()) return Observable.just(responce);
        return Observable
                .zip(Observable.just(responce),
                        user.checkAccess(),
                        (loginResponse, b) -> {
                            if (!b) loginResponse.setErrorCode(406);
                            return loginResponse;
                        });
    }

    private void showUnknownError(Throwable throwable) {
        view.showLoginError(context.getString(R.string.unknown_error));
    }

    private void handleServerResponse(AuthResponse response, boolean typeLicence) {
        if (response.isError()) routeResult(response, typeLicence);
        else view.onLoginSuccess();
    }

    /**
     * Error type 1 is treated as a licence problem, type 0 as bad credentials, and any other error
     * as a server problem.
     */
    private void routeResult(AuthResponse result, boolean typeLicence) {
        if (result.hasErrorType(1)) {
            handleAuthResult(result, typeLicence);
        } else if (result.hasErrorType(0)) {
            view.showLoginError(result.getMessage());

        } else {
            view.showServerError(result.getMessage());
        }
    }

    private void handleAuthResult(AuthResponse result, boolean typeLicence) {
        if (!typeLicence) view.showLicencePage();
        else view.showLicenceError(result.getMessage());
    }

    @Override
    public void activate(Activity activity) {
        billing.dispose();
        view.showProgress();
        // The callback receives the billing response code and the purchase data.
        billing.launchPurchase(activity, "activation_key", (responseCode, data) -> onActivationResult(responseCode, data));
    }

    private void onActivationResult(int responseCode, PurchaseData data) {
        // Code 1 only hides progress and logs nothing, 0 and 7 continue with the purchase data,
        // and anything else is shown and logged as a billing error. Example: code 3 maps to the
        // billing-unavailable message, while code 5 is not in errorMessages and gets the generic
        // one.
        if (responseCode == 1) {
            view.hideProgress();
        } else if (responseCode == 0 || responseCode == 7) {
            handleBillingResult(responseCode, data);
        } else showBillingError(responseCode);
    }

    private void showBillingError(int responseCode) {
        Integer errorMessage = errorMessages.get(responseCode);
        if (errorMessage != null)
            showErrorMessage(errorMessage, responseCode);
        else
            showErrorMessage(R.string.billing_response_result_error, responseCode);
    }

    /**
     * Each billing error is shown on the licence field, logged with its code and text, and ends
     * the progress indicator.
     */
    private void showErrorMessage(int messageId, int errorResponseCode) {
        String message = context.getString(messageId);
        view.showLicenceError(message);
        statistics.logBillingError(errorResponseCode, message);
        view.hideProgress();
    }

    private void handleBillingResult(int responseCode, PurchaseData data) {
        // Null purchase data is shown as a generic error under the original response code.
        if (data != null) {
            compositeDisposable.add(requestActivation(data));
        }
        else showErrorMessage(R.string.error, responseCode);
    }

    @Override
    public void onBillingResult(ActivityResultEvent event) {
        billing.handleActivityResult(event.getRequestCode(), event.getResultCode(), event.getData());
    }

    private void saveServer(String server) {
        // Trimming here keeps leading and trailing spaces out of the stored server.
        server = server.trim();
        user.setServer(server);
        compositeDisposable.add(createServerCheck());
    }

    /**
     * A server response whose version is lower than the app's is replaced with a 1005 error before
     * onServerCheckResult sees it.
     */
    private Subscription createServerCheck() {
        // The server call runs on the io scheduler and its result arrives on the main thread; an
        // exception shows the unknown-error text on the server field.
        return Observable
                .fromCallable(this::checkServer)
                .map(response -> mapOutdated(response))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(this::showServerProgress)
                .doOnTerminate(this::hideServerProgress)
                .subscribe(this::onServerCheckResult, this::onUnknownError);
    }

    private AuthResponse checkServer() throws Exception {
        return licenceApi.checkServer(user);
    }

    private AuthResponse mapOutdated(AuthResponse authResponse) {
        return isOutdated(authResponse) ? new AuthResponse<>(1005) : authResponse;
    }

    private void showServerProgress() {
        view.showProgress();
    }

    private void hideServerProgress() {
        view.hideProgress();
    }

    public void onUnknownError(Throwable e) {
        view.showServerError(context.getString(R.string.unknown_error));
    }

    private void onServerCheckResult(AuthResponse response) {
        if (response.isError()) {
            view.showServerError(response.getMessage());
        } else {
            // Only a successful check records activationResult and starts a silent lookup of an
            // earlier purchase; billing is released before that lookup.
            activationResult = response;
            view.onServerChecked();
            billing.dispose();
            compositeDisposable.add(loadActivationKey());
        }
    }

    private Subscription loadActivationKey() {
        // Looks for an existing activation_key purchase and exchanges it for a key. A key that is
        // found is only stored on the user, and every failure is ignored, so the login steps are
        // not interrupted.
        return billing
                .fetchPurchase(context, "activation_key")
                .flatMapSingle(this::fetchActivation)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::storeActivationKey, this::ignoreError);
    }

    private Subscription requestActivation(PurchaseData purchase) {
        return Single.just(purchase)
                .flatMap(this::fetchActivation)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::handleActivationKeyResult, this::showActivationError);
    }

    private void showActivationError(Throwable throwable) {
        view.showLicenceError(context.getString(R.string.billing_response_result_error));
    }

    private void ignoreError(Throwable throwable) {

    }

    private Single<ApiResult<ActivationData>> fetchActivation(PurchaseData purchase) {
        // The blocking network call is deferred until subscription, so it runs on the scheduler
        // the caller chose.
        return Single.fromCallable(() -> fetchActivationKey(purchase));
    }

    private ApiResult fetchActivationKey(PurchaseData purchase) throws Exception {
        return licenceApi.activateLicence(purchase.getOriginalJson(), "activation_key", purchase.getSignature());
    }

    private void storeActivationKey(ApiResult<ActivationData> loginResponse) {
        if (!loginResponse.isError()) {
            String key = loginResponse.getData().getKey();
            user.setLicenceKey(key);
        }
    }

    private void handleActivationKeyResult(ApiResult<ActivationData> loginResponse) {
        if (!loginResponse.isError()) {
            String key = loginResponse.getData().getKey();
            user.setLicenceKey(key);
            // A bought key is written to the user and to the view with autoActivate true.
            view.setLicenceKey(key, true);
        } else {
            view.showLicenceError(context.getString(R.string.billing_response_result_error));
        }
        view.hideProgress();
    }

    private boolean isOutdated(AuthResponse response) {
        // A response counts as outdated when its version name compares lower than the app's, or
        // when its version code is below the app's major version. Example: a version code of 2
        // against a major version of 3 gives 2 < 3, so the response is replaced by error 1005.
        return isVersionNameOlder(response) || isVersionCodeOlder(response);
    }

    private boolean isVersionNameOlder(AuthResponse response) {
        return response instanceof VersionNameResponse &&
                AppUtils.compareVersions(((VersionNameResponse) response).getVersionName(), AppUtils.getVersionName()) < 0;
    }

    private boolean isVersionCodeOlder(AuthResponse response) {
        return response instanceof VersionCodeResponse &&
                ((VersionCodeResponse) response).getVersionCode() < AppUtils.getMajorVersion();
    }

    @Override
    public void onDestroy() {
        // clear unsubscribes every request but keeps the composite usable, so later calls can
        // still add new ones.
        compositeDisposable.clear();
    }

    @Override
    public void onLoginPageShown() {
        String server = user.getServer();
        // Refills the server field only when an address was stored earlier.
        if (!TextUtils.isEmpty(server)) {
            view.setServerAddress(server);
        }
    }

}
