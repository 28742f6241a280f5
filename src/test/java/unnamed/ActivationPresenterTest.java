package unnamed;

import static org.junit.Assert.assertEquals;
import static unnamed.AccountsTest.await;
import static unnamed.AccountsTest.portalWith;
import static unnamed.AccountsTest.recorder;

import com.don11995.billing.PurchaseData;
import com.infomir.ministraphones.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import portal.PortalServer;

public class ActivationPresenterTest extends PortalTest {
  private final List<String> calls = new ArrayList<>();
  private ActivationPresenter presenter;

  @Before
  public void attach() {
    presenter = new ActivationPresenter(RuntimeEnvironment.getApplication(),
        BillingManagerFactory.createManager(), new LogLauncherNavigator());
    presenter.attachView(recorder(AddAccountView.class, calls));
  }

  /** The view's calls for a form sent without licence check, once the server has answered. */
  private String save(String login, String password, String server, String api, boolean easy, int type) {
    calls.clear();
    presenter.saveAccount(null, login, password, "", server, api, "", easy, type, false);
    if (calls.stream().anyMatch(call -> call.startsWith("showLoading"))) {
      await(() -> calls.contains("hideDialog[]"));
    }
    calls.removeIf(call -> call.matches("showLoading.*|hideDialog.*|clearErrors.*"));
    return String.join(" ", calls);
  }

  private static String error(int message, int field) {
    return "showFieldErrorById[" + message + ", " + field + "]";
  }

  @Test
  public void validationMarksEveryBadFieldAndTellsTheFirstOnly() {
    assertEquals("markFieldInvalid[1] markFieldInvalid[2] markFieldInvalid[4] "
        + error(R.string.server_api_invalid_login_or_password, 1), save("", "", "bad address", "", false, 2));
    assertEquals("markFieldInvalid[5] markFieldInvalid[6] " + error(R.string.server_api_invalid_api_server, 5),
        save("a", "b", "host.com", "bad api", true, 2));
    // Without easy input the API and images servers are not checked; an unknown type stops there.
    assertEquals("", save("a", "b", "host.com", "bad api", false, 9));
  }

  @Test
  public void typesAgainstThePortal() throws Exception {
    String bare = portal.getAddress().substring("http://".length());
    assertEquals("returnToMain[]", save("demo", "demo", bare, "", false, 2));
    assertEquals(portal.getAddress(), UserStore.getInstance().getUsers().get(0).getServer());
    assertEquals(error(R.string.fragment_login_user_already_exists, 0), save("demo", "demo", bare, "", false, 0));
    // A new account has no portal session yet, so its access check fails.
    assertEquals(error(R.string.server_api_not_acceptable, 0), save("test", "test", bare, "", false, 0));
    assertEquals(error(R.string.server_api_not_acceptable, 0), save("test", "test", bare, "", false, 3));
    assertEquals("markFieldInvalid[1] markFieldInvalid[2] showFieldError[Invalid login or password, 1]",
        save("test", "wrong", bare, "", false, 2));

    PortalServer noAccess = portalWith("\"access\": true", "\"access\": false");
    PortalServer old = portalWith("\"5.6.0\"", "\"5.0.0\"");
    assertEquals("showFieldError[Access denied, 0]", save("demo", "demo", noAccess.getAddress(), "", false, 2));
    assertEquals("showUpdateDialog[0]", save("demo", "demo", old.getAddress(), "", false, 2));
    noAccess.stop();
    old.stop();
  }

  private String result(int code, PurchaseData data) {
    calls.clear();
    presenter.onResult(code, data);
    return String.join(" ", calls);
  }

  @Test
  public void billingCodesShowTheirMessages() {
    int[] codes = {2, 3, 4, 8, 5, 0};
    int[] messages = {R.string.billing_response_result_service_unavailable,
        R.string.billing_response_result_billing_unavailable, R.string.billing_response_result_item_unavailable,
        R.string.billing_response_result_item_not_owned, R.string.billing_response_result_error, R.string.error};
    for (int i = 0; i < codes.length; i++) {
      assertEquals("hideProgressDialog[] showErrorRes[" + messages[i] + "]", result(codes[i], null));
    }
    assertEquals("hideProgressDialog[]", result(1, null));
    // An owned purchase is sent for activation, which the licence server refuses.
    result(7, new PurchaseData("activation_key", "{}", "signature"));
    await(() -> calls.size() == 2);
    assertEquals("hideProgressDialog[] showErrorDialog[Purchase error]", String.join(" ", calls));
    presenter.detachView();
    assertEquals("", result(3, null));
  }
}
