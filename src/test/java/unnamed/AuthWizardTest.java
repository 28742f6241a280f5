/*
 * Robolectric tests of the three-page login wizard in AuthActivity: portal address, login and
 * licence key, each a fragment on a ViewPager whose current item shows progress. Helpers fill a
 * page's fields, press its continue button and settle, then read the page index, the toolbar title
 * and each TextInputLayout error. Extra portals reporting chosen versions test the version rules.
 * Billing is driven either through IabHelper's test hook for an owned purchase, reset after each
 * test, or by swapping the presenter's billing manager through reflection.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.don11995.billing.IabHelper;
import com.don11995.billing.PurchaseData;
import com.google.android.material.textfield.TextInputLayout;
import com.infomir.ministraphones.R;
import com.infomir.stalkertv.AuthActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import portal.PortalServer;

public class AuthWizardTest extends PortalTest {

  private AuthActivity activity;

  @After
  public void notOwned() {
    // Resets the owned purchase, so a test that sets one does not affect the next.
    IabHelper.setOwnedForTest("activation_key", null);
  }

  private AuthActivity start() {
    activity = Robolectric.buildActivity(AuthActivity.class).setup().get();
    return activity;
  }

  private int page() {
    return ((ViewPager) activity.findViewById(R.id.auth_view_pager)).getCurrentItem();
  }

  private <T extends android.view.View> T view(Class<? extends Fragment> page, int id) {
    for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
      // The first fragment of the class wins; ViewPager keeps neighbouring pages alive, so a page
      // can be read while another one is visible.
      if (page.isInstance(fragment)) return fragment.getView().findViewById(id);
    }
    throw new AssertionError(page.getSimpleName() + " not shown");
  }

  private String error(Class<? extends Fragment> page, int layoutId) {
    CharSequence error = this.<TextInputLayout>view(page, layoutId).getError();
    // Null when no error is set, so tests can assertNull.
    return error == null ? null : error.toString();
  }

  private String title() {
    return activity.getSupportActionBar().getTitle().toString();
  }

  private void enterPortal(String address) {
    this.<TextView>view(PortalAuthFragment.class, R.id.portal_url_edit_text).setText(address);
    view(PortalAuthFragment.class, R.id.continue_portal_auth_button).performClick();
    settle();
  }

  private void enterLogin(String login, String password) {
    this.<TextView>view(LoginAuthFragment.class, R.id.login_auth_edit_text).setText(login);
    this.<TextView>view(LoginAuthFragment.class, R.id.password_auth_edit_text).setText(password);
    view(LoginAuthFragment.class, R.id.continue_button).performClick();
    settle();
  }

  /** A portal stand-in that reports the given version; stopped by the caller. */
  static PortalServer portalOfVersion(String name, int code) throws Exception {
    File data = File.createTempFile("portal", ".json");
    // The file is removed when the JVM exits.
    data.deleteOnExit();
    // Writes only the version name and code, a portal name and an empty account list.
    Files.write(data.toPath(), ("{\"version_name\":\"" + name + "\",\"version_code\":" + code
        + ",\"portal_name\":\"Old\",\"accounts\":[]}").getBytes());
    PortalServer server = new PortalServer(data, null);
    server.start(0);
    return server;
  }

  private String portalErrorFor(String name, int code) throws Exception {
    PortalServer server = portalOfVersion(name, code);
    try {
      enterPortal(server.getAddress());
      // Page 0 means the address was refused, so its error is returned; any other page means the
      // portal passed, giving null.
      return page() == 0 ? error(PortalAuthFragment.class, R.id.portal_url_input_layout) : null;
    } finally {
      // Stopped in finally, so a failed check does not leave the server running.
      server.stop();
    }
  }

  /** Swaps the presenter's billing manager for the test's own. */
  private void useBilling(BillingManager billing) throws Exception {
    // The presenter keeps its manager in a private field named billing, which is replaced after
    // the activity is built.
    Field field = ServerLoginPresenterImpl.class.getDeclaredField("billing");
    field.setAccessible(true);
    field.set(activity.presenter, billing);
  }

  @Test
  public void portalPageChecksAddress() throws Exception {
    // Recreated first, as a rotation does: the errors reach the pages on screen.
    activity = Robolectric.buildActivity(AuthActivity.class).setup().recreate().get();
    assertEquals(activity.getString(R.string.auth_portal_address_title), title());
    TextView cont = view(PortalAuthFragment.class, R.id.continue_portal_auth_button);
    // Continue is disabled while the address is empty.
    assertFalse(cont.isEnabled());

    enterPortal("not a url");
    assertEquals(activity.getString(R.string.fragment_login_invalid_server_address),
        error(PortalAuthFragment.class, R.id.portal_url_input_layout));
    TextView url = view(PortalAuthFragment.class, R.id.portal_url_edit_text);
    // Emptying the field disables continue again.
    url.setText("");
    assertFalse(cont.isEnabled());
    // Cleared on the field too, so its error icon goes.
    assertNull(error(PortalAuthFragment.class, R.id.portal_url_input_layout));
    assertNull(url.getError());

    // A server that is started and then stopped leaves an address nobody answers, which shows
    // unknown error.
    PortalServer gone = portalOfVersion("5.6.0", 5);
    String address = gone.getAddress();
    gone.stop();
    enterPortal(address);
    assertEquals(activity.getString(R.string.unknown_error),
        error(PortalAuthFragment.class, R.id.portal_url_input_layout));

    enterPortal(portal.getAddress());
    // Page 1 is the login page.
    assertEquals(1, page());
  }

  @Test
  public void loginPageShowsPortalAndRoutesErrors() {
    start();
    enterPortal(portal.getAddress());
    assertEquals(activity.getString(R.string.auth_login_toolbar), title());
    assertEquals(portal.getAddress(), this.<TextView>view(LoginAuthFragment.class, R.id.login_title_text_view).getText().toString());
    TextView cont = view(LoginAuthFragment.class, R.id.continue_button);
    this.<TextView>view(LoginAuthFragment.class, R.id.login_auth_edit_text).setText("demo");
    // The password is still empty, so continue stays disabled.
    assertFalse(cont.isEnabled());

    enterLogin("demo", "wrong");
    // A refused login stays on page 1 and shows the portal's message under password.
    assertEquals(1, page());
    assertEquals("Invalid login or password", error(LoginAuthFragment.class, R.id.password_auth_input_layout));
    TextView password = view(LoginAuthFragment.class, R.id.password_auth_edit_text);
    password.setText("demo");
    assertNull(password.getError());

    enterLogin("demo", "demo");
    // A good login moves to page 2, the licence page, with no error on it yet.
    assertEquals(2, page());
    assertEquals(activity.getString(R.string.auth_licence_address_title), title());
    assertNull(error(LicenceAuthFragment.class, R.id.licence_key_auth_input_layout));
    assertNull(this.<TextView>view(LicenceAuthFragment.class, R.id.licence_key_edit_text).getError());
  }

  @Test
  public void licenceKeyIsUpperCasedAndRefused() {
    start();
    enterPortal(portal.getAddress());
    enterLogin("demo", "demo");
    TextView key = view(LicenceAuthFragment.class, R.id.licence_key_edit_text);
    TextView cont = view(LicenceAuthFragment.class, R.id.continue_button);
    assertFalse(cont.isEnabled());

    key.setText("ab12");
    // Any text enables continue, but done with a part of a key sends nothing and shows no error;
    // the button does send it, and the portal refuses.
    assertTrue(cont.isEnabled());
    key.onEditorAction(EditorInfo.IME_ACTION_DONE);
    settle();
    assertNull(error(LicenceAuthFragment.class, R.id.licence_key_auth_input_layout));
    cont.performClick();
    settle();
    assertEquals("The licence key is not valid", error(LicenceAuthFragment.class, R.id.licence_key_auth_input_layout));

    // A full key is sent by done; the next login shows the stored key.
    key.setText("abcdefgh12345678");
    // A 16-character key is sent by done alone.
    key.onEditorAction(EditorInfo.IME_ACTION_DONE);
    settle();
    ((ViewPager) activity.findViewById(R.id.auth_view_pager)).setCurrentItem(1);
    // Going back to login and continuing again brings the stored key back in upper case, grouped
    // by four, with the refusal shown once more.
    view(LoginAuthFragment.class, R.id.continue_button).performClick();
    settle();
    assertEquals(2, page());
    assertEquals("ABCD EFGH 1234 5678", key.getText().toString());
    assertEquals("The licence key is not valid", error(LicenceAuthFragment.class, R.id.licence_key_auth_input_layout));
  }

  @Test
  public void buyEndsUnpaid() {
    start();
    enterPortal(portal.getAddress());
    enterLogin("demo", "demo");
    view(LicenceAuthFragment.class, R.id.buy_licence_text_view).performClick();
    settle();
    // Buying ends with the billing-unavailable message under the key, and the progress dialog is
    // closed.
    assertEquals(activity.getString(R.string.billing_response_result_billing_unavailable),
        error(LicenceAuthFragment.class, R.id.licence_key_auth_input_layout));
    assertFalse(ShadowDialog.getLatestDialog().isShowing());
  }

  @Test
  public void ownedPurchaseIsSentForActivation() throws Exception {
    // An owned purchase makes buying send it for activation; the portal's refusal shows as the
    // billing error message.
    IabHelper.setOwnedForTest("activation_key", new PurchaseData("{}", "sig"));
    start();
    enterPortal(portal.getAddress());
    enterLogin("demo", "demo");
    view(LicenceAuthFragment.class, R.id.buy_licence_text_view).performClick();
    settle();
    assertEquals(activity.getString(R.string.billing_response_result_error),
        error(LicenceAuthFragment.class, R.id.licence_key_auth_input_layout));
    assertFalse(ShadowDialog.getLatestDialog().isShowing());

    int[] received = new int[2];
    // The replacement manager records what the activity passes on from onActivityResult and claims
    // the result.
    useBilling(new BillingManager() {
      @Override public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        received[0] = requestCode;
        received[1] = resultCode;
        return true;
      }
    });
    // Request 1001 with RESULT_OK must reach the manager unchanged.
    Shadows.shadowOf(activity).callOnActivityResult(1001, Activity.RESULT_OK, new Intent());
    assertEquals(1001, received[0]);
    assertEquals(Activity.RESULT_OK, received[1]);
  }

  // Rules

  @Test
  public void versionNameAndCodeAreBothChecked() throws Exception {
    start();
    String old = activity.getString(R.string.fragment_launcher_dialog_old_version);
    // Each of the first two portals fails on one value (code 4 with a good name, name 5.1.9 with a
    // good code); 5.10.0 with code 5 passes.
    assertEquals(old, portalErrorFor("5.6.0", 4));
    assertEquals(old, portalErrorFor("5.1.9", 6));
    assertNull(portalErrorFor("5.10.0", 5));
  }

  @Test
  public void billingCodesHaveTheirMessages() throws Exception {
    start();
    int[] code = new int[1];
    useBilling(new BillingManager() {
      @Override public void launchPurchase(Activity a, String id, PurchaseResultListener listener) {
        // The purchase ends at once with the chosen code and no purchase data.
        listener.onResult(code[0], null);
      }
    });
    // A code with its own message is buyEndsUnpaid's path; here the fallback and an owned
    // result without its purchase.
    int[][] messages = {{5, R.string.billing_response_result_error}, {7, R.string.error}};
    for (int[] message : messages) {
      code[0] = message[0];
      // Run directly on the presenter, each code sets its message under the key and leaves no
      // dialog showing.
      activity.presenter.activate(activity);
      assertEquals(activity.getString(message[1]),
          error(LicenceAuthFragment.class, R.id.licence_key_auth_input_layout));
      assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
    // Cleared first, so the null after code 1 proves that this code set nothing.
    this.<TextInputLayout>view(LicenceAuthFragment.class, R.id.licence_key_auth_input_layout).setError(null);
    code[0] = 1;
    activity.presenter.activate(activity);
    assertNull(error(LicenceAuthFragment.class, R.id.licence_key_auth_input_layout));
    assertFalse(ShadowDialog.getLatestDialog().isShowing());
  }

  @Test
  public void loginThatGetsNoAnswerShowsUnknownError() {
    start();
    enterPortal(portal.getAddress());
    // Stopped after the portal page has passed, so only the login gets no answer.
    portal.stop();
    portal = null;
    enterLogin("demo", "demo");
    // The wizard stays on the login page and shows unknown error under password.
    assertEquals(1, page());
    assertEquals(activity.getString(R.string.unknown_error),
        error(LoginAuthFragment.class, R.id.password_auth_input_layout));
  }
}
