/*
 * Operations the accounts presenter calls on its screen: replacing, adding and removing account
 * rows, marking a row with an error, showing progress and dialogs, and moving between fragments.
 */
package unnamed;

import android.content.DialogInterface;

import androidx.fragment.app.Fragment;

import com.infomir.stalkertv.users.User;

import java.util.List;

interface AccountsView extends BaseView {

    void setAccounts(List<User> accounts);

    void addAccount(User user);

    void removeAccount(User user);

    void openEditAccount(User user);

    void highlightAccount(String errorMessage, User user);

    void showErrorMessage(int msgId, User user);

    void showProgress(int msgId, DialogInterface.OnCancelListener cancelListener);

    void openFragment(int containerId, Fragment fragment);

    void showOldVersionDialog();

    void clearBackStack();

    void confirmDelete(User user);

    void showAccountMenu(User user);
}
