/*
 * Shows a list of account rows, each with the login, the portal name or else its URL, and an error
 * line that is visible on at most one row. The fragment's presenter is passed in as the listener
 * and receives row and option-icon clicks through each view holder, which keeps the user it was
 * last bound to. Rows change one at a time through addUser, deleteUser and clearUsers, each
 * sending the matching insert or remove notice. highlightUser picks the single error row and
 * rebinds every row.
 */
package unnamed;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.infomir.ministraphones.R;
import com.infomir.stalkertv.users.User;

import java.util.ArrayList;
import java.util.List;

class AccountsAdapter extends UserListAdapter<AccountsAdapter.AccountViewHolder> {
    /**
     * Backing list for the rows, where position in this list is the adapter position. Lookups use
     * indexOf, so they rely on User.equals.
     */
    private ArrayList<User> users = new ArrayList<>();
    private AccountActionListener listener;
    /**
     * Index of the row whose error line is shown, or -1 for none.
     */
    private int errorPosition = -1;
    private String errorMessage;

    @Override
    public AccountViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(AccountViewHolder holder, int position) {
        bindAccount(holder, position);
    }

    AccountsAdapter(AccountActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void addUser(User user) {
        users.add(user);
        // New rows are always appended, so the inserted position is the last index.
        notifyItemInserted(users.size() - 1);
    }

    @Override
    public void deleteUser(User user) {
        // Only the first equal entry is removed, and a user not in the list changes nothing.
        int index = users.indexOf(user);
        if (index >= 0) {
            users.remove(index);
            notifyItemRangeRemoved(index, 1);
        }
    }

    @Override
    public List<User> getUsers() {
        // Returns the backing list itself, so the caller sees later changes, and changing it
        // directly would bypass the row notifications.
        return users;
    }

    @Override
    int getPosition(User user) {
        return users.indexOf(user);
    }

    @Override
    public void clearUsers() {
        // The size is read before clearing because the count passed on is the number of rows
        // removed; e.g. 3 rows give notifyItemRangeRemoved(0, 3).
        int listSize = users.size();

        if (listSize == 0) {
            return;
        }

        users.clear();
        notifyItemRangeRemoved(0, listSize);
    }

    @Override
    void highlightUser(String errorMessage, User user) {
        // An empty or null message clears the highlight. A user not in the list also gives -1, so
        // no row shows the error.
        errorPosition = TextUtils.isEmpty(errorMessage)
                ? -1
                : users.indexOf(user);

        this.errorMessage = errorMessage;
        // Every row is rebound, so the row that held the previous error hides its line.
        notifyDataSetChanged();
    }

    public AccountViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.account_item, parent, false);
        return new AccountViewHolder(view, listener);
    }

    public void bindAccount(AccountViewHolder holder, int position) {
        // A position past the end of the list leaves the row as it was.
        User user = position < users.size() ? users.get(position) : null;
        if (user == null) {
            return;
        }

        holder.setAccountText(user.getLogin());
        holder.setServerText(user.hasPortalName() ? user.getPortalName() : user.getPortalUrl());
        holder.bindUser(user);
        // Example: with errorPosition 2, only the row at position 2 shows the error line and every
        // other row hides it.
        holder.errorText.setVisibility(errorPosition > -1 && errorPosition == position ? View.VISIBLE : View.GONE);
        holder.errorText.setText(!TextUtils.isEmpty(errorMessage) ? errorMessage : "");
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    static class AccountViewHolder extends RecyclerView.ViewHolder {
        private AccountActionListener listener;
        private TextView accountText;
        private TextView serverText;
        private ImageView optionImage;
        private User user;
        private TextView errorText;

        AccountViewHolder(View v, AccountActionListener listener) {
            super(v);

            this.listener = listener;
            this.accountText = (TextView) v.findViewById(R.id.account_text);
            this.serverText = (TextView) v.findViewById(R.id.server_text);
            this.optionImage = (ImageView) v.findViewById(R.id.option_image_view);

            // Tapping the row sends action 2 and tapping the option icon sends action 3, each with
            // the user from the last bindUser call.
            v.findViewById(R.id.account_root_view).setOnClickListener(this::onAccountClicked);
            optionImage.setOnClickListener(this::onOptionClicked);
            errorText = (TextView) v.findViewById(R.id.error_text_view);
        }

        private void onAccountClicked(View view) {
            listener.onUserAction(user, 2);
        }

        private void onOptionClicked(View view) {
            listener.onUserAction(user, 3);
        }

        void setAccountText(String s) {
            accountText.setText(s);
        }

        void setServerText(String s) {
            serverText.setText(s);
        }

        void bindUser(User user) {
            this.user = user;
        }
    }

    interface AccountActionListener {
        void onUserAction(User user, int action);
    }
}
