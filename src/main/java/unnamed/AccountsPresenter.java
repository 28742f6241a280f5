/*
 * Presenter contract for the accounts list: row actions plus list syncing.
 */
package unnamed;

import com.infomir.stalkertv.users.User;

import java.util.List;

interface AccountsPresenter extends AccountsAdapter.AccountActionListener, MvpPresenter<AccountsView> {
    void syncAccounts(List<User> olds, List<User> news);
}
