package unnamed;

import androidx.recyclerview.widget.RecyclerView;

import com.infomir.stalkertv.users.User;

import java.util.List;

/**
 * Contract for user lists: select, update a portal key, delete, find a user's position, list users
 * and refresh.
 */
abstract class UserListAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    abstract void selectUser(User user);

    abstract void updateUser(String newPortalKey, User user);

    abstract void deleteUser(User user);

    abstract int getPosition(User user);

    abstract List<User> getUsers();

    abstract void refresh();
}
