/*
 * Handles create-account actions. Login is delegated to the Router, and the website action
 * launches a VIEW intent from the stored context.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class CreateAccountPresenterImpl extends BasePresenter implements CreateAccountPresenter {

  private Context context;
  private Router router;

  public CreateAccountPresenterImpl(Context context, Router router) {
    this.context = context;
    this.router = router;
  }

  @Override public void openLogin(Activity activity) {
    // The activity argument is ignored; the router alone decides what is shown.
    router.showLogin();
  }

  @Override public void openWebsite() {
    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(""));
    // Android requires NEW_TASK when startActivity is called from a context that is not an
    // Activity.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(intent);
  }
}
