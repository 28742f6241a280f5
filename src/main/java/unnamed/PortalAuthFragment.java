/*
 * Page of the licence flow for entering a portal server address. The continue button is enabled
 * while the field is non-empty, and a click sends the text to onServerAddressEntered. Each edit
 * and each title update clears the displayed error.
 */
package unnamed;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.android.material.textfield.TextInputLayout;
import com.infomir.ministraphones.R;

import dagger.android.support.AndroidSupportInjection;

public class PortalAuthFragment extends BaseLicencePage {

  /**
   * Package-private so that PortalAuthFragmentInjector can assign it.
   */
  ServerLoginPresenter presenter;
  private UrlEditText portalUrlEdit;
  private TextInputLayout portalUrlLayout;

  @Override public void onCreate(Bundle savedInstanceState) {
    AndroidSupportInjection.inject(this);
    super.onCreate(savedInstanceState);
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_portal_auth, container, false);
  }

  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    portalUrlEdit = view.findViewById(R.id.portal_url_edit_text);
    portalUrlLayout = view.findViewById(R.id.portal_url_input_layout);
    Button continueButton = view.findViewById(R.id.continue_portal_auth_button);
    // Sets the initial state from text already in the field, before any change event arrives.
    continueButton.setEnabled(!TextUtils.isEmpty(portalUrlEdit.getText()));
    // Each change re-checks emptiness and clears any shown error.
    RxViews.textChanges(portalUrlEdit).subscribe(url -> setContinueEnabled(continueButton, url));
    // Errors from the click stream are logged through ErrorLogger instead of reaching the default
    // error handler.
    RxViews.clicks(continueButton).subscribe(this::onContinueClicked, ErrorLogger::log);
  }

  private void setContinueEnabled(Button continueButton, String url) {
    continueButton.setEnabled(!TextUtils.isEmpty(url));
    showError(null);
  }

  private void onContinueClicked(Void v) {
    // The text is sent exactly as typed; no trimming or validation happens here.
    presenter.onServerAddressEntered(portalUrlEdit.getText().toString());
  }

  @Override protected String getTitle() {
    return getString(R.string.auth_portal_address_title);
  }

  public void showError(final String errorText) {
    // Passing null clears the error on both the layout and the field.
    portalUrlLayout.setError(errorText);
    portalUrlEdit.setError(errorText);
  }

  @Override protected void updateTitle() {
    super.updateTitle();
    showError(null);
  }
}
