/*
 * Sets the presenter field of an AuthActivity from outside the class.
 */
package unnamed;

import com.infomir.stalkertv.AuthActivity;

public final class AuthActivityInjector {

    public static void setPresenter(AuthActivity activity, ServerLoginPresenter presenter) {
        activity.presenter = presenter;
    }
}
