/*
 * Shows the licence key page: the user types a key or taps buy, and the fragment forwards either
 * the key with whitespace removed or the purchase request to ServerLoginPresenter. The continue
 * button is enabled only while the key field is filled, and the keyboard done action submits only
 * when the text has the configured valid length. The presenter reports back through showError and
 * setLicenceKey, and each time the page sets its title its error is cleared.
 */
package unnamed;

import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.infomir.ministraphones.R;
import com.infomir.stalkertv.extensions.views.MaskEditText;

import dagger.android.support.AndroidSupportInjection;

public class LicenceAuthFragment extends BaseLicencePage {

    /**
     * Assigned by LicenceAuthFragmentInjector.
     */
    ServerLoginPresenter presenter;

    private TextInputLayout licenceInputLayout;
    private MaskEditText licenceKeyEditText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Injection runs before super.onCreate so the presenter is set before any later lifecycle step
        // uses it.
        AndroidSupportInjection.inject(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected String getTitle() {
        return getString(R.string.auth_licence_address_title);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_licence_auth, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        licenceInputLayout = (TextInputLayout) view.findViewById(R.id.licence_key_auth_input_layout);
        licenceKeyEditText = (MaskEditText) view.findViewById(R.id.licence_key_edit_text);
        licenceInputLayout.getEditText().setOnEditorActionListener(this::onLicenceKeyEditorAction);
        final Button continueButton = view.findViewById(R.id.continue_button);
        TextView textTitle = (TextView) view.findViewById(R.id.title_licence_auth_text_view);
        // Tablets centre the title; other devices align it to the start.
        textTitle.setGravity(getResources().getBoolean(R.bool.isTablet) ? Gravity.CENTER : Gravity.START);
        RxViews.clicks(continueButton).subscribe(this::onContinueClicked);
        RxViews.filled(licenceKeyEditText).subscribe(continueButton::setEnabled);
        RxViews.clicks((TextView) view.findViewById(R.id.buy_licence_text_view)).subscribe(this::onBuyClicked);
    }

    private boolean onLicenceKeyEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            CharSequence editable = textView.getText();
            // The length is checked on the raw text, while the key that is sent has its whitespace
            // removed; returning false leaves the action to default handling.
            if (editable.length() == getResources().getInteger(R.integer.license_key_valid_length)) {
                presenter.onActivationKeyChanged(AppUtils.removeWhitespace(licenceKeyEditText.getText().toString()));
                return true;
            }
        }
        return false;
    }

    private void onContinueClicked(Void v) {
        // Unlike the done action, the button sends the key without a length check; it is enabled
        // only while the field is filled.
        presenter.onActivationKeyChanged(AppUtils.removeWhitespace(licenceKeyEditText.getText().toString()));
    }

    private void onBuyClicked(Void v) {
        presenter.activate(getActivity());
    }

    public void showError(String errorMsg) {
        licenceInputLayout.setError(errorMsg);
        licenceKeyEditText.setError(errorMsg);
    }

    public void setLicenceKey(String licenceKey) {
        licenceKeyEditText.setText(licenceKey);
    }


    @Override
    protected void updateTitle() {
        super.updateTitle();
        // Passing null clears the error on both the layout and the edit text whenever the title is
        // updated.
        showError(null);
    }
}
