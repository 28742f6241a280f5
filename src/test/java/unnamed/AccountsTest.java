/*
 * Robolectric tests of the account screens and presenters, run against the portal server that
 * PortalTest provides. They cover the list of saved accounts, logging in from a row, the
 * per-account menu, editing and adding accounts, automatic login, and the logic of list syncing,
 * form validation and billing results. UI tests build MainActivity, drain the main looper and read
 * views by id. Presenter tests attach a proxy view that records every call as text, so each
 * assertion compares an ordered string of calls. await polls both the looper and real time because
 * portal answers come back off the main thread.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowDialog.getLatestDialog;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.don11995.billing.PurchaseData;
import com.google.android.material.textfield.TextInputLayout;
import com.infomir.ministraphones.R;
import com.infomir.stalkertv.AuthActivity;
import com.infomir.stalkertv.MainActivity;
import com.infomir.stalkertv.extensions.views.ImageCheckBox;
import com.infomir.stalkertv.users.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import portal.PortalServer;

public class AccountsTest extends PortalTest {

  /**
   * Polls up to 500 times, draining the main looper and then sleeping 20 ms, so it waits about 10
   * seconds at most before the final assertion fails.
   */
  private void await(BooleanSupplier condition) {
    for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
      idleMainLooper();
      LockSupport.parkNanos(20_000_000);
    }
    assertTrue(condition.getAsBoolean());
  }

  private PortalServer portalWith(String text, String replacement) throws Exception {
    File file = File.createTempFile("portal", ".json");
    // Copies the shared portal data with one piece of text replaced, so the second server differs
    // from the default in exactly that value.
    Files.writeString(file.toPath(), Files.readString(new File(PortalServer.DATA_PATH).toPath()).replace(text, replacement));
    PortalServer server = new PortalServer(file, null);
    // Port 0 lets the system choose a free port; getAddress reports the one chosen.
    server.start(0);
    return server;
  }

  /** Writes each call as "name[arguments]" into calls. */
  private <T> T recorder(Class<T> type, List<String> calls) {
    // Every method answers null, which suits void methods; a method returning a primitive would
    // throw when called through this proxy.
    return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
      // Null args, from a method without parameters, print as an empty list, e.g. hideDialog[].
      calls.add(method.getName() + Arrays.toString(args == null ? new Object[0] : args));
      return null;
    }));
  }

  private User saved(String login, String password) {
    User user = account(login, password);
    // Added before the activity is built, so the list shows the account when MainActivity starts.
    SessionManager.getInstance().add(user);
    return user;
  }

  private MainActivity start() {
    return Robolectric.buildActivity(MainActivity.class).setup().get();
  }

  private Fragment shown(MainActivity activity) {
    // Idling first lets pending fragment transactions commit before the lookup.
    idleMainLooper();
    return activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
  }

  private RecyclerView list(MainActivity activity) {
    RecyclerView list = shown(activity).getView().findViewById(R.id.account_list);
    // A RecyclerView that is never laid out creates no view holders; measuring it and laying it
    // out at 480×800 binds the rows so findViewHolderForAdapterPosition can find them.
    list.measure(0, 0);
    list.layout(0, 0, 480, 800);
    return list;
  }

  private View row(MainActivity activity, int position) {
    return list(activity).findViewHolderForAdapterPosition(position).itemView;
  }

  private String text(View root, int id) {
    return ((TextView) root.findViewById(id)).getText().toString();
  }

  private String dialogText() {
    return text(getLatestDialog().getWindow().getDecorView(), R.id.dialogMessage);
  }

  private View menu(MainActivity activity, int position) {
    row(activity, position).findViewById(R.id.option_image_view).performClick();
    idleMainLooper();
    List<Fragment> shown = activity.getSupportFragmentManager().getFragments();
    // The menu dialog is the fragment added last, so it is taken from the end of the list.
    return ((AccountMenuDialog) shown.get(shown.size() - 1)).getView();
  }

  @Test
  public void accountList() {
    // Authorizing the first account blocks until the portal answers; after that its row shows the
    // portal's name, while the unauthorized row 1 still shows the address.
    saved("demo", "demo").authorize(false).toBlocking().first();
    saved("test", "test");
    MainActivity activity = start();
    assertEquals("demo", text(row(activity, 0), R.id.account_text));
    assertEquals("Demo portal", text(row(activity, 0), R.id.server_text));
    assertEquals(portal.getAddress(), text(row(activity, 1), R.id.server_text));
    shown(activity).getView().findViewById(R.id.add_button).performClick();
    assertEquals(AuthActivity.class.getName(),
        shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

    // Eight more accounts, ten in all, make a fresh start hide the add button.
    for (int i = 0; i < 8; i++) {
      saved("user" + i, "x");
    }
    assertEquals(View.GONE, shown(start()).getView().findViewById(R.id.add_button).getVisibility());
  }

  @Test
  public void loginFromList() throws Exception {
    saved("demo", "demo");
    MainActivity activity = start();
    row(activity, 0).findViewById(R.id.account_root_view).performClick();
    // The progress dialog shows at once, before the portal answers.
    assertTrue(getLatestDialog() instanceof ProgressDialog && getLatestDialog().isShowing());
    View error = row(activity, 0).findViewById(R.id.error_text_view);
    await(error::isShown);
    assertEquals("The licence key is not valid", ((TextView) error).getText().toString());

    // A portal that reports 5.0.0 instead of 5.6.0 makes the login end in the old-version dialog.
    PortalServer old = portalWith("\"5.6.0\"", "\"5.0.0\"");
    saved("test", "test").setServer(old.getAddress());
    MainActivity second = start();
    row(second, 1).findViewById(R.id.account_root_view).performClick();
    // Waits until the progress dialog has been replaced by another dialog.
    await(() -> !(getLatestDialog() instanceof ProgressDialog));
    assertEquals(second.getString(R.string.fragment_launcher_dialog_old_version),
        dialogText());
    old.stop();
  }

  @Test
  public void accountMenu() {
    User named = saved("demo", "demo");
    named.authorize(false).toBlocking().first();
    saved("test", "test");
    MainActivity activity = start();

    View menu = menu(activity, 0);
    assertEquals("Demo portal", text(menu, R.id.user_url_text_view));
    menu.findViewById(R.id.user_delete_text_view).performClick();
    // Confirming in the second dialog removes the account from the store and from the list,
    // leaving one row.
    getLatestDialog().findViewById(R.id.delete_portal_text_view).performClick();
    assertFalse(UserStore.getInstance().contains(named));
    assertEquals(1, list(activity).getAdapter().getItemCount());

    // Row 0 is now the remaining account, whose menu shows its address rather than a portal name.
    menu = menu(activity, 0);
    assertEquals(portal.getAddress(), text(menu, R.id.user_url_text_view));
    menu.findViewById(R.id.user_edit_text_view).performClick();
    assertTrue(shown(activity) instanceof EditAccountFragment);
  }

  @Test
  public void deletingTheLastAccountShowsTheStartPageWithoutUsers() {
    saved("demo", "demo");
    MainActivity activity = start();
    menu(activity, 0).findViewById(R.id.user_delete_text_view).performClick();
    getLatestDialog().findViewById(R.id.delete_portal_text_view).performClick();
    // With no account left, the start page replaces the list.
    assertTrue(shown(activity) instanceof GuideFragment);
  }

  /** Tapped when no user is current: the message shows in the default colours, the start choice goes on. */
  @Test
  public void tappedMessageNotificationShowsItsMessage() {
    loggedIn();
    AppUtils.showMessageNotification(RuntimeEnvironment.getApplication(), "Welcome");
    NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
        .getSystemService(Context.NOTIFICATION_SERVICE);
    // The tap is replayed by taking the saved intent out of the pending intent and starting
    // MainActivity with it.
    PendingIntent content = shadowOf(notifications).getAllNotifications().get(0).contentIntent;
    assertTrue(content.isImmutable()); // required from Android 12 on
    Intent tapped = shadowOf(content).getSavedIntent();
    // Cleared after the notification is built but before the activity starts.
    SessionManager.getInstance().setCurrent(null);
    MainActivity activity = Robolectric.buildActivity(MainActivity.class, tapped).setup().get();
    assertTrue(shown(activity) instanceof AccountsFragment);
    assertEquals("Welcome", dialogText());
  }

  @Test
  public void editAccount() {
    User user = saved("demo", "demo");
    ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    MainActivity activity = controller.get();
    menu(activity, 0).findViewById(R.id.user_edit_text_view).performClick();
    View edit = shown(activity).getView();
    EditText url = edit.findViewById(R.id.portal_url_edit_text);
    EditText password = edit.findViewById(R.id.password_auth_edit_text);
    EditText key = edit.findViewById(R.id.licence_key_edit_text);
    assertEquals(portal.getAddress(), url.getText().toString());

    // Leaving the licence key with a part of a key stops saving; empty or whole, it saves.
    Menu menu = ((Toolbar) edit.findViewById(R.id.toolbar)).getMenu();
    // Lengths 0, 4 and 16: only the four-character part of a key disables the check item.
    for (String typed : new String[] {"", "ab12", "ab12cd34ef56gh78"}) {
      // Focus leaves the key field after each edit, as it does when a user moves on to the next
      // field.
      key.requestFocus();
      key.setText(typed);
      url.requestFocus();
      idleMainLooper();
      assertEquals(typed.length() != 4, menu.findItem(R.id.check_edit_user_item).isEnabled());
    }

    Runnable check = () -> shadowOf(activity).clickMenuItem(R.id.check_edit_user_item);
    password.setText("wrong");
    check.run();
    TextInputLayout passwordInput = edit.findViewById(R.id.password_auth_input_layout);
    // The wrong password is checked by the portal, so the error arrives later and has to be
    // awaited.
    await(() -> "Invalid login or password".equals(String.valueOf(passwordInput.getError())));

    // Typing clears a field's error, and a new check the others: no error icon is left.
    password.setText("demo");
    // Setting new text alone clears the password error, before any new check.
    assertNull(password.getError());
    url.setText("not an address");
    check.run();
    assertEquals(activity.getString(R.string.fragment_login_invalid_server_address),
        ((TextInputLayout) edit.findViewById(R.id.portal_url_input_layout)).getError().toString());
    // The login field keeps no error after the new check.
    assertNull(((EditText) edit.findViewById(R.id.login_auth_edit_text)).getError());

    url.setText(portal.getAddress());
    // The key is typed in lower case with a space; it is stored as AB12CD34.
    key.setText("ab12 cd34");
    check.run();
    await(() -> shown(activity) instanceof AccountsFragment);
    assertEquals("AB12CD34", user.getLicenceKey());

    // Rotated while the check runs: its answer does not reach the closed form.
    menu(activity, 0).findViewById(R.id.user_edit_text_view).performClick();
    ((EditText) shown(activity).getView().findViewById(R.id.licence_key_edit_text)).setText("ef56");
    // The check is started and the activity recreated straight away; after half a second and
    // settle, the stored key is still AB12CD34, not EF56.
    check.run();
    controller.recreate();
    LockSupport.parkNanos(500_000_000L);
    settle();
    assertEquals("AB12CD34", user.getLicenceKey());
  }

  private EditText field(View form, int layout) {
    return ((TextInputLayout) form.findViewById(layout)).getEditText();
  }

  private boolean marked(EditText field) {
    // A field counts as marked when a background tint is set on it.
    return ViewCompat.getBackgroundTintList(field) != null;
  }

  @Test
  public void addAccount() {
    // With the guide turned off, the start page is the one with the login button.
    AppPreferences.setShowGuide(RuntimeEnvironment.getApplication(), false);
    ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    MainActivity activity = controller.get();
    shown(activity).getView().findViewById(R.id.login_button).performClick();
    View form = shown(activity).getView();
    EditText login = field(form, R.id.login_input);
    EditText password = field(form, R.id.password_input);
    EditText server = field(form, R.id.server_input);
    View add = form.findViewById(R.id.add_button);
    TextView error = form.findViewById(R.id.error_text);

    password.setText("demo");
    server.setText("not an address");
    assertFalse(add.isActivated());
    // Done on the server field validates the form: login (empty) and server (bad) are marked, the
    // filled password is not.
    server.onEditorAction(EditorInfo.IME_ACTION_DONE);
    assertTrue(marked(login) && !marked(password) && marked(server));
    assertEquals(activity.getString(R.string.server_api_invalid_login_or_password), error.getText().toString());

    login.setText("demo");
    server.setText(portal.getAddress());
    // The add button becomes active once login, password and server are all filled and valid.
    assertTrue(add.isActivated());
    ImageCheckBox expand = form.findViewById(R.id.expand_button);
    // Expanding the extra options deactivates the add button until they are collapsed again.
    expand.setChecked(true);
    assertFalse(add.isActivated());
    expand.setChecked(false);

    add.performClick();
    // The demo login is accepted, but the portal refuses the account's licence.
    await(() -> "The licence key is not valid".equals(error.getText().toString()));

    form.findViewById(R.id.purchase_button).performClick();
    // Waits for a message dialog, which must carry the billing-unavailable text.
    await(() -> getLatestDialog().findViewById(R.id.dialogMessage) != null);
    assertEquals(activity.getString(R.string.billing_response_result_billing_unavailable),
        dialogText());

    // An error cleared (here by the expand button) is not shown again on a recreated screen.
    getLatestDialog().dismiss();
    expand.setChecked(true);
    // 200 ms of looper time lets the clearing take effect before the recreation.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    controller.recreate();
    assertEquals(View.GONE, shown(controller.get()).getView().findViewById(R.id.error_text).getVisibility());
  }

  @Test
  public void autoLogin() {
    SessionManager.getInstance().setCurrent(saved("demo", "demo"));
    MainActivity activity = start();
    // A current account opens AutoLoginFragment first; when its login fails, the list shows the
    // error on that row and the current account is cleared.
    assertTrue(shown(activity) instanceof AutoLoginFragment);
    await(() -> shown(activity) instanceof AccountsFragment);
    View row = row(activity, 0);
    assertTrue(row.findViewById(R.id.error_text_view).isShown());
    assertEquals(activity.getString(R.string.internal_server_error_try_again), text(row, R.id.error_text_view));
    assertNull(SessionManager.getInstance().getCurrentUser());

    // Left before the answer: the login ends with the screen, and the user stays current.
    User left = saved("test", "test");
    SessionManager.getInstance().setCurrent(left);
    // The activity runs through its whole life before the portal can answer; 1.5 s later the
    // current account is still unchanged.
    Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
    LockSupport.parkNanos(1_500_000_000L);
    settle();
    assertEquals(left, SessionManager.getInstance().getCurrentUser());
  }

  @Test
  public void syncAccounts() {
    User a = account("a", "x");
    User b = account("b", "x");
    User c = account("c", "x");
    AccountsPresenterImpl accounts = new AccountsPresenterImpl();
    accounts.attachView(recorder(AccountsView.class, calls));
    // attachView may already call the view; clearing keeps only the calls made by syncAccounts.
    calls.clear();
    accounts.syncAccounts(new ArrayList<>(Arrays.asList(a, b)), Arrays.asList(b, c));
    // Old list [a, b] and new [b, c] must give exactly one removal of a and then one addition of
    // c, leaving b untouched.
    assertEquals(Arrays.asList("removeAccount[" + a + "]", "addAccount[" + c + "]"), calls);
  }

  @Test
  public void rowErrorOnMatchingRowOnly() {
    saved("a", "x");
    User b = saved("b", "x");
    MainActivity activity = start();
    AccountsAdapter adapter = (AccountsAdapter) list(activity).getAdapter();
    // The error shows on b's row only; null hides it again; an account that is not in the list
    // shows nothing anywhere.
    adapter.highlightUser("refused", b);
    assertEquals("false true", errors(activity));
    adapter.highlightUser(null, b);
    assertEquals("false false", errors(activity));
    adapter.highlightUser("refused", account("c", "x"));
    assertEquals("false false", errors(activity));
  }

  private String errors(MainActivity activity) {
    return row(activity, 0).findViewById(R.id.error_text_view).isShown() + " "
        + row(activity, 1).findViewById(R.id.error_text_view).isShown();
  }

  /**
   * Both fields belong to the test instance; JUnit 4 builds a new instance for each test, so calls
   * starts empty and the presenter is fresh each time.
   */
  private final List<String> calls = new ArrayList<>();
  private final ActivationPresenter presenter = new ActivationPresenter(RuntimeEnvironment.getApplication(),
      BillingManagerFactory.createManager(), new LogLauncherNavigator());

  {
    // The instance initializer runs after the field initializers above it, so presenter and calls
    // already exist here.
    presenter.attachView(recorder(AddAccountView.class, calls));
  }

  /** The view's calls for a form sent without licence check, once answered. */
  private String save(String login, String pass, String server, String api, boolean easy, int type) {
    calls.clear();
    // A null account means a new one is being saved; the empty strings and the last false stay the
    // same in every call.
    presenter.saveAccount(null, login, pass, "", server, api, "", easy, type, false);
    // Only a form that reached the portal shows loading; waiting for hideDialog makes the portal's
    // answer part of the result.
    if (String.join(" ", calls).contains("showLoading")) {
      await(() -> calls.contains("hideDialog[]"));
    }
    // Loading and clearing calls are dropped, so results list only errors and outcomes.
    calls.removeIf(call -> call.matches("showLoading.*|hideDialog.*|clearErrors.*"));
    return String.join(" ", calls);
  }

  private String error(int message, int field) {
    return "showFieldErrorById[" + message + ", " + field + "]";
  }

  @Test
  public void validationMarksAllTellsFirst() {
    // Empty login and password and a bad address mark fields 1, 2 and 4, and only the first error,
    // on field 1, is told.
    assertEquals("markFieldInvalid[1] markFieldInvalid[2] markFieldInvalid[4] "
        + error(R.string.server_api_invalid_login_or_password, 1), save("", "", "bad address", "", false, 2));
    // In easy input the bad API address marks fields 5 and 6 and is reported on 5.
    assertEquals("markFieldInvalid[5] markFieldInvalid[6] " + error(R.string.server_api_invalid_api_server, 5),
        save("a", "b", "host.com", "bad api", true, 2));
    // Not in easy input the API server is not checked; an unknown type does nothing.
    assertEquals("", save("a", "b", "host.com", "bad api", false, 9));
  }

  @Test
  public void typesAgainstPortal() throws Exception {
    // Strips the scheme, so every save below checks that an address without one is accepted.
    String bare = portal.getAddress().substring("http://".length());
    // Type 2 with the demo account succeeds and returns to main.
    assertEquals("returnToMain[]", save("demo", "demo", bare, "", false, 2));
    // The same demo account saved again with type 0 is reported as already existing.
    assertEquals(error(R.string.fragment_login_user_already_exists, 0), save("demo", "demo", bare, "", false, 0));
    // No session yet: access refused.
    String denied = error(R.string.server_api_not_acceptable, 0);
    assertEquals(denied, save("test", "test", bare, "", false, 0));
    assertEquals(denied, save("test", "test", bare, "", false, 3));
    // A wrong password marks login and password and shows the portal's own text on field 1.
    assertEquals("markFieldInvalid[1] markFieldInvalid[2] showFieldError[Invalid login or password, 1]",
        save("test", "wrong", bare, "", false, 2));

    PortalServer noAccess = portalWith("\"access\": true", "\"access\": false");
    PortalServer old = portalWith("\"5.6.0\"", "\"5.0.0\"");
    // access false on the portal gives its Access denied text; version 5.0.0 gives the update
    // dialog.
    assertEquals("showFieldError[Access denied, 0]", save("demo", "demo", noAccess.getAddress(), "", false, 2));
    assertEquals("showUpdateDialog[0]", save("demo", "demo", old.getAddress(), "", false, 2));
    noAccess.stop();
    old.stop();

    // An edited easy-input account keeps the addresses it is given.
    User edited = account("demo", "demo");
    calls.clear();
    presenter.saveAccount(edited, "demo", "demo", "", bare, bare, "images.example.com", true, 1, false);
    await(() -> calls.contains("openMainScreen[]"));
    assertEquals(portal.getAddress(), edited.getAuthServer());
    assertEquals("http://images.example.com", edited.getImagesServer());
  }

  private String result(int code, PurchaseData data) {
    calls.clear();
    presenter.onResult(code, data);
    return String.join(" ", calls);
  }

  @Test
  public void billingCodes() {
    // Code 3 is addAccount's purchase.
    int[] codes = {8, R.string.billing_response_result_item_not_owned, 5, R.string.billing_response_result_error, 0, R.string.error};
    for (int i = 0; i < codes.length; i += 2) {
      // Pairs of code and expected message: codes 8, 5 and 0 each hide the progress dialog and
      // then show their own message.
      assertEquals("hideProgressDialog[] showErrorRes[" + codes[i + 1] + "]", result(codes[i], null));
    }
    // Code 1 only hides the progress dialog.
    assertEquals("hideProgressDialog[]", result(1, null));
    // An owned purchase is sent for activation and refused.
    result(7, new PurchaseData("{}", "signature"));
    await(() -> calls.size() == 2);
    assertEquals("hideProgressDialog[] showErrorDialog[Purchase error]", String.join(" ", calls));
    presenter.detachView();
    // After detaching, even code 3 records nothing.
    assertEquals("", result(3, null));
  }
}
