/*
 * Contract for the create-account screen's two actions: opening login and opening a website.
 */
package unnamed;

import android.app.Activity;

public interface CreateAccountPresenter extends MvpPresenter {

  void openLogin(Activity activity);

  void openWebsite();

}
