/*
 * Gives the activities that extend it licence dialogs, a periodic user refresh, shared warning
 * dialogs and a relay of activity results. onResume starts a Timer, registers actionReceiver for
 * three broadcast actions and adds blockCallback to the shared holder. onPause undoes all three,
 * so the two methods must stay paired. Each dialog this class builds lives in licenceDialog or
 * connectionDialog, and every new one first dismisses the one it replaces. onCreate creates
 * resultRelay, which onActivityResult feeds, and onWindowFocusChanged forwards focus to attached
 * ActivityAwareFragment children.
 */
package unnamed;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.view.KeyEvent;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.infomir.ministraphones.R;
import com.infomir.sooaltsiag.ConnectionCallback;
import com.infomir.stalkertv.users.User;
import com.infomir.support.ProblemHandler;

import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.HasSupportFragmentInjector;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import rx.subjects.PublishSubject;

public abstract class LicenceBaseActivity extends AppCompatActivity implements HasSupportFragmentInjector {

  /**
   * onReceive matches these two actions with equals, while the third, unprefixed OTHER_PROBLEMS
   * action is matched ignoring case.
   */
  public static final String CONNECTION_PROBLEM_ACTION =
      LicenceBaseActivity.class.getName() + ".CONNECTION_PROBLEM";
  public static final String MESSAGE_RECEIVED_ACTION =
      LicenceBaseActivity.class.getName() + ".MESSAGE_RECEIVED";

  /**
   * Package-private, so code in this package can assign it; supportFragmentInjector hands it out
   * without any check.
   */
  DispatchingAndroidInjector<Fragment> fragmentInjector;

  /**
   * Created in onCreate before super.onCreate, so fragments restored by super.onCreate already
   * find a non-null relay.
   */
  private PublishSubject<ActivityResultEvent> resultRelay;
  /**
   * Non-null only from onResume to onPause; a cancelled Timer cannot be reused, so each resume
   * creates a new one.
   */
  private Timer timer;
  /**
   * Holds the current connection, message or block dialog; a showing dialog is dismissed before
   * the field is replaced.
   */
  private AlertDialogBuilder connectionDialog;
  /**
   * Holds the current licence dialog, replaced in the same way.
   */
  private AlertDialogBuilder licenceDialog;

  // Without network and without the local flag the licence cannot be checked, so the app exits.
  private Handler messageHandler =
      new Handler(
          message -> {
            FeatureFlag featureFlag = new FeatureFlag(this, "com.infomir.ministraphones");
            // Returning true in either branch stops the Handler's own handleMessage from running.
            if (!AppUtils.isNetworkAvailable(this) && !featureFlag.isEnabled()) {
              if (licenceDialog != null) {
                licenceDialog.dismiss();
              }
              licenceDialog = new AlertDialogBuilder(this);
              licenceDialog.setCancelable(false);
              licenceDialog.setTitle(R.string.licence_dialog_title_first_run);
              licenceDialog.setMessage(R.string.licence_dialog_first_run);
              // The dialog cannot be cancelled, and OK, its only button, calls System.exit(0),
              // which ends the whole process rather than just this activity.
              licenceDialog.setPositiveButton(R.string.ok, dialog -> System.exit(0));
              // isFinishing is checked so show is never attempted on an activity that is already
              // closing; the dialog is still stored in the field.
              if (!isFinishing()) {
                licenceDialog.show();
              }
              return true;
            }
            String packageName = "com.infomir.ministraphones";
            // Otherwise each message registers a new ObserverRegistry, giving it showLicenceDialog
            // as the callback for a result code and a listener over this activity's
            // ContentResolver.
            new ObserverRegistry(this, packageName)
                .register(
                    this::showLicenceDialog,
                    new ContentResolverListener(this.getContentResolver()));
            return true;
          });

  @Override
  public AndroidInjector<Fragment> supportFragmentInjector() {
    return fragmentInjector;
  }

