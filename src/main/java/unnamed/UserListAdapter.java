package unnamed;

import androidx.recyclerview.widget.RecyclerView;

import com.infomir.stalkertv.users.User;

import java.util.List;

/**
 * Contract for user lists: add, show an error on a user's row, delete, find a user's position,
 * list users and clear.
 */
abstract class UserListAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    abstract void addUser(User user);

    abstract void highlightUser(String errorMessage, User user);

    abstract void deleteUser(User user);

    abstract int getPosition(User user);

    abstract List<User> getUsers();

    abstract void clearUsers();
}
