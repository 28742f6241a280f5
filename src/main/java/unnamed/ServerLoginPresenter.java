package unnamed;

import android.app.Activity;

/**
 * Presenter for the server, login and licence pages. activate buys a licence key; onBillingResult
 * passes the activity result to billing.
 */
public interface ServerLoginPresenter {

    void onDestroy();

    /**
     * Отправка на сервер адреса сервера
     *
     * @param server login server address
     */
    void onServerAddressEntered(String server);

    /**
     * Отправка на сервер логина и пароля
     *
     * @param login    user login
     * @param password user password
     */
    void onCredentialsEntered(String login, String password);

    void onActivationKeyChanged(String key);

    void onLoginPageShown();

    /**
     * Покупка лицензионного ключа
     */
    void activate(Activity activity);

    void onBillingResult(ActivityResultEvent event);
}