  /**
   * Turns a licence result code into a dialog. Code 0 shows nothing; codes 9, 1, 5, 3, 4, 257, 12
   * and 6 each select their own message, and every other code selects the generic error. Each
   * branch first dismisses the current licenceDialog, and each shown dialog is non-cancellable
   * with an OK that exits the process. E.g. code 12 replaces any showing dialog with
   * licence_timeout.
   */
  private void showLicenceDialog(int code) {
    switch (code) {
      // Code 0 returns without dismissing anything, so a dialog already showing stays up.
      case 0:
        break;
      case 9:
        if (licenceDialog != null) {
          licenceDialog.dismiss();
        }
        licenceDialog = new AlertDialogBuilder(this);
        licenceDialog.setCancelable(false);
        licenceDialog.setTitle(R.string.licence_dialog_title);
        licenceDialog.setMessage(R.string.licence_connect_to_market);
        licenceDialog.setPositiveButton(R.string.ok, dialog -> System.exit(0));
        if (!isFinishing()) {
          licenceDialog.show();
        }
        break;
      case 1:
        if (licenceDialog != null) {
          licenceDialog.dismiss();
        }
        licenceDialog = new AlertDialogBuilder(this);
        licenceDialog.setCancelable(false);
        licenceDialog.setTitle(R.string.licence_dialog_title);
        licenceDialog.setMessage(R.string.licence_dialog_failed);
        licenceDialog.setPositiveButton(R.string.ok, dialog -> System.exit(0));
        if (!isFinishing()) {
          licenceDialog.show();
        }
        break;
      case 5:
        if (licenceDialog != null) {
          licenceDialog.dismiss();
        }
        licenceDialog = new AlertDialogBuilder(this);
        licenceDialog.setCancelable(false);
        licenceDialog.setTitle(R.string.licence_dialog_title);
        licenceDialog.setMessage(R.string.licence_over_quota);
        licenceDialog.setPositiveButton(R.string.ok, dialog -> System.exit(0));
        if (!isFinishing()) {
          licenceDialog.show();
        }
        break;
      case 3:
        if (licenceDialog != null) {
          licenceDialog.dismiss();
        }
        licenceDialog = new AlertDialogBuilder(this);
        licenceDialog.setCancelable(false);
        licenceDialog.setTitle(R.string.licence_dialog_title);
        licenceDialog.setMessage(R.string.licence_not_in_market);
        licenceDialog.setPositiveButton(R.string.ok, dialog -> System.exit(0));
        if (!isFinishing()) {
          licenceDialog.show();
        }
        break;
      case 4:
        if (licenceDialog != null) {
          licenceDialog.dismiss();
        }
        licenceDialog = new AlertDialogBuilder(this);
        licenceDialog.setCancelable(false);
        licenceDialog.setTitle(R.string.licence_dialog_title);
        licenceDialog.setMessage(R.string.licence_server_failure);
        licenceDialog.setPositiveButton(R.string.ok, dialog -> System.exit(0));
        if (!isFinishing()) {
          licenceDialog.show();
        }
        break;
      case 257:
        if (licenceDialog != null) {
          licenceDialog.dismiss();
        }
        licenceDialog = new AlertDialogBuilder(this);
        licenceDialog.setCancelable(false);
        licenceDialog.setTitle(R.string.licence_dialog_title);
        licenceDialog.setMessage(R.string.licence_contacting_server);
        licenceDialog.setPositiveButton(R.string.ok, dialog -> System.exit(0));
        if (!isFinishing()) {
          licenceDialog.show();
        }
        break;
      case 12:
        if (licenceDialog != null) {
          licenceDialog.dismiss();
        }
        licenceDialog = new AlertDialogBuilder(this);
        licenceDialog.setCancelable(false);
        licenceDialog.setTitle(R.string.licence_dialog_title);
        licenceDialog.setMessage(R.string.licence_timeout);
        licenceDialog.setPositiveButton(R.string.ok, dialog -> System.exit(0));
        if (!isFinishing()) {
          licenceDialog.show();
        }
        break;
      case 6:
        if (licenceDialog != null) {
          licenceDialog.dismiss();
        }
        licenceDialog = new AlertDialogBuilder(this);
        licenceDialog.setCancelable(false);
        licenceDialog.setTitle(R.string.licence_dialog_title);
        licenceDialog.setMessage(R.string.licence_dialog_device_limit);
        licenceDialog.setPositiveButton(R.string.ok, dialog -> System.exit(0));
        if (!isFinishing()) {
          licenceDialog.show();
        }
        break;
      // Any unlisted code, e.g. 2 or 7, ends here with licence_dialog_error.
      default:
        if (licenceDialog != null) {
          licenceDialog.dismiss();
        }
        licenceDialog = new AlertDialogBuilder(this);
        licenceDialog.setCancelable(false);
        licenceDialog.setTitle(R.string.licence_dialog_title);
        licenceDialog.setMessage(R.string.licence_dialog_error);
        licenceDialog.setPositiveButton(R.string.ok, dialog -> System.exit(0));
        if (!isFinishing()) {
          licenceDialog.show();
        }
        break;
    }
  }

