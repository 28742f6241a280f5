/*
 * Handles account-list actions for AccountsView and applies store changes to the shown list.
 * Attaching pushes the stored users to the view, and detaching unsubscribes any running work. Row
 * actions are numbered: 2 logs in, 3 opens the account menu, 0 opens editing and 1 asks to confirm
 * deletion.
 */
package unnamed;

import android.content.DialogInterface;

import com.infomir.ministraphones.R;
import com.infomir.stalkertv.users.User;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;

class AccountsPresenterImpl extends BasePresenter<AccountsView> implements AccountsPresenter {
    private Subscription subscription;
    private Subscription loginSubscription;

    @Override
    public void attachView(AccountsView view) {
        super.attachView(view);
        // The view gets the full list from the user store each time it attaches.
        getView().setAccounts(SessionManager.getInstance().getUserStore().getUsers());
    }

    @Override
    public void detachView() {
        super.detachView();
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }

        if (loginSubscription != null) {
            loginSubscription.unsubscribe();
            loginSubscription = null;
        }
    }

    @Override
    public void onUserAction(User user, int action) {
        // Actions that arrive while no view is attached are ignored.
        if (!isViewAttached()) {
            return;
        }

        AccountsView view = getView();
        switch (action) {
            case 2:
                // Progress is shown when the login subscribes, and results are delivered on the
                // main thread. Cancelling the progress dialog unsubscribes and calls
                // user.cancelLogin.
                loginSubscription = user.login()
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(() -> promptLogin(view, user))
                        .subscribe(response -> handleLoginResult(view, user, response),
                        e -> handleLoginError(view, user, e));
                break;
            case 3:
                getView().showAccountMenu(user);
                break;
            case 0:
                view.openEditAccount(user);
                break;
            case 1:
                getView().confirmDelete(user);
                break;
        }
    }

    private void promptLogin(AccountsView view, final User user) {
        view.showProgress(R.string.fragment_login_enter, dialog -> cancelLogin(user, dialog));
        // A null message clears any error row left from an earlier attempt.
        view.highlightAccount(null, user);
    }

    private void cancelLogin(User user, DialogInterface dialog) {
        if (loginSubscription != null) {
            loginSubscription.unsubscribe();
            loginSubscription = null;
        }

        user.cancelLogin();
    }

    private static void handleLoginResult(AccountsView view, User user, AuthResponse response) {
        if (response.isError()) {
            // Error code 1005 shows the old-version dialog instead of marking the row.
            if (response.getErrorCode() == 1005) {
                view.showOldVersionDialog();
                return;
            }

            view.highlightAccount(response.getMessage(), user);
        } else {
            // On success the back stack is emptied before MainFragment is shown.
            view.clearBackStack();
            view.openFragment(R.id.main_fragment, new MainFragment());
        }
    }

    private static void handleLoginError(AccountsView view, User user, Throwable error) {
        // Any thrown error is shown as the generic unknown-error text under the user's row.
        view.showErrorMessage(R.string.unknown_error, user);
    }

    @Override
    public void syncAccounts(List<User> olds, List<User> news) {
        // Computes two set differences with equals: toRemove is olds minus news, and toAdd is news
        // minus olds. Example: olds [A, B, C] and news [B, C, D] give toRemove [A] and toAdd [D],
        // and B and C are not touched. Removals run before additions.
        if (!isViewAttached() || olds == null || news == null) {
            return;
        }

        List<User> temp = new ArrayList<>();
        List<User> remaining = new ArrayList<>();
        List<User> toRemove = new ArrayList<>();
        List<User> toAdd = new ArrayList<>();

        temp.addAll(olds);
        remaining.addAll(news);

        temp.removeAll(remaining);
        toRemove.addAll(temp);

        temp.clear();
        temp.addAll(olds);

        remaining.removeAll(temp);
        toAdd.addAll(remaining);

        for (User account : toRemove) {
            getView().removeAccount(account);
        }

        for (User account : toAdd) {
            getView().addAccount(account);
        }
    }
}
