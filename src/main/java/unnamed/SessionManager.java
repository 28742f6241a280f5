/*
 * Exposes one process-wide instance whose account operations all forward to UserStore's singleton,
 * so both always see the same current user. exit ties the steps together: it resets the current
 * user, clears the current slot and, unless silent, restarts MainActivity from the application
 * context.
 */
package unnamed;

import android.content.Intent;

import com.infomir.stalkertv.MainActivity;
import com.infomir.stalkertv.app.App;
import com.infomir.stalkertv.users.User;

/**
 * The session of the app: the saved accounts (UserStore) and the one logged in.
 */
public class SessionManager {

    /**
     * Created when the class loads; the private constructor keeps it the only instance.
     */
    private static final SessionManager instance = new SessionManager();

    /**
     * What the screens take from the session: the current account's look.
     */
    public static class Config {

        public LogoData getLogo() {
            User user = UserStore.getInstance().getCurrentUser();
            // Without a current user, a new LogoData is built from the application context and
            // null on every call, so callers never get null.
            return user != null ? user.getLogoData() : new LogoData(App.getInstance(), null);
        }
    }

    private final Config config = new Config();

    private SessionManager() {
    }

    public static SessionManager getInstance() {
        return instance;
    }

    /**
     * Fetched on each call rather than stored, so this class holds no account state of its own.
     */
    public UserStore getUserStore() {
        return UserStore.getInstance();
    }

    public User getCurrentUser() {
        return getUserStore().getCurrentUser();
    }

    /**
     * Makes the user the current one (saving it when it is new); null clears it.
     */
    public void setCurrent(User user) {
        getUserStore().setCurrentUser(user);
    }

    public void add(User user) {
        getUserStore().add(user);
    }

    public boolean contains(User user) {
        return getUserStore().contains(user);
    }

    /**
     * The saved account with this hash, null when none.
     */
    public User getUserByHash(int hash) {
        return getUserStore().findByHash(hash);
    }

    /**
     * Marks the current session active or not (inactive when the portal enables no section).
     */
    public void setActive(boolean active) {
        User user = getCurrentUser();
        // Does nothing when no one is logged in.
        if (user != null) user.setActive(active);
    }

    public Config getConfig() {
        return config;
    }

    /**
     * Ends the current user's session and clears it; unless silent, MainActivity is started afresh
     * over the task, so it shows its start choice.
     */
    public void exit(boolean silent) {
        User user = getCurrentUser();
        // reset must run before the current slot is cleared, because afterwards getCurrentUser no
        // longer returns this user.
        if (user != null) user.reset();
        setCurrent(null);
        if (!silent) {
            App app = App.getInstance();
            Intent intent = new Intent(app, MainActivity.class);
            // NEW_TASK is required to start an activity from the application context, which is not
            // an activity. CLEAR_TOP removes any activities above an existing MainActivity in its
            // task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            app.startActivity(intent);
        }
    }
}
