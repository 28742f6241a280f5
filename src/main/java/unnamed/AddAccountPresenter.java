/*
 * Contract for the presenter behind the add-account screen: saving accounts, buying an activation
 * code and handling activity results, all reported back through AddAccountView.
 */
package unnamed;

import android.app.Activity;

import com.infomir.stalkertv.users.User;

public interface AddAccountPresenter extends MvpPresenter<AddAccountView> {
    void startPurchase(Activity activity, ActivationCodeListener listener);

    void onAccountUpdate(ActivityResultEvent accountUpdate);

    void saveAccount(User user, String login, String password, String activationCode, String server, String serverApi, String imagesServer, boolean extended, int mode);

    void saveAccount(User user, String login, String password, String activationCode, String server, String serverApi, String imagesServer, boolean extended, int mode, boolean forced);

    /**
     * Implemented by the fragment to receive the activation code a purchase yields.
     */
    interface ActivationCodeListener {
        void onActivationCodeUpdate(String result);
    }
}
