/*
 * Loads the account list and the current account from shared preferences once per application
 * instance, keeps them in memory, and rewrites both keys through save after every change. The
 * current account is stored only as its hashCode and is found again by findByHash on load, so it
 * is restored only while an account with that hash is in the list. Every member synchronizes on
 * the store, and the static saveIfStored lets a caller trigger a write for one account without
 * holding the store.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.infomir.stalkertv.app.App;
import com.infomir.stalkertv.users.User;

import java.util.ArrayList;
import java.util.List;

/**
 * The saved accounts and the current one, kept as Gson JSON in the private preferences "users":
 * the account list, and the current account's hash. Every change is written at once.
 */
public class UserStore {

    private static UserStore instance;

    private final Context context;
    private final SharedPreferences preferences;
    private final Gson gson = new Gson();
    private final List<User> users = new ArrayList<>();
    private User currentUser;

    private UserStore(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences("users", Context.MODE_PRIVATE);
        // The "[]" default turns a first run, with nothing saved yet, into an empty list.
        List<User> saved = gson.fromJson(preferences.getString("users", "[]"), new TypeToken<ArrayList<User>>() {}.getType());
        users.addAll(saved);
        // If no saved account has the stored hash, the current account stays null.
        if (preferences.contains("current")) currentUser = findByHash(preferences.getInt("current", 0));
    }

    /**
     * The store of the running application; read from the preferences on first use.
     */
    public static synchronized UserStore getInstance() {
        App app = App.getInstance();
        // Comparing with the running App makes a new application instance read the preferences
        // again.
        if (instance == null || instance.context != app)
            instance = new UserStore(app);
        return instance;
    }

    /**
     * Writes the store again when the user is one of its accounts (called on each change of an
     * account's fields).
     */
    public static synchronized void saveIfStored(User user) {
        // Does nothing before the store exists, and only identity counts here: an equal but
        // distinct User object causes no write.
        if (instance != null && instance.holds(user))
            instance.save();
    }

    private synchronized boolean holds(User user) {
        // Compares references, unlike contains and add, which go through equals.
        for (User stored : users) {
            if (stored == user) return true;
        }
        return false;
    }

    private synchronized void save() {
        SharedPreferences.Editor editor = preferences.edit().putString("users", gson.toJson(users));
        // Removing the key when there is no current account keeps the constructor from restoring a
        // stale one.
        if (currentUser == null) editor.remove("current");
        else editor.putInt("current", currentUser.hashCode());
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // callers do not wait on storage.
        editor.apply();
    }

    /**
     * A copy of the saved accounts, in the order they were added.
     */
    public synchronized List<User> getUsers() {
        return new ArrayList<>(users);
    }

    public synchronized User getCurrentUser() {
        return currentUser;
    }

    /**
     * Null clears the current account; an account not saved yet is saved first.
     */
    public synchronized void setCurrentUser(User user) {
        // An equal but distinct object is also passed to add, which swaps it in for the stored
        // one.
        if (user != null && !holds(user)) add(user);
        currentUser = user;
        save();
    }

    /**
     * Saves an account; one equal to it (same login and portal) is replaced in place.
     */
    public synchronized void add(User user) {
        int index = users.indexOf(user);
        if (index >= 0) {
            // The identity check keeps the current account pointing at the object now in the list
            // rather than at the replaced one.
            if (currentUser == users.get(index)) currentUser = user;
            users.set(index, user);
        } else {
            users.add(user);
        }
        save();
    }

    /**
     * Removes an account (the current one too, when it is this).
     */
    public synchronized void remove(User user) {
        users.remove(user);
        // Uses equals on the argument, so removing an equal copy also clears the current account.
        if (user.equals(currentUser)) currentUser = null;
        save();
    }

    public synchronized boolean contains(User user) {
        return users.contains(user);
    }

    /**
     * The account whose hashCode is hash, null when none.
     */
    public synchronized User findByHash(int hash) {
        for (User user : users) {
            if (user.hashCode() == hash) return user;
        }
        return null;
    }

    /**
     * Removes every account with its channel cache, and the current one.
     */
    public synchronized void clear() {
        for (User user : users) {
            // Channel caches are keyed by each account's hashCode, the same value the current key
            // uses.
            ChannelDatabase.getInstance(context).deleteChannelsForUser(user.hashCode());
        }
        users.clear();
        currentUser = null;
        save();
    }
}
