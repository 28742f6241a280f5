/*
 * Edits an existing account: the user is looked up by the hash in the arguments, and its login,
 * password, portal URL and license key fill four input fields. The presenter is assigned from
 * outside and attached in onCreate. The check menu item, or the keyboard Done key on the license
 * field, sends the field values to presenter.saveAccount. Errors come back from the presenter with
 * a field index, which the layouts map turns into the input layout that shows them. The check item
 * is enabled only while formValid holds, and focus changes on the license field update it.
 */
package unnamed;

import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import dagger.android.support.AndroidSupportInjection;

import com.google.android.material.textfield.TextInputLayout;
import com.infomir.ministraphones.R;
import com.infomir.stalkertv.users.User;

import java.util.Objects;

public class EditAccountFragment extends ActivityAwareFragment implements AddAccountView {
    /**
     * Assigned from outside the class and must be set before onCreate calls attachView.
     */
    AddAccountPresenter presenter;
    private User user;
    private TextInputLayout portalUrlLayout;
    private TextInputLayout loginLayout;
    private TextInputLayout passwordLayout;
    private TextInputLayout licenseKeyLayout;
    private View progressBar;
    /**
     * Maps the field indices used by error callbacks to layouts, where indices 0 to 3 are portal
     * URL, login, password and license key.
     */
    private SparseArray<TextInputLayout> layouts = new SparseArray<>();
    /**
     * Starts true, so the check item stays enabled until the license field first loses focus
     * holding a partial key.
     */
    private boolean formValid = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Injection runs first so the presenter is set before attachView below.
        AndroidSupportInjection.inject(this);
        super.onCreate(savedInstanceState);

