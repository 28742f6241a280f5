package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.infomir.ministraphones.R;
import com.infomir.stalkertv.AuthActivity;
import com.infomir.stalkertv.MainActivity;
import com.infomir.stalkertv.extensions.views.ImageCheckBox;
import com.infomir.stalkertv.users.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import portal.PortalServer;

public class AccountsTest extends PortalTest {

  /** Runs the main looper until the condition holds (at most ten seconds). */
  static void await(BooleanSupplier condition) {
    for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
      ShadowLooper.idleMainLooper();
      LockSupport.parkNanos(20_000_000);
    }
    assertTrue(condition.getAsBoolean());
  }

  /** A second portal stand-in, started, whose data has one text replaced. */
  static PortalServer portalWith(String text, String replacement) throws Exception {
    File file = File.createTempFile("portal", ".json");
    Files.writeString(file.toPath(), Files.readString(new File(PortalServer.DATA_PATH).toPath()).replace(text, replacement));
    PortalServer server = new PortalServer(file, null);
    server.start(0);
    return server;
  }

  /** An implementation of the interface that writes each call, as "name[arguments]", into calls. */
  static <T> T recorder(Class<T> type, List<String> calls) {
    return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
      calls.add(method.getName() + Arrays.toString(args == null ? new Object[0] : args));
      return null;
    }));
  }

  private static User saved(String login, String password) {
    User user = account(login, password);
    SessionManager.getInstance().add(user);
    return user;
  }

  private static MainActivity start() {
    return Robolectric.buildActivity(MainActivity.class).setup().get();
  }

  private static Fragment shown(MainActivity activity) {
    ShadowLooper.idleMainLooper();
    return activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
  }

  private static RecyclerView list(MainActivity activity) {
    RecyclerView list = shown(activity).getView().findViewById(R.id.account_list);
    list.measure(0, 0);
    list.layout(0, 0, 480, 800);
    return list;
  }

  private static View row(MainActivity activity, int position) {
    return list(activity).findViewHolderForAdapterPosition(position).itemView;
  }

  private static String text(View root, int id) {
    return ((TextView) root.findViewById(id)).getText().toString();
  }

  private static AccountMenuDialog menu(MainActivity activity, int position) {
    row(activity, position).findViewById(R.id.option_image_view).performClick();
    ShadowLooper.idleMainLooper();
    for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
      if (fragment instanceof AccountMenuDialog) {
        return (AccountMenuDialog) fragment;
      }
    }
    throw new AssertionError("no account menu");
  }

  @Test
  public void listShowsAccountsAndAddButtonUpToTen() {
    saved("demo", "demo").authorize(false).toBlocking().first();
    saved("test", "test");
    MainActivity activity = start();
    assertEquals("demo", text(row(activity, 0), R.id.account_text));
    assertEquals("Demo portal", text(row(activity, 0), R.id.server_text));
    assertEquals(portal.getAddress(), text(row(activity, 1), R.id.server_text));
    shown(activity).getView().findViewById(R.id.add_button).performClick();
    assertEquals(AuthActivity.class.getName(),
        Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

    for (int i = 0; i < 8; i++) {
      saved("user" + i, "x");
    }
    assertEquals(View.GONE, shown(start()).getView().findViewById(R.id.add_button).getVisibility());
  }

  @Test
  public void loginFromListShowsRefusalOnRowOrOldVersionDialog() throws Exception {
    saved("demo", "demo");
    MainActivity activity = start();
    row(activity, 0).findViewById(R.id.account_root_view).performClick();
    assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
    assertTrue(ShadowDialog.getLatestDialog().isShowing());
    View error = row(activity, 0).findViewById(R.id.error_text_view);
    await(error::isShown);
    assertEquals("The licence key is not valid", ((TextView) error).getText().toString());

    PortalServer old = portalWith("\"5.6.0\"", "\"5.0.0\"");
    saved("test", "test").setServer(old.getAddress());
    MainActivity second = start();
    row(second, 1).findViewById(R.id.account_root_view).performClick();
    await(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
    assertEquals(second.getString(R.string.fragment_launcher_dialog_old_version),
        text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dialogMessage));
    assertFalse(row(second, 1).findViewById(R.id.error_text_view).isShown());
    old.stop();
  }

  @Test
  public void menuDeletesAfterConfirmAndOpensEdit() {
    User named = saved("demo", "demo");
    named.authorize(false).toBlocking().first();
    User other = saved("test", "test");
    MainActivity activity = start();

    AccountMenuDialog menu = menu(activity, 0);
    assertEquals("Demo portal", text(menu.getView(), R.id.user_url_text_view));
    menu.getView().findViewById(R.id.user_delete_text_view).performClick();
    assertTrue(UserStore.getInstance().contains(named));
    ShadowDialog.getLatestDialog().findViewById(R.id.delete_portal_text_view).performClick();
    assertFalse(UserStore.getInstance().contains(named));
    assertEquals(1, list(activity).getAdapter().getItemCount());

    menu = menu(activity, 0);
    assertEquals(other.getPortalUrl(), text(menu.getView(), R.id.user_url_text_view));
    menu.getView().findViewById(R.id.user_edit_text_view).performClick();
    assertTrue(shown(activity) instanceof EditAccountFragment);
  }

  @Test
  public void editSavesValidChangesAndShowsErrors() {
    User user = saved("demo", "demo");
    MainActivity activity = start();
    menu(activity, 0).getView().findViewById(R.id.user_edit_text_view).performClick();
    View edit = shown(activity).getView();
    EditText url = edit.findViewById(R.id.portal_url_edit_text);
    EditText password = edit.findViewById(R.id.password_auth_edit_text);
    EditText key = edit.findViewById(R.id.licence_key_edit_text);
    assertEquals(portal.getAddress(), url.getText().toString());
    assertEquals("demo", password.getText().toString());

    Menu menu = ((Toolbar) edit.findViewById(R.id.toolbar)).getMenu();
    key.requestFocus();
    url.requestFocus();
    ShadowLooper.idleMainLooper();
    assertFalse(menu.findItem(R.id.check_edit_user_item).isEnabled());
    key.requestFocus();
    ShadowLooper.idleMainLooper();
    assertTrue(menu.findItem(R.id.check_edit_user_item).isEnabled());

    password.setText("wrong");
    Shadows.shadowOf(activity).clickMenuItem(R.id.check_edit_user_item);
    TextInputLayout passwordLayout = edit.findViewById(R.id.password_auth_input_layout);
    await(() -> "Invalid login or password".equals(String.valueOf(passwordLayout.getError())));

    password.setText("demo");
    url.setText("not an address");
    Shadows.shadowOf(activity).clickMenuItem(R.id.check_edit_user_item);
    assertEquals(activity.getString(R.string.fragment_login_invalid_server_address),
        ((TextInputLayout) edit.findViewById(R.id.portal_url_input_layout)).getError().toString());

    url.setText(portal.getAddress());
    key.setText("ab12 cd34");
    Shadows.shadowOf(activity).clickMenuItem(R.id.check_edit_user_item);
    await(() -> shown(activity) instanceof AccountsFragment);
    assertEquals("AB12CD34", user.getLicenceKey());
  }

  private static EditText field(View form, int layout) {
    return ((TextInputLayout) form.findViewById(layout)).getEditText();
  }

  private static boolean marked(EditText field) {
    return ViewCompat.getBackgroundTintList(field) != null;
  }

  @Test
  public void addAccountFormValidatesAndShowsRefusals() {
    AppPreferences.setShowGuide(RuntimeEnvironment.getApplication(), false);
    MainActivity activity = start();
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
    server.onEditorAction(EditorInfo.IME_ACTION_DONE);
    assertTrue(marked(login) && !marked(password) && marked(server));
    assertEquals(activity.getString(R.string.server_api_invalid_login_or_password), error.getText().toString());

    login.setText("demo");
    server.setText(portal.getAddress());
    assertTrue(add.isActivated());
    ImageCheckBox expand = form.findViewById(R.id.expand_button);
    expand.setChecked(true);
    assertFalse(add.isActivated());
    expand.setChecked(false);

    add.performClick();
    await(() -> "The licence key is not valid".equals(error.getText().toString()));
    assertTrue(marked(field(form, R.id.activation_code_input)));

    form.findViewById(R.id.purchase_button).performClick();
    await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.dialogMessage) != null);
    assertEquals(activity.getString(R.string.billing_response_result_billing_unavailable),
        text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dialogMessage));
  }

  @Test
  public void autoLoginRefusedShowsAccountsWithRowError() {
    SessionManager.getInstance().setCurrent(saved("demo", "demo"));
    MainActivity activity = start();
    assertTrue(shown(activity) instanceof AutoLoginFragment);
    await(() -> shown(activity) instanceof AccountsFragment);
    View error = row(activity, 0).findViewById(R.id.error_text_view);
    assertTrue(error.isShown());
    assertEquals(activity.getString(R.string.internal_server_error_try_again), text(error, R.id.error_text_view));
    assertNull(SessionManager.getInstance().getCurrentUser());
  }

  @Test
  public void syncAccountsRemovesTheOldAndAddsTheNew() {
    User a = account("a", "x");
    User b = account("b", "x");
    User c = account("c", "x");
    List<String> calls = new ArrayList<>();
    AccountsPresenterImpl presenter = new AccountsPresenterImpl();
    presenter.attachView(recorder(AccountsView.class, calls));
    calls.clear();
    presenter.syncAccounts(new ArrayList<>(Arrays.asList(a, b)), Arrays.asList(b, c));
    assertEquals(Arrays.asList("removeAccount[" + a + "]", "addAccount[" + c + "]"), calls);
    presenter.detachView();
    presenter.syncAccounts(Arrays.asList(a), Arrays.asList(b));
    assertEquals(2, calls.size());
  }

  @Test
  public void rowErrorShowsOnTheMatchingRowOnly() {
    saved("a", "x");
    User b = saved("b", "x");
    MainActivity activity = start();
    AccountsAdapter adapter = (AccountsAdapter) list(activity).getAdapter();
    adapter.updateUser("refused", b);
    assertEquals("false true", errors(activity));
    adapter.updateUser(null, b);
    assertEquals("false false", errors(activity));
    adapter.updateUser("refused", account("c", "x"));
    assertEquals("false false", errors(activity));
  }

  private static String errors(MainActivity activity) {
    return row(activity, 0).findViewById(R.id.error_text_view).isShown() + " "
        + row(activity, 1).findViewById(R.id.error_text_view).isShown();
  }
}