  /**
   * A PublishSubject replays nothing, so a subscriber sees only results delivered after it
   * subscribes; before onCreate this returns null.
   */
  public PublishSubject<ActivityResultEvent> getResultRelay() {
    return resultRelay;
  }

  /**
   * Looks the user up in the shared UserStore on each call instead of caching it; the timer task
   * treats null as no user.
   */
  public User getCurrentUser() {
    return UserStore.getInstance().getCurrentUser();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    resultRelay = PublishSubject.create();
    super.onCreate(savedInstanceState);

    // Both builders are built with no detections, so these policies replace any earlier ones and
    // StrictMode reports nothing on this thread or in this process.
    StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().build());
    StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
  }

  @Override
  protected void onPause() {
    // Must mirror onResume: timer.cancel needs the timer that onResume made, and one
    // unregisterReceiver call drops all three filter registrations of the receiver.
    super.onPause();
    SharedInstanceHolder.getInstance().removeCallback(blockCallback);
    unregisterReceiver(actionReceiver);

    timer.cancel();
    timer = null;
  }

  @Override
  protected void onResume() {
    super.onResume();
    SharedInstanceHolder.getInstance().addCallback(blockCallback);
    AppStateTracker.getInstance().onActivityResumed();
    timer = new Timer();
    // The task runs on the Timer's own thread, first at once and then every 120000 ms, i.e. two
    // minutes; it refreshes only a logged-in user, and only while the network is up.
    timer.scheduleAtFixedRate(
        new TimerTask() {
          @Override
          public void run() {
            User user = getCurrentUser();
            if (user != null && user.isLoggedIn() && AppUtils.isNetworkAvailable(LicenceBaseActivity.this)) {
              // refresh is called on the Timer thread, not on the main thread.
              UserService.getInstance(LicenceBaseActivity.this).refresh(user);
            }
          }
        },
        0,
        120000L);

    // The same receiver is registered under three filters and told apart by action in onReceive.
    // These are the app's own broadcasts, so other apps cannot send them.
    AppUtils.registerReceiver(this, actionReceiver, new IntentFilter(CONNECTION_PROBLEM_ACTION), RECEIVER_NOT_EXPORTED);
    AppUtils.registerReceiver(this, actionReceiver, new IntentFilter(MESSAGE_RECEIVED_ACTION), RECEIVER_NOT_EXPORTED);
    AppUtils.registerReceiver(this, actionReceiver, new IntentFilter("BaseActivity.OTHER_PROBLEMS"), RECEIVER_NOT_EXPORTED);
  }

  @Override
  protected void onDestroy() {
    // Dismisses any dialog still showing so none outlives this activity's window, then clears both
    // fields.
    super.onDestroy();
    if (connectionDialog != null) {
      connectionDialog.dismiss();
    }
    if (licenceDialog != null) {
      licenceDialog.dismiss();
    }
    connectionDialog = null;
    licenceDialog = null;
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);

    // Null lists and null entries are skipped. Only added fragments that are
    // ActivityAwareFragment instances get the focus change.
    List<Fragment> fragments = getSupportFragmentManager().getFragments();
    if (fragments == null) {
      return;
    }

    for (Fragment fragment : fragments) {
      if (fragment != null && fragment.isAdded() && fragment instanceof ActivityAwareFragment) {
        ((ActivityAwareFragment) fragment).onWindowFocusChange(hasFocus);
      }
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // super runs first, so fragments receive the result through the FragmentActivity path before
    // relay subscribers do.
    resultRelay.onNext(new ActivityResultEvent(requestCode, resultCode, data));
  }

  private BroadcastReceiver actionReceiver =
      new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
          if (CONNECTION_PROBLEM_ACTION.equals(intent.getAction())) {
            showNoConnectionMessage();
          } else if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
            // -1 is the default for a missing id and means there is no notification to cancel.
            final int id = intent.getIntExtra("id", -1);
            if (connectionDialog != null) {
              connectionDialog.dismiss();
            }

            // Each message replaces the previous dialog, so only the latest broadcast's message
            // stays on screen.
            connectionDialog = new AlertDialogBuilder(LicenceBaseActivity.this);
            connectionDialog.setTitle(getString(R.string.user_information));
            connectionDialog.setMessage(intent.getStringExtra("message"));
            connectionDialog.setPositiveButton(
                R.string.ok,
                dialog -> {
                  dialog.dismiss();
                  // E.g. with id 42, OK dismisses the dialog and cancels notification 42 if the
                  // NotificationManager is available.
                  if (id != -1) {
                    NotificationManager notificationManager =
                        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    if (notificationManager != null) {
                      notificationManager.cancel(id);
                    }
                  }
                });
            connectionDialog.setCancelable(false);
            if (!isFinishing()) {
              // The colours come from the current user's logo data, or the defaults before a login,
              // read just before the dialog is shown.
              LogoData logoData = SessionManager.getInstance().getConfig().getLogo();
              connectionDialog.applyColors(context, logoData.getBackgroundColor(), logoData.getHighlightColor());
              connectionDialog.show();
            }
          } else if ("BaseActivity.OTHER_PROBLEMS".equalsIgnoreCase(intent.getAction())) {
            // runOnUiThread runs the task at once when already on the main thread and posts it
            // otherwise.
            runOnUiThread(
                () -> {
                  showOtherProblemIterationMessage();
                });
          }
        }
      };

  /**
   * Unlike the licence and block dialogs, OK here only dismisses the dialog, and the app keeps
   * running.
   */
  private void showNoConnectionMessage() {
    if (connectionDialog != null) {
      connectionDialog.dismiss();
    }
    connectionDialog = new AlertDialogBuilder(this);
    connectionDialog.setTitle(R.string.dialog_no_connection_title);
    connectionDialog.setMessage(R.string.dialog_no_connection_message);
    connectionDialog.setPositiveButton(R.string.ok, AlertDialogBuilder::dismiss);
    connectionDialog.setCancelable(false);
    if (!isFinishing()) {
      connectionDialog.show();
    }
  }

  private void showOtherProblemIterationMessage() {
    ProblemHandler.handle(this);
  }

  // Navigation and enter keys are consumed here and not passed on.
  @Override
  public boolean dispatchKeyEvent(KeyEvent event) {
    int keyCode = event.getKeyCode();
    // Both key-down and key-up events for these keys return true, so neither views nor fragments
    // receive them; every other key goes through super.
    if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT
        || keyCode == KeyEvent.KEYCODE_DPAD_UP
        || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
        || keyCode == KeyEvent.KEYCODE_DPAD_DOWN
        || keyCode == KeyEvent.KEYCODE_DPAD_CENTER
        || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER
        || keyCode == KeyEvent.KEYCODE_ENTER) {
      return true;
    }
    return super.dispatchKeyEvent(event);
  }

  /**
   * Added in onResume and removed in onPause. onComplete replaces any connection dialog with a
   * non-cancellable attention dialog whose OK exits the process.
   */
  private ConnectionCallback blockCallback =
      new ConnectionCallback() {
        @Override
        public void onComplete() {
          if (connectionDialog != null) {
            connectionDialog.dismiss();
          }
          connectionDialog = new AlertDialogBuilder(LicenceBaseActivity.this);
          connectionDialog.setCancelable(false);
          connectionDialog.setTitle(R.string.dialog_title_attention);
          connectionDialog.setMessage(R.string.block_dialog_message);
          connectionDialog.setPositiveButton(R.string.ok, dialog -> System.exit(0));
          if (!isFinishing()) {
            connectionDialog.show();
          }
        }
      };
}
