/*
 * Screen listing the saved accounts, acting as the view that AccountsPresenterImpl drives.
 * Creating the fragment builds the presenter and an adapter that forwards row clicks to it.
 * Attaching the presenter in onViewCreated pushes the stored accounts into setAccounts, which
 * diffs them against the shown rows through syncAccounts and the addAccount and removeAccount
 * callbacks. The menu, delete and old-version dialogs are kept in fields so onDestroyView can
 * dismiss them. The add button is hidden once ten accounts are listed, and deleting the last
 * account pops the back stack.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.infomir.ministraphones.R;
import com.infomir.stalkertv.AuthActivity;
import com.infomir.stalkertv.MainActivity;
import com.infomir.stalkertv.app.App;
import com.infomir.stalkertv.users.User;

import java.util.List;

public class AccountsFragment extends Fragment implements View.OnClickListener, AccountsView {
    private UserListAdapter adapter;
    private RecyclerView accountList;
    private AccountsPresenter presenter;
    private View addButton;
    private AlertDialogBuilder listPresenter;
    private AlertDialogBuilder oldVersionDialog;
    private AccountMenuDialog menuDialog;
    private AlertDialog deleteDialog;
    /**
     * Set once the list has taken focus, so focus is requested once per view. It is reset in
     * onDestroyView.
     */
    private boolean focusRequested;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new AccountsPresenterImpl();
        // The presenter doubles as the adapter's click listener, so row and option clicks reach
        // onUserAction.
        adapter = new AccountsAdapter(presenter);
    }

    @Override
    public void onDestroy() {
        // The presenter is detached before the rows are cleared, which ends any running login so
        // its result cannot reach this fragment.
        presenter.detachView();
        adapter.clearUsers();
        presenter = null;
        adapter = null;

        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View root = inflater.inflate(R.layout.accounts_fragment, container, false);
        initToolbar(root);
        accountList = root.findViewById(R.id.account_list);
        addButton = root.findViewById(R.id.add_button);

        int iconColor = ContextCompat.getColor(getContext(), R.color.button_auth_active_color_selector);
        ImageView addButtonIcon = addButton.findViewById(R.id.add_button_icon);
        addButtonIcon.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);

        accountList.setLayoutManager(new LinearLayoutManager(getContext()));

        final int spacing = getResources().getDimensionPixelSize(R.dimen.default_list_spacing);

        // Adds the list spacing below every row, the last one included.
        accountList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view,
                                       RecyclerView parent, RecyclerView.State state) {
                outRect.bottom = spacing;
            }
        });

        accountList.setAdapter(adapter);
        addButton.setOnClickListener(this);

        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Attaching makes the presenter call setAccounts at once, so the rows exist before the
        // highlight below looks up the user's position.
        presenter.attachView(this);

        // The arguments carry an auto-login error message and the hash of the user it belongs to,
        // and that user is found through SessionManager by the hash.
        if (getArguments() != null) {
            highlightAccount(getArguments().getString("auto_login_error_message"),
                    SessionManager.getInstance().getUserByHash(getArguments().getInt("auto_login_user_hash")));
        }

    }

    private void initToolbar(View root) {
        Toolbar toolbar = root.findViewById(R.id.toolbar);

        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ActionBar actionBarController = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBarController != null) {
            actionBarController.setTitle(R.string.new_accounts_portals_titles);
            actionBarController.setDisplayHomeAsUpEnabled(true);
            actionBarController.setHomeButtonEnabled(true);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Cleared so the next view requests list focus again.
        focusRequested = false;
        // The adapter outlives the view, so it is detached here and set again in the next
        // onCreateView.
        accountList.setAdapter(null);

        if (listPresenter != null) {
            listPresenter.dismiss();
        }

        if (oldVersionDialog != null) {
            oldVersionDialog.dismiss();
        }

        if (menuDialog != null) {
            menuDialog.dismiss();
        }

        if (deleteDialog != null) {
            deleteDialog.dismiss();
        }

        accountList = null;
        listPresenter = null;
        oldVersionDialog = null;
    }

    @Override
    public void setAccounts(List<User> accounts) {
        // An empty or missing list leaves the rows untouched and, when the host is MainActivity,
        // asks the activity to refresh instead.
        if (accounts == null || accounts.size() == 0) {
            FragmentActivity host = getActivity();
            if (host instanceof MainActivity) {
                ((MainActivity) host).refresh();
            }

            return;
        }

        // Only differences are applied: rows missing from the new list are removed and new ones
        // appended, so existing rows keep their views.
        presenter.syncAccounts(adapter.getUsers(), accounts);

        if (accountList != null && !focusRequested) {
            focusRequested = true;
            accountList.requestFocus();
        }
        updateAddButton();
    }

    @Override
    public void addAccount(User user) {
        if (adapter == null) {
            return;
        }

        adapter.addUser(user);
        updateAddButton();
    }

    private void updateAddButton() {
        // Example: at 9 accounts the button is visible, adding the tenth hides it, and deleting
        // one shows it again.
        addButton.setVisibility(adapter.getUsers().size() >= 10 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void removeAccount(User user) {
        if (adapter == null) {
            return;
        }
        // Focus is moved while the row still exists, because moveFocusAfterRemoval compares
        // positions in the list before the removal.
        moveFocusAfterRemoval(user);
        adapter.deleteUser(user);
        updateAddButton();
    }

    /**
     * If the focused row is the one being removed, focus moves to the next row, or, when that row
     * has no view, to the one before it. Example: when focused row 4 is removed, row 5 gets focus,
     * or row 3 if row 5 is not laid out. Nothing happens when another row has focus or no row has
     * focus.
     */
    private void moveFocusAfterRemoval(User user) {
        View viewForFocus = null;
        RecyclerView.LayoutManager layoutManager = accountList != null ? accountList.getLayoutManager() : null;
        if (layoutManager != null) {
            viewForFocus = layoutManager.getFocusedChild();
        }
        if (viewForFocus != null) {
            int position = layoutManager.getPosition(viewForFocus);
            if (position == adapter.getPosition(user)) {
                position++;
                viewForFocus = accountList.getLayoutManager().findViewByPosition(position);
                if (viewForFocus == null) {
                    // Steps from the next position back to the previous one: position + 1 - 2.
                    position -= 2;
                    viewForFocus = accountList.getLayoutManager().findViewByPosition(position);
                }
                if (viewForFocus != null) {
                    viewForFocus.requestFocus();
                    accountList.smoothScrollToPosition(position);
                }
            }
        }
    }

    @Override
    public void openEditAccount(User user) {
        AppCompatActivity baseActivity = (AppCompatActivity) getActivity();
        if (baseActivity == null) {
            return;
        }

        FragmentManager fragmentManager = baseActivity.getSupportFragmentManager();
        if (fragmentManager == null) {
            return;
        }

        Fragment fragment = new EditAccountFragment();
        Bundle args = new Bundle();

        args.putInt("mode", 1);
        // EditAccountFragment reads this hash and finds the user again through
        // SessionManager.getUserByHash.
        args.putInt("userHash", user.hashCode());

        fragment.setArguments(args);

        AppUtils.showFragment(fragmentManager, R.id.main_fragment, fragment, true);

        if (menuDialog != null) {
            menuDialog.dismiss();
        }
    }

    @Override
    public void highlightAccount(String errorMessage, User user) {
        // Calls from the presenter that arrive after the fragment is detached are dropped here.
        if (!isAdded()) {
            return;
        }

        adapter.highlightUser(errorMessage, user);

        scrollToAccount(user);
    }

    private void scrollToAccount(User user) {
        // Scrolls only when the row lies outside first to last - 1. For example, with rows 2 to 6
        // visible, rows 2 to 5 stay put while 6 and 7 scroll. The cast relies on the
        // LinearLayoutManager set in onCreateView.
        LinearLayoutManager lm = (LinearLayoutManager) accountList.getLayoutManager();
        int first = lm.findFirstVisibleItemPosition();
        int last = lm.findLastVisibleItemPosition();
        int itemPos = adapter.getPosition(user);

        if (itemPos < first || itemPos >= last) {
            accountList.scrollToPosition(itemPos);
        }
    }

    @Override
    public void showErrorMessage(int msgId, User user) {
        if (!isAdded()) {
            return;
        }

        // The text is resolved through the application object, not this fragment's context.
        String errorMsg = App.getInstance().getString(msgId);

        highlightAccount(errorMsg, user);
    }

    @Override
    public void showProgress(int msgId, DialogInterface.OnCancelListener cancelListener) {
        if (!isAdded()) {
            return;
        }

        AppCompatActivity baseActivity = (AppCompatActivity) getActivity();
        if (baseActivity == null) {
            return;
        }

        AppUtils.showProgress(baseActivity, msgId, cancelListener);
    }

    @Override
    public void showOldVersionDialog() {
        if (!isAdded()) {
            return;
        }

        AppCompatActivity baseActivity = (AppCompatActivity) getActivity();
        if (baseActivity == null) {
            return;
        }

        // A dialog still open from an earlier call is closed first, so only one is shown.
        if (oldVersionDialog != null) {
            oldVersionDialog.dismiss();
        }

        oldVersionDialog = new AlertDialogBuilder(baseActivity);
        oldVersionDialog.setCancelable(false);
        oldVersionDialog.setTitle(R.string.fragment_launcher_dialog_old_version_title);
        oldVersionDialog.setMessage(R.string.fragment_launcher_dialog_old_version);
        oldVersionDialog.setPositiveButton(R.string.ok, AlertDialogBuilder::dismiss);

        oldVersionDialog.show();
    }

    @Override
    public void openFragment(int containerId, Fragment fragment) {
        AppCompatActivity baseActivity = (AppCompatActivity) getActivity();
        if (baseActivity == null) {
            return;
        }

        FragmentManager fragmentManager = baseActivity.getSupportFragmentManager();
        if (fragmentManager == null) {
            return;
        }

        AppUtils.showFragment(fragmentManager, containerId, fragment);
    }

    @Override
    public void clearBackStack() {
        AppCompatActivity baseActivity = (AppCompatActivity) getActivity();
        if (baseActivity == null) {
            return;
        }

        FragmentManager fragmentManager = baseActivity.getSupportFragmentManager();
        if (fragmentManager == null) {
            return;
        }

        // popBackStack is asynchronous, so the entry count stays the same during this loop and one
        // pop is queued per entry.
        for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
            fragmentManager.popBackStack();
        }
    }

    @Override
    public void confirmDelete(User user) {
        showDeleteDialog(user);
    }

    private void showDeleteDialog(User user) {
        // The dialog uses a custom layout whose own text views close it or confirm the deletion.
        View view = LayoutInflater.from(getContext())
                .inflate(R.layout.dialog_delete_portal, null, false);

        view.findViewById(R.id.cancel_delete_portal_text_view).setOnClickListener(this::dismissDeleteDialog);

        ((TextView) view.findViewById(R.id.portal_title_text_view)).setText(
                getString(R.string.new_accounts_portal_delete_title,
                        !TextUtils.isEmpty(user.getPortalUrl()) ? user.getPortalUrl() : ""));

        // The confirm button deletes the user captured here.
        view.findViewById(R.id.delete_portal_text_view).setOnClickListener(v -> deleteAccount(user, v));

        deleteDialog = new AlertDialog.Builder(getContext())
                .setView(view)
                .create();

        deleteDialog.show();
    }

    private void dismissDeleteDialog(View v) {
        deleteDialog.dismiss();
    }

    private void deleteAccount(User user, View v) {
        // The user is deleted and its row removed here directly, without going through
        // syncAccounts.
        user.delete();
        if (deleteDialog != null) {
            deleteDialog.dismiss();
        }
        if (menuDialog != null) {
            menuDialog.dismiss();
        }
        adapter.deleteUser(user);
        updateAddButton();
        // The back stack is popped only when this removal left the list empty.
        if (adapter.getUsers().isEmpty()) {
            getFragmentManager().popBackStack();
        }
    }

    @Override
    public void showAccountMenu(User user) {
        // The menu title is the portal name when there is one, else the portal URL.
        menuDialog = AccountMenuDialog.newInstance(user.hasPortalName() ? user.getPortalName() : user.getPortalUrl());
        // Edit and delete go back through the presenter as actions 0 and 1, which then call
        // openEditAccount or confirmDelete.
        menuDialog.setListener(new AccountMenuDialog.UserOptionsListener() {
            @Override
            public void onEdit() {
                presenter.onUserAction(user, 0);
            }

            @Override
            public void onDelete() {
                presenter.onUserAction(user, 1);
            }
        });

        menuDialog.show(getFragmentManager(), menuDialog.getTag());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Only the add button is registered with this listener, and it starts AuthActivity to add
        // an account.
        if (id == R.id.add_button) {
            startActivity(new Intent(getActivity(), AuthActivity.class));
        }
    }
}
