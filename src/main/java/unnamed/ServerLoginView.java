/*
 * Screen operations that the login presenter calls: per-field errors, progress, key filling and
 * moves between pages.
 */
package unnamed;

public interface ServerLoginView {

    void showLicenceError(String errorText);

    void setLicenceKey(String key, boolean autoActivate);

    void showServerError(String errorText);

    void showLoginError(String errorText);

    void setServerAddress(String server);

    void showProgress();

    void hideProgress();

    void onServerChecked();

    void showLicencePage();

    void onLoginSuccess();
}
