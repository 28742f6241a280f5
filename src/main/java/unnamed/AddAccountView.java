/*
 * Calls the presenter makes on the add-account screen; field and dialog arguments are the int
 * codes the fragment switches on.
 */
package unnamed;

import android.content.DialogInterface;

interface AddAccountView extends BaseView {
    /**
     * In the fragment, a null callback shows progress that has no cancel listener.
     */
    void showLoading(DialogInterface.OnCancelListener callback);
    void showErrorDialog(CharSequence errorText);
    void showFieldError(CharSequence errorText, int fieldId);
    void openMainScreen();
    void closeScreen();
    void hideDialog();
    void returnToMain();
    void showProgressDialog();

    void hideProgressDialog();
    void clearErrors();

    void showFieldErrorById(int messageId, int fieldId);
    void markFieldInvalid(int fieldId);

    void showUpdateDialog(int type);

    void showErrorRes(int messageId);

    /** Type 3's access check passed: the screen goes on as after any accepted account. */
    default void onAccountChecked() {
        openMainScreen();
    }
}
