/*
 * Runs a form for adding or editing an account: login, password, activation code and a server,
 * plus API and images servers when the expand box is checked. The fragment is the view of
 * AddAccountPresenter. It attaches itself in onCreate and passes field values to saveAccount on
 * submit. The presenter calls back through AddAccountView to show field errors, dialogs or
 * progress, or to leave the screen. Arguments or saved state choose the mode and user hash;
 * populateFields reads them, fills the form and sets ready, which gates error display and button
 * updates until onDestroyView clears it. Events from the host activity's result relay go to the
 * presenter until onDestroy.
 */
package unnamed;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.textfield.TextInputLayout;
import com.infomir.ministraphones.R;
import com.infomir.stalkertv.app.App;
import com.infomir.stalkertv.extensions.views.ExtendedEditText;
import com.infomir.stalkertv.extensions.views.ImageCheckBox;
import com.infomir.stalkertv.users.User;

import dagger.android.support.AndroidSupportInjection;

import rx.Subscription;
import rx.functions.Action1;

public class AddAccountFragment extends Fragment implements
        View.OnClickListener,
        TextView.OnEditorActionListener,
        AddAccountView,
        AddAccountPresenter.ActivationCodeListener,
        ImageCheckBox.OnCheckedChangeListener {
    /**
     * Bundle keys used in both the arguments and the saved state, so populateFields can read
     * either source with the same keys.
     */
    private static final String MODE = "mode";
    private static final String USER_HASH = "userHash";
    private static final String ERROR_TEXT = "errorText";
    private static final String ERROR_TEXT_FIELD = "errorTextField";

    /**
     * Screen modes. ADD_NEW_ACCOUNT is the default when no mode is given. populateFields turns
     * EDIT_EXISTING_ACCOUNT with no matching user, and any value other than the two handled ones,
     * into ADD_NEW_ACCOUNT_NO_PARAM.
     */
    private static final int ADD_NEW_ACCOUNT_NO_PARAM = 0;
    private static final int EDIT_EXISTING_ACCOUNT = 1;
    private static final int ADD_NEW_ACCOUNT = 2;

    /**
     * Field codes shared with the presenter through showFieldError and markFieldInvalid. The value
     * 0 means no field: clearErrors stores it, and showFieldError maps it to the whole content
     * area.
     */
    private static final int FIELD_LOGIN = 1;
    private static final int FIELD_PASSWORD = 2;
    private static final int FIELD_ACTIVATION_CODE = 3;
    private static final int FIELD_SERVER = 4;
    private static final int FIELD_API_SERVER = 5;
    private static final int FIELD_IMAGES_SERVER = 6;

    /**
     * Type codes accepted by showUpdateDialog; any other value only dismisses the dialog already
     * open.
     */
    private static final int DIALOG_OLD_VERSION = 0;
    private static final int DIALOG_MARKET = 1;

    private ImageView braceImage2;
    private TextView descriptionText2;

    /**
     * Package-visible so PresenterBinder can assign it. It must be set before onCreate calls
     * attachView, and onDestroy nulls it.
     */
    AddAccountPresenter presenter;

    private TextInputLayout loginInput;
    private ExtendedEditText loginEditText;
    private TextInputLayout passwordInput;
    private ExtendedEditText passwordEditText;
    private TextInputLayout activationCodeInput;
    private ExtendedEditText activationCodeEditText;
    private TextInputLayout serverInput;
    private ExtendedEditText serverEditText;
    private TextInputLayout apiServerInput;
    private ExtendedEditText apiServerEditText;
    private TextInputLayout imagesServerInput;
    private ExtendedEditText imagesServerEditText;
    private View expandableArea;
    private Button addButton;
    private ScrollView scrollView;
    private View contentLayout;
    private ImageButton purchaseButton;
    private TextView errorText;
    private View dimOverlay;
    private ImageView braceImage;
    private TextView descriptionText;
    private ImageCheckBox expandButton;

    private InputMethodManager inputMethodManager;
    /**
     * mode and userHash are written to saved state, so a recreated fragment reopens the same
     * account in the same mode.
     */
    private int mode = ADD_NEW_ACCOUNT;
    private int userHash;
    /**
     * Account looked up from userHash. It is null when no account matches, and is then passed as
     * null to saveAccount.
     */
    private User user;
    /**
     * Code of the field whose error message is showing, or 0 for none. It is kept even while the
     * view is not ready, so saved state can bring the error back.
     */
    private int errorTextField;
    /**
     * True from populateFields until onDestroyView; while it is false, showFieldError and
     * updateAddButtonState return without touching views.
     */
    private boolean ready;
    /**
     * Both colours are captured in populateFields. The highlight tints the braces and descriptions
     * during an error, and the default restores them in clearErrors.
     */
    private int highlightColor;
    private int defaultTextColor;
    /**
     * Owned here and dismissed in onDestroyView; separate from the progress that showLoading shows
     * through AppUtils.
     */
    private ProgressDialog progressDialog;
    /**
     * Subscription to the host activity's result relay, held so onDestroy can end it.
     */
    private Subscription disposable;

    /**
     * Passes each relay event to the presenter; runs only while the subscription made in onCreate
     * is active.
     */
    private void applyState(ActivityResultEvent accountUpdate) {
        presenter.onAccountUpdate(accountUpdate);
    }

    /**
     * The current update dialog and error dialog. A new dialog of either kind dismisses the old
     * one before replacing it.
     */
    private AlertDialogBuilder marketDialog;
    private AlertDialogBuilder errorDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Injection runs before super.onCreate and before the attachView call below, which needs
        // presenter to be set.
        AndroidSupportInjection.inject(AddAccountFragment.this);
        super.onCreate(savedInstanceState);
        // The host activity must be a LicenceBaseActivity or this cast throws. The subscription
        // has its own error callback, which logs relay errors.
        disposable = ((LicenceBaseActivity) getActivity()).getResultRelay().subscribe(
                accountUpdate -> applyState(accountUpdate),
                (Action1<Throwable>) ErrorLogger::log);
        presenter.attachView(this);
    }

    @Override
    public void onDestroy() {
        // Events stop before the view is detached, so no update reaches the presenter after
        // detachView. The presenter's onDestroy detaches it and ends a request still running.
        disposable.unsubscribe();
        presenter.onDestroy();
        disposable = null;
        presenter = null;

        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept for hideKeyboard and cleared in onDestroyView, so hiding the keyboard becomes a
        // no-op once the view is gone.
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);

        View view = inflater.inflate(R.layout.new_fragment_add_account, container, false);

        loginInput = (TextInputLayout) view.findViewById(R.id.login_input);
        loginEditText = (ExtendedEditText) loginInput.getEditText();
        passwordInput = (TextInputLayout) view.findViewById(R.id.password_input);
        passwordEditText = (ExtendedEditText) passwordInput.getEditText();
        errorText = (TextView) view.findViewById(R.id.error_text);
        dimOverlay = view.findViewById(R.id.dim_overlay);
        addButton = (Button) view.findViewById(R.id.add_button);
        scrollView = (ScrollView) view.findViewById(R.id.scroll_view);
        contentLayout = scrollView.findViewById(R.id.content_layout);
        braceImage = (ImageView) view.findViewById(R.id.brace_image);
        braceImage2 = (ImageView) view.findViewById(R.id.brace_image2);
        descriptionText = (TextView) view.findViewById(R.id.description_text);
        descriptionText2 = (TextView) view.findViewById(R.id.description_text2);
        purchaseButton = (ImageButton) view.findViewById(R.id.purchase_button);


        // Each field's watcher clears that field's error mark on any edit and rechecks whether the
        // add button should be enabled; every field below uses the same pattern.
        loginEditText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                loginEditText.setError(false);
                updateAddButtonState();
            }
        });

        passwordEditText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                passwordEditText.setError(false);
                updateAddButtonState();
            }
        });

        // Pressing Done on any field's keyboard submits the form through onEditorAction.
        loginEditText.setOnEditorActionListener(this);
        passwordEditText.setOnEditorActionListener(this);

        serverInput = (TextInputLayout) view.findViewById(R.id.server_input);
        serverEditText = (ExtendedEditText) serverInput.getEditText();
        apiServerInput = (TextInputLayout) view.findViewById(R.id.api_server_input);
        apiServerEditText = (ExtendedEditText) apiServerInput.getEditText();
        imagesServerInput = (TextInputLayout) view.findViewById(R.id.images_server_input);
        imagesServerEditText = (ExtendedEditText) imagesServerInput.getEditText();
        expandButton = (ImageCheckBox) view.findViewById(R.id.expand_button);
        expandableArea = view.findViewById(R.id.expandable_area);

        serverEditText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                serverEditText.setError(false);
                updateAddButtonState();
            }
        });

        apiServerEditText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                apiServerEditText.setError(false);
                updateAddButtonState();
            }
        });

        imagesServerEditText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                imagesServerEditText.setError(false);
                updateAddButtonState();
            }
        });

        serverEditText.setOnEditorActionListener(this);
        apiServerEditText.setOnEditorActionListener(this);
        imagesServerEditText.setOnEditorActionListener(this);

        activationCodeInput = (TextInputLayout) view.findViewById(R.id.activation_code_input);
        activationCodeEditText = (ExtendedEditText) activationCodeInput.getEditText();

        activationCodeEditText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                activationCodeEditText.setError(false);
                updateAddButtonState();
            }
        });
        activationCodeEditText.setOnEditorActionListener(this);

        purchaseButton.setOnClickListener(this);
        expandButton.setOnCheckedChangeListener(this);
        addButton.setOnClickListener(this);
        // Taps on the root view and on the content area reach onClick, which only hides the
        // keyboard for them.
        view.setOnClickListener(this);
        contentLayout.setOnClickListener(this);

        // Runs after all listeners are attached, so the setText calls inside it fire the watchers
        // with ready already true.
        populateFields(savedInstanceState);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Cleared first so that presenter callbacks arriving after this point skip the view work
        // in showFieldError and updateAddButtonState.
        ready = false;

        final View view = getView();
        if (inputMethodManager != null && view != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        // Closes the AppUtils progress and then every dialog this fragment owns, so none of them
        // outlives the view's window.
        hideDialog();
        if (marketDialog != null) {
            marketDialog.dismiss();
        }
        if (errorDialog != null) {
            errorDialog.dismiss();
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        inputMethodManager = null;
        marketDialog = null;
        errorDialog = null;
        progressDialog = null;
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(MODE, mode);
        outState.putInt(USER_HASH, userHash);
        // A cleared error is gone once its label is hidden, and is not shown again on restore.
        outState.putCharSequence(ERROR_TEXT, errorText.getVisibility() == View.VISIBLE ? errorText.getText() : null);
        outState.putInt(ERROR_TEXT_FIELD, errorTextField);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // Runs only on recreation. populateFields ran in onCreateView, before view state was
        // restored, so the area's visibility and the server hint are set again to match the
        // checkbox as it is now.
        if (savedInstanceState != null) {
            if (expandButton.isChecked()) {
                expandableArea.setVisibility(View.VISIBLE);
                serverInput.setHint(getString(R.string.fragment_login_auth_server_field_hint));
            } else {
                expandableArea.setVisibility(View.GONE);
                serverInput.setHint(getString(R.string.fragment_login_server_field_hint));
            }

            errorTextField = savedInstanceState.getInt(ERROR_TEXT_FIELD);
            final CharSequence errorText = savedInstanceState.getCharSequence(ERROR_TEXT);
            // Posted so the error is placed after the restored views are laid out and can be
            // measured. A null saved text makes showFieldError call clearErrors, which resets
            // errorTextField to 0.
            this.errorText.post(() -> showCurrentError(errorText));
            updateAddButtonState();
        }
    }

    /**
     * Reads errorTextField when it runs, not when it was posted.
     */
    private void showCurrentError(CharSequence errorText) {
        showFieldError(errorText, errorTextField);
    }

    /**
     * Fills the form from saved state when recreating, otherwise from the arguments. A missing
     * bundle keeps the field defaults (mode ADD_NEW_ACCOUNT, userHash 0), and an absent key falls
     * back to the same values.
     */
    private void populateFields(Bundle savedInstanceState) {
        // Set before any of the setText calls below, because those fire the text watchers and
        // updateAddButtonState returns early while ready is false.
        ready = true;
        highlightColor = ContextCompat.getColor(getContext(), R.color.blackTransparent);
        defaultTextColor = descriptionText.getCurrentTextColor();

        serverInput.setVisibility(View.VISIBLE);
        expandButton.setVisibility(View.INVISIBLE);

        Bundle data;
        if (savedInstanceState != null) {
            data = savedInstanceState;
        } else {
            data = getArguments();
        }

        mode = data != null ? data.getInt(MODE, ADD_NEW_ACCOUNT) : mode;
        userHash = data != null ? data.getInt(USER_HASH, 0) : userHash;

        // May be null; the branches below treat EDIT_EXISTING_ACCOUNT without a user as
        // no-parameter mode.
        user = SessionManager.getInstance().getUserByHash(userHash);

        if (mode == EDIT_EXISTING_ACCOUNT && user != null) {
            addButton.setText(R.string.fragment_add_account_save_button);
            loginEditText.setText(user.getLogin());
            passwordEditText.setText(user.getPassword());
            // A plain account fills only the server field. An easy-input one uses the auth, API and
            // images servers and opens the extra area.
            if (!user.isEasyInput()) {
                serverEditText.setText(user.getServer());
            } else {
                expandButton.setChecked(true);
                expandableArea.setVisibility(View.VISIBLE);
                serverInput.setHint(getString(R.string.fragment_login_auth_server_field_hint));
                serverEditText.setText(user.getAuthServer());
                apiServerEditText.setText(user.getApiServer());
                imagesServerEditText.setText(user.getImagesServer());
            }
        } else if (mode == ADD_NEW_ACCOUNT) {
            addButton.setText(R.string.fragment_login_login_button);
        } else {
            // Reached for ADD_NEW_ACCOUNT_NO_PARAM, for EDIT_EXISTING_ACCOUNT whose user was not
            // found, and for unknown values. For example, mode 1 with no match becomes 0, and the
            // button keeps its layout text.
            mode = ADD_NEW_ACCOUNT_NO_PARAM;
        }

        activationCodeInput.setVisibility(View.VISIBLE);
        String activationCode = null;
        if (user != null) {
            activationCode = user.getLicenceKey();
        }

        // an existing account keeps its own code; otherwise fall back to the saved one
        if (mode != EDIT_EXISTING_ACCOUNT && TextUtils.isEmpty(activationCode)) {
            activationCode = AppPreferences.getActivationCode(App.getInstance());
        }

        activationCodeEditText.setText(activationCode);
        // Moving right from the code field goes to the purchase button, which starts the
        // presenter's purchase flow.
        activationCodeEditText.setNextFocusRightId(R.id.purchase_button);
        purchaseButton.setVisibility(View.VISIBLE);

        updateAddButtonState();
    }

    /**
     * Uses the root view's window token; does nothing once the view or the input manager is gone.
     */
    private void hideKeyboard() {
        final View view = getView();
        if (inputMethodManager != null && view != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Returns the top and bottom of to, measured from the top of from in window coordinates; both
     * stay 0 if either view is null. Example: from at y 100 and to at y 250 with height 60 give
     * [150, 210].
     */
    private int[] getRelativeBounds(View from, View to) {
        int[] result = {0, 0};
        if (from != null && to != null) {
            int[] fromLocation = new int[2];
            from.getLocationInWindow(fromLocation);
            int[] toLocation = new int[2];
            to.getLocationInWindow(toLocation);
            result[0] = toLocation[1] - fromLocation[1];//top
            result[1] = result[0] + to.getMeasuredHeight();//bottom
        }
        return result;
    }

    /**
     * Scrolls only as far as needed to bring the view fully into the visible scroll area. Example:
     * with an 800-pixel-high scroll view and bounds [700, 860], offset is -60 and the view scrolls
     * down by 60. With a top of -40 it scrolls up by 40.
     */
    private void scrollToView(View view) {
        if (scrollView == null) {
            return;
        }
        if (view == null) {
            return;
        }
        int[] bounds = getRelativeBounds(scrollView, view);//top and bottom
        if (bounds[0] < 0) {
            int offset = -bounds[0];
            bounds[0] += offset;
            bounds[1] += offset;
            scrollView.smoothScrollTo(0, scrollView.getScrollY() - offset);
        } else if (bounds[1] > scrollView.getHeight()) {
            int offset = scrollView.getHeight() - bounds[1];
            bounds[0] += offset;
            bounds[1] += offset;
            scrollView.smoothScrollTo(0, scrollView.getScrollY() - offset);
        }
    }

    /**
     * Resolves the message resource and then shows it as showFieldError does.
     */
    public void showFieldErrorById(int errorTextRes, final int fieldId) {
        showFieldError(getString(errorTextRes), fieldId);
    }

    /**
     * Scrolls to the named field and focuses it, then fades in the error text centred on that
     * field over a dim overlay and tints the braces and descriptions. Empty or null text clears
     * all errors instead. An unknown field code only positions the text against the whole content
     * area.
     */
    @Override
    public void showFieldError(CharSequence errorText, final int fieldId) {
        // Stored before the ready check, so the field still reaches saved state even when nothing
        // can be drawn.
        errorTextField = fieldId;
        if (!ready) return;

        int[] bounds;
        switch (fieldId) {
            case FIELD_LOGIN:
                scrollToView(loginInput);
                // Bounds are measured from contentLayout's top, and animateErrorText uses them as
                // the error text's y.
                bounds = getRelativeBounds(contentLayout, loginEditText);
                loginEditText.requestFocus();
                break;
            case FIELD_PASSWORD:
                scrollToView(passwordInput);
                bounds = getRelativeBounds(contentLayout, passwordEditText);
                passwordEditText.requestFocus();
                break;
            case FIELD_ACTIVATION_CODE:
                scrollToView(activationCodeInput);
                bounds = getRelativeBounds(contentLayout, activationCodeEditText);
                activationCodeEditText.requestFocus();
                break;
            case FIELD_SERVER:
                scrollToView(serverInput);
                bounds = getRelativeBounds(contentLayout, serverEditText);
                serverEditText.requestFocus();
                break;
            case FIELD_API_SERVER:
                scrollToView(apiServerInput);
                bounds = getRelativeBounds(contentLayout, apiServerEditText);
                apiServerEditText.requestFocus();
                break;
            case FIELD_IMAGES_SERVER:
                scrollToView(imagesServerInput);
                bounds = getRelativeBounds(contentLayout, imagesServerEditText);
                imagesServerEditText.requestFocus();
                break;
            default:
                // No field: the content area's own top and bottom within its parent, so the text
                // settles in its middle.
                bounds = new int[]{contentLayout.getTop(), contentLayout.getBottom()};
                break;
        }
        if (!TextUtils.isEmpty(errorText)) {
            this.errorText.setText(errorText);
            // Starting from alpha 0 only when the text is hidden makes a new error fade in, while
            // a visible one just moves to the new field.
            if (this.errorText.getVisibility() != View.VISIBLE) {
                this.errorText.setAlpha(0f);
            }
            this.errorText.setVisibility(View.VISIBLE);
            final int[] finalBounds = bounds;
            // Posted so the text is measured with its new message before its height is used to
            // centre it.
            this.errorText.post(() -> animateErrorText(finalBounds));
            if (dimOverlay.getVisibility() != View.VISIBLE) {
                dimOverlay.setAlpha(0f);
            }
            dimOverlay.setVisibility(View.VISIBLE);
            dimOverlay.animate()
                    .alpha(1f)
                    .setDuration(150)
                    .start();
            braceImage.setColorFilter(highlightColor);
            braceImage2.setColorFilter(highlightColor);
            // Blends the highlight colour over the default text colour to give the tinted
            // description colour.
            int textColor = ColorUtils.compositeColors(highlightColor, defaultTextColor);
            descriptionText.setTextColor(textColor);
            descriptionText2.setTextColor(textColor);
        } else {
            clearErrors();
        }
    }

    // moves the error text to the vertical middle of the given bounds
    private void animateErrorText(int[] bounds) {
        // Uses integer division: bounds [150, 210] and height 41 give 180 - 20 = 160.
        float errorTextY = (bounds[0] + bounds[1]) / 2 - errorText.getMeasuredHeight() / 2;
        errorText.animate()
                .alpha(1f)
                .y(errorTextY)
                .setDuration(150)
                .setInterpolator(new DecelerateInterpolator())
                .start();
    }

    /**
     * Does nothing before the views are bound. Resets errorTextField to 0, fades the text and the
     * overlay out over 150 ms and hides them at the end so they take no space, and restores the
     * untinted colours.
     */
    public void clearErrors() {
        if (errorText != null && dimOverlay != null) {
            errorTextField = 0;
            errorText.animate()
                    .alpha(0f)
                    .withEndAction(this::hideErrorText)
                    .setDuration(150)
                    .start();
            dimOverlay.animate()
                    .alpha(0f)
                    .setDuration(150)
                    .withEndAction(this::hideDimOverlay)
                    .start();
            // A colour filter of 0 is fully transparent, so the images show as drawn.
            braceImage.setColorFilter(0);
            braceImage2.setColorFilter(0);
            descriptionText.setTextColor(defaultTextColor);
            descriptionText2.setTextColor(defaultTextColor);
        }
    }

    private void hideErrorText() {
        errorText.setVisibility(View.GONE);
    }

    private void hideDimOverlay() {
        dimOverlay.setVisibility(View.GONE);
    }

    /**
     * Sets only the field's error mark, without text; the field's watcher clears the mark on the
     * next edit. Unknown codes are ignored, and the null checks skip fields not yet bound.
     */
    @Override
    public void markFieldInvalid(int field) {
        switch (field) {
            case FIELD_LOGIN:
                if (loginEditText != null) loginEditText.setError(true);
                break;
            case FIELD_PASSWORD:
                if (passwordEditText != null) passwordEditText.setError(true);
                break;
            case FIELD_ACTIVATION_CODE:
                if (activationCodeEditText != null) activationCodeEditText.setError(true);
                break;
            case FIELD_SERVER:
                if (serverEditText != null) serverEditText.setError(true);
                break;
            case FIELD_API_SERVER:
                if (apiServerEditText != null) apiServerEditText.setError(true);
                break;
            case FIELD_IMAGES_SERVER:
                if (imagesServerEditText != null) imagesServerEditText.setError(true);
                break;
        }
    }

    /**
     * Removes this fragment and pops one back-stack entry; does nothing when not attached to an
     * activity.
     */
    @Override
    public void openMainScreen() {
        FragmentActivity activity = getActivity();

        FragmentManager fm = null;

        if (activity != null) {
            fm = activity.getSupportFragmentManager();
        }

        if (fm != null) {
            fm.beginTransaction().remove(this).commit();
            fm.popBackStack();
        }
    }

    @Override
    public void closeScreen() {
        FragmentActivity activity = getActivity();
        if (activity == null) return;
        activity.finish();
    }

    /**
     * A null listener selects the AppUtils overload that takes no cancel listener.
     */
    @Override
    public void showLoading(DialogInterface.OnCancelListener cancelListener) {
        FragmentActivity activity = getActivity();
        if (activity == null) return;
        if (cancelListener == null) {
            AppUtils.showProgress(activity);
        } else {
            AppUtils.showProgress(activity, cancelListener);
        }
    }

    /**
     * Hides only the AppUtils progress started by showLoading; hideProgressDialog handles the
     * fragment's own ProgressDialog.
     */
    @Override
    public void hideDialog() {
        AppUtils.hideProgress();
    }

    /**
     * Skipped when not attached, because the dialog needs a live activity.
     */
    @Override
    public void showUpdateDialog(int type) {
        Activity activity = getActivity();
        if (activity == null || !isAdded()) {
            return;
        }
        if (marketDialog != null) {
            marketDialog.dismiss();
        }

        switch (type) {
            case DIALOG_OLD_VERSION:
                marketDialog = new AlertDialogBuilder(activity);
                marketDialog.setCancelable(false);
                marketDialog.setTitle(R.string.fragment_launcher_dialog_old_version_title);
                marketDialog.setMessage(R.string.fragment_launcher_dialog_old_version);
                marketDialog.setPositiveButton(R.string.ok, AlertDialogBuilder::dismiss);
                marketDialog.show();
                break;
            case DIALOG_MARKET:
                marketDialog = new AlertDialogBuilder(activity);
                marketDialog.setTitle(R.string.fragment_add_account_market_title);
                marketDialog.setMessage(R.string.fragment_add_account_market);

                // Confirming opens the app's store listing through openMarket.
                marketDialog.setPositiveButton(R.string.ok, builder -> openMarket(activity, builder));
                marketDialog.setNegativeButton(R.string.cancel, AlertDialogBuilder::dismiss);

                marketDialog.show();
                break;
        }
    }

    /**
     * Tries the store app's link first, then the same listing as a web page, and shows a toast if
     * no activity handles either; the dialog is dismissed in every case.
     */
    private void openMarket(Activity activity, AlertDialogBuilder builder) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.infomir.stalkertv")));
        } catch (ActivityNotFoundException e) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + "com.infomir.stalkertv")));
            } catch (ActivityNotFoundException e1) {
                Toast.makeText(activity, getString(R.string.play_market_not_found), Toast.LENGTH_SHORT).show();
            }
        }
        builder.dismiss();
    }

    /**
     * Pops the whole back stack, then shows MainFragment in the main container.
     */
    @Override
    public void returnToMain() {
        FragmentActivity activity = getActivity();

        FragmentManager fm = null;
        if (activity != null) {
            fm = activity.getSupportFragmentManager();
        }

        if (fm == null) {
            return;
        }
        // popBackStack is asynchronous, so the count does not drop during the loop, and one pop is
        // queued for each entry present at the start.
        for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
            fm.popBackStack();
        }
        AppUtils.showFragment(fm, R.id.main_fragment, new MainFragment());
    }

    /**
     * Errors are cleared because expanding or collapsing moves the fields the error text was
     * placed beside. The button check reruns because the API and images servers become required or
     * not.
     */
    @Override
    public void onCheckedChanged(ImageCheckBox checkBox, boolean isChecked) {
        clearErrors();
        if (isChecked) {
            serverInput.setHint(getString(R.string.fragment_login_auth_server_field_hint));
            AnimationUtils.expand(expandableArea, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            serverInput.setHint(getString(R.string.fragment_login_server_field_hint));
            AnimationUtils.collapse(expandableArea);
        }
        updateAddButtonState();
    }

    /**
     * Only the Done action is consumed: it hides the keyboard and submits through the add button's
     * click. Other actions return false for default handling.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            hideKeyboard();
            addButton.performClick();
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_button:
                // Login, password and server are trimmed; the activation code is passed as typed.
                String login = loginEditText.getText().toString().trim();
                String password = passwordEditText.getText().toString().trim();
                String activationCode = getActivationCode();
                String server = serverEditText.getText().toString().trim();
                final boolean showExpand = expandButton.isChecked();
                // With the area collapsed, the API and images servers are sent empty, so text left
                // in the hidden fields is ignored.
                final String serverApi = showExpand ? apiServerEditText.getText().toString().trim() : "";
                final String imagesServer = showExpand ? imagesServerEditText.getText().toString().trim() : "";
                presenter.saveAccount(user, login, password, activationCode, server, serverApi, imagesServer,
                        showExpand, mode);
                break;
            case R.id.rootLayout:
            case R.id.content_layout:
                hideKeyboard();

                break;
            case R.id.purchase_button:
                // The fragment is passed as the listener, so a code obtained by the purchase comes
                // back through onActivationCodeUpdate.
                presenter.startPurchase(getActivity(), this);
                break;
        }
    }

    private String getActivationCode() {
        return activationCodeEditText.getText().toString();
    }

    // the add button is enabled only when every required field is filled
    private void updateAddButtonState() {
        // Skipped until populateFields sets ready, and again after onDestroyView.
        if (!ready) return;

        // The activation code is not required. Example: with the area expanded and login, password
        // and server filled but the API server blank, the button stays disabled.
        boolean disableButton = TextUtils.isEmpty(loginEditText.getText().toString().trim()) ||
                TextUtils.isEmpty(passwordEditText.getText().toString().trim());

        disableButton = disableButton || TextUtils.isEmpty(serverEditText.getText().toString().trim());

        if (expandButton.isChecked()) {
            disableButton = disableButton || TextUtils.isEmpty(apiServerEditText.getText().toString().trim());
            disableButton = disableButton || TextUtils.isEmpty(imagesServerEditText.getText().toString().trim());
        }

        // Focus, the activated look and clickability all follow the same flag instead of
        // setEnabled.
        addButton.setFocusable(!disableButton);
        addButton.setActivated(!disableButton);
        addButton.setClickable(!disableButton);
    }

    /**
     * Ignored while the code field is not bound.
     */
    @Override
    public void onActivationCodeUpdate(String result) {
        if (activationCodeEditText != null) {
            activationCodeEditText.setText(result);
        }
    }

    /**
     * Replaces any open error dialog, so only one is shown at a time.
     */
    @Override
    public void showErrorDialog(CharSequence errorText) {
        if (errorDialog != null) {
            errorDialog.dismiss();
        }
        errorDialog = new AlertDialogBuilder(getActivity());
        errorDialog.setTitle(R.string.error);
        errorDialog.setMessage(errorText);
        errorDialog.setPositiveButton(android.R.string.ok, AlertDialogBuilder::dismiss);
        errorDialog.show();

    }

    @Override
    public void showErrorRes(int res) {
        showErrorDialog(getActivity().getText(res));
    }

    /**
     * Replaces any existing progress dialog with a new one.
     */
    @Override
    public void showProgressDialog() {
        Activity ctx = getActivity();
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = new ProgressDialog(ctx, R.style.AppTheme_Dialog);
        progressDialog.setMessage(ctx.getText(R.string.please_wait));
        progressDialog.show();
    }

    /**
     * Dismisses the dialog but keeps the reference; onDestroyView clears it.
     */
    @Override
    public void hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
}