        presenter.attachView(this);
    }

    @Override
    public void onDestroy() {
        // A check still running ends here, so its answer does not reach a closed form.
        presenter.onDestroy();
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // Needed for onCreateOptionsMenu to be called, which adds the check item.
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_edit_account, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must come first, because registerLayouts and watchField use the layouts found here and
        // bindFields uses the user loaded here.
        initViews(view);

        registerLayouts();

        watchField(portalUrlLayout);
        watchField(loginLayout);
        watchField(licenseKeyLayout);
        watchField(passwordLayout);

        bindFields(view);

        // A purchase started here writes the key it obtains into the license field through
        // setLicenseKey.
        RxViews.clicks(view.findViewById(R.id.buy_licence_text_view)).subscribe(v -> startLicensePurchase(v));

        // Tapping outside the fields hides the keyboard.
        view.setOnClickListener(v -> hideKeyboard(v));
    }

    private void startLicensePurchase(Void v) {
        presenter.startPurchase(getActivity(), this::setLicenseKey);
    }

    private void setLicenseKey(String key) {
        Objects.requireNonNull(licenseKeyLayout.getEditText()).setText(key);
    }

    private void hideKeyboard(View view) {
        if (getActivity().getCurrentFocus() != null) {
            AppUtils.hideKeyboard(getActivity().getCurrentFocus());
        }
    }

    private void bindFields(View view) {
        EditText loginEditText = view.findViewById(R.id.login_auth_edit_text);
        EditText passwordEditText = view.findViewById(R.id.password_auth_edit_text);
        EditText urlEditText = view.findViewById(R.id.portal_url_edit_text);
        EditText licenseKeyEditText = view.findViewById(R.id.licence_key_edit_text);

        RxViews.textChanges(urlEditText);

        setupToolbar(view);

        // With no user for the hash, the fields stay empty and the check item does nothing.
        if (user != null) {
            loginEditText.setText(user.getLogin());
            passwordEditText.setText(user.getPassword());
            urlEditText.setText(user.getPortalUrl());
            licenseKeyEditText.setText(user.getLicenceKey());
        }
    }

    private void initViews(View view) {
        // A missing argument gives hash 0.
        int userHash = getArguments().getInt("userHash", 0);
        user = SessionManager.getInstance().getUserByHash(userHash);

        portalUrlLayout = view.findViewById(R.id.portal_url_input_layout);
        loginLayout = view.findViewById(R.id.login_auth_input_layout);
        passwordLayout = view.findViewById(R.id.password_auth_input_layout);
        licenseKeyLayout = view.findViewById(R.id.licence_key_auth_input_layout);
        progressBar = view.findViewById(R.id.auth_progress_bar);

        AppUtils.adjustPasswordToggle(passwordLayout);

        licenseKeyLayout.getEditText().setOnEditorActionListener(this::onLicenseEditorAction);
    }

    private boolean onLicenseEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
        // Done submits only a key of the full valid length. Otherwise false is returned, which
        // leaves the key event to default handling.
        if (actionId == EditorInfo.IME_ACTION_DONE &&
                view.getText().length() == getResources().getInteger(R.integer.license_key_valid_length)) {
            submit();
            return true;
        }
        return false;
    }

    private void registerLayouts() {
        layouts.put(0, portalUrlLayout);
        layouts.put(1, loginLayout);
        layouts.put(2, passwordLayout);
        layouts.put(3, licenseKeyLayout);
        // Errors of indices 4 and 5 are shown under the portal URL
        layouts.put(4, portalUrlLayout);
        layouts.put(5, portalUrlLayout);
    }

    private void watchField(TextInputLayout layout) {
        // Layouts without an edit text are skipped.
        EditText field = layout.getEditText();

        if (field != null) {
            // Other fields clear their error on each text change, while the license field rechecks
            // formValid when its focus changes.
            if (field.getId() != R.id.licence_key_edit_text) {
                RxViews.textChanges(field).subscribe(s -> clearFieldError(field, layout, s));
            } else {
                RxViews.focusChanges(field).subscribe(focusGained -> onFormValidChanged(focusGained));
            }
        }
    }

    private void onFormValidChanged(Boolean focusGained) {
        // formValid is true while the license field is focused. Once focus leaves, it holds only
        // while the key is empty or complete. The menu is then rebuilt with the new state.
        int keyLength = licenseKeyLayout.getEditText().length();
        formValid = focusGained || keyLength == 0
                || keyLength == getResources().getInteger(R.integer.license_key_valid_length);
        getActivity().invalidateOptionsMenu();
    }

    private static void clearFieldError(EditText field, TextInputLayout layout, String text) {
        // The error is set on both the layout and the field, so both are reset. Only null clears
        // the field's error icon.
        field.setError(null);
        layout.setError("");
    }

    private void setupToolbar(View view) {
        Toolbar toolbar = view.findViewById(R.id.toolbar);

        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ActionBar actionBarController = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBarController != null) {
            actionBarController.setTitle(R.string.new_accounts_portal_edit);
            actionBarController.setDisplayHomeAsUpEnabled(true);
            actionBarController.setHomeButtonEnabled(true);
        }
    }

    @Override
    public void showFieldErrorById(int messageRes, int fieldIndex) {
        setFieldError(fieldIndex, getString(messageRes));
    }

    /**
     * Puts a message under the layout for fieldIndex. Index 1 or 2 marks login with a blank error
     * and shows the message under password, so a login failure flags both fields. An index with no
     * layout, such as 7, falls back to the portal URL layout.
     */
    private void setFieldError(int fieldIndex, String message) {
        TextInputLayout targetLayout = getLayout(fieldIndex);

        if (fieldIndex == 1 || fieldIndex == 2) {
            // Login is marked as well, the message goes under the password
            TextInputLayout login = getLayout(1);
            // A single space marks the field as being in error without showing any text.
            login.setError(" ");

            if (login.getEditText() != null) {
                login.getEditText().setError(" ");
            }

            targetLayout = getLayout(2);
        }
        // SparseArray.get returns null for an unknown key.
        if (targetLayout == null) {
            targetLayout = portalUrlLayout;
        }

        EditText targetField = targetLayout.getEditText();

        targetLayout.setError(message);

        if (targetField != null) {
            targetField.setError(message);
        }
    }

    private TextInputLayout getLayout(int index) {
        return layouts.get(index);
    }

    @Override
    public void showFieldError(CharSequence message, int fieldIndex) {
        setFieldError(fieldIndex, message.toString());
    }

    @Override
    public void clearErrors() {
        // The portal URL layout is stored under three keys, so it is reset three times.
        // requireNonNull throws if a layout has no edit text.
        for (int i = 0; i < layouts.size(); i++) {
            layouts.valueAt(i).setError("");
            Objects.requireNonNull(layouts.valueAt(i).getEditText()).setError(null);
        }
    }

    @Override
    public void returnToMain() {

    }

    @Override
    public void markFieldInvalid(int fieldIndex) {

    }

    @Override
    public void openMainScreen() {
        // openMainScreen and closeScreen both pop the top back-stack entry.
        getActivity().getSupportFragmentManager().popBackStack();
    }

    @Override
    public void closeScreen() {
        getActivity().getSupportFragmentManager().popBackStack();
    }

    @Override
    public void showLoading(DialogInterface.OnCancelListener cancel) {
        // The inline progress bar is used instead of a dialog.
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideDialog() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void showUpdateDialog(int errorCode) {
        // Only error code 0 gives a message, shown under the portal URL through index 4, and other
        // codes show nothing.
        if (errorCode == 0) {
            setFieldError(4,
                    getString(R.string.fragment_launcher_dialog_old_version));
        }
    }

    @Override
    public void showErrorDialog(CharSequence errorMessage) {
        // General errors appear under the license key field, index 3.
        setFieldError(3, errorMessage.toString());
    }

    @Override
    public void showErrorRes(int errorMessage) {
        setFieldError(3, getString(errorMessage));
    }

    @Override
    public void showProgressDialog() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgressDialog() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_edit_user, menu);
        MenuItem checkItem = menu.findItem(R.id.check_edit_user_item);
        int iconColor = ContextCompat.getColor(getContext(), R.color.toolbar_text_color);
        // The icon is tinted to the toolbar text color before its alpha is set.
        checkItem.getIcon().setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);

        // A disabled item's icon is dimmed to alpha 60 out of 255.
        if (formValid) {
            checkItem.setEnabled(true);
            checkItem.getIcon().setAlpha(255);
        } else {
            checkItem.setEnabled(false);
            checkItem.getIcon().setAlpha(60);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Submits only when a user was found, and the call still goes on to the default handling.
        if (item.getItemId() == R.id.check_edit_user_item && user != null) {
            submit();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Login, password and URL are trimmed. The license key goes through AppUtils.removeWhitespace
     * and is then uppercased, e.g. "ab12" is sent as "AB12". The remaining saveAccount arguments
     * are fixed constants.
     */
    private void submit() {
        String login = Objects.requireNonNull(loginLayout.getEditText()).getText().toString().trim();
        String password = Objects.requireNonNull(passwordLayout.getEditText()).getText().toString().trim();
        String licenseKey = readLicenseKey();
        String portalUrl = Objects.requireNonNull(portalUrlLayout.getEditText()).getText().toString().trim();

        presenter.saveAccount(user, login, password, licenseKey,
                portalUrl, "", "", false, 1, false);
    }

    private String readLicenseKey() {
        // A layout without an edit text gives an empty key.
        return licenseKeyLayout.getEditText() != null ? AppUtils
                .removeWhitespace(licenseKeyLayout.getEditText()
                        .getText().toString()).toUpperCase() : "";
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Hides the keyboard if a view in the activity still holds focus once this view is gone.
        if (getActivity().getCurrentFocus() != null) {
            AppUtils.hideKeyboard(getActivity().getCurrentFocus());
        }
    }
}
