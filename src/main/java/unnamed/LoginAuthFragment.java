/*
 * Login-and-password page of the licence flow; it sends the entered credentials to
 * ServerLoginPresenter. The continue button is enabled only while both fields are non-empty, and
 * every edit clears the shown error. A title set before the view exists is kept in pendingTitle
 * and applied in onViewCreated. updateTitle tells the presenter the page was shown and clears
 * errors.
 */
package unnamed;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.infomir.ministraphones.R;

import dagger.android.support.AndroidSupportInjection;

import rx.Observable;

public class LoginAuthFragment extends BaseLicencePage {

  private TextView loginTitleView;
  /**
   * Package-private so that LoginAuthFragmentInjector can assign it.
   */
  ServerLoginPresenter presenter;
  private EditText passwordEditText;
  /**
   * Holds the last title given to setTitle, so a view created later still receives it.
   */
  private String pendingTitle;
  private TextInputLayout passwordInputLayout;

  @Override public void onCreate(Bundle savedInstanceState) {
    AndroidSupportInjection.inject(this);
    super.onCreate(savedInstanceState);
  }

  @Override protected String getTitle() {
    return getString(R.string.auth_login_toolbar);
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_login_auth, container, false);
  }

  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    passwordInputLayout = view.findViewById(R.id.password_auth_input_layout);
    AppUtils.adjustPasswordToggle(passwordInputLayout);
    EditText loginEditText = view.findViewById(R.id.login_auth_edit_text);
    passwordEditText = view.findViewById(R.id.password_auth_edit_text);
    Button continueButton = view.findViewById(R.id.continue_button);
    // Sets the initial state from text already in the fields, before any change event arrives.
    continueButton.setEnabled(!TextUtils.isEmpty(loginEditText.getText().toString()) && !TextUtils.isEmpty(passwordEditText.getText().toString()));
    loginTitleView = view.findViewById(R.id.login_title_text_view);
    // The isTablet resource picks centered text on tablets and start alignment elsewhere.
    loginTitleView.setGravity(getResources().getBoolean(R.bool.isTablet) ? Gravity.CENTER : Gravity.START);
    if (!TextUtils.isEmpty(pendingTitle)) {
      loginTitleView.setText(pendingTitle);
    }
    // The continue button is enabled only while both fields are filled
    Observable
        .combineLatest(
            RxViews.textChanges(loginEditText),
            RxViews.textChanges(passwordEditText),
            LoginAuthFragment::areCredentialsValid
        )
        .subscribe(enabled -> setContinueEnabled(continueButton, enabled));
    // Both fields are read when the click happens, so the latest text is sent.
    RxViews.clicks(continueButton).subscribe(v -> onLoginClicked(loginEditText, v));
  }

  /**
   * Returns false if either field is empty; for example, login "a" with an empty password disables
   * continue.
   */
  private static Boolean areCredentialsValid(String login, String password) {
    return !TextUtils.isEmpty(login) && !TextUtils.isEmpty(password);
  }

  private void setContinueEnabled(Button continueButton, Boolean enabled) {
    continueButton.setEnabled(enabled);
    // Any edit to either field also removes a previously shown error.
    showError(null);
  }

  private void onLoginClicked(EditText loginEditText, Void v) {
    presenter.onCredentialsEntered(loginEditText.getText().toString(), passwordEditText.getText().toString());
  }

  public void showError(final String errorText) {
    // Passing null clears the error on both the layout and the field.
    passwordInputLayout.setError(errorText);
    passwordEditText.setError(errorText);
  }

  @Override protected void updateTitle() {
    super.updateTitle();
    // The presenter is notified every time the title is updated, and stale errors are cleared
    // afterward.
    presenter.onLoginPageShown();
    showError(null);
  }

  public void setTitle(String title) {
    if (loginTitleView != null) {
      loginTitleView.setText(title);
    }
    // Saved even when the view exists, so a recreated view shows the same title.
    pendingTitle = title;
  }
}
