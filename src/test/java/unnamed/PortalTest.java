/*
 * Gives every Robolectric test a running PortalServer and helpers to build and log in accounts
 * against it. startPortal runs before each test: the first test of a class starts the server, and
 * every test then writes its address into the default preferences under auth_server_url.
 * stopPortal stops the server after the class and nulls the field, so the next class starts its
 * own. account builds a User aimed at the server, loggedIn authorizes one and makes it current,
 * and settle pumps the main looper while background replies arrive.
 */
package unnamed;

import android.preference.PreferenceManager;

import com.infomir.stalkertv.users.User;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;

import portal.PortalServer;

/**
 * Runs each test against the portal stand-in, started on a free local port; the licence and
 * feedback setting points at it too.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PortalTest {
  protected static PortalServer portal;

  @Before
  public void startPortal() throws IOException {
    if (portal == null) {
      portal = new PortalServer();
      portal.start(0);
    }
    PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
        .edit().putString("auth_server_url", portal.getAddress()).commit();
  }

  @AfterClass
  public static void stopPortal() {
    if (portal != null) {
      portal.stop();
      portal = null;
    }
  }

  /** An account of the stand-in portal, not saved. */
  protected static User account(String login, String password) {
    User user = new User(RuntimeEnvironment.getApplication());
    user.setLogin(login);
    user.setPassword(password);
    user.setServer(portal.getAddress());
    return user;
  }

  /** Begins behind the licence gate: the session holds the user as a successful login leaves it. */
  protected static User loggedIn() {
    return loggedIn("demo");
  }

  /** The same for the stand-in's account whose password is its login. */
  protected static User loggedIn(String login) {
    User user = account(login, login);
    // Blocks until authorize emits, so the login has finished before the session takes the user.
    user.authorize(false).toBlocking().first();
    SessionManager.getInstance().add(user);
    SessionManager.getInstance().setCurrent(user);
    return user;
  }

  /** Runs the main looper until background work has answered (bounded). */
  protected static void settle() {
    // 50 rounds of a 20 ms sleep give background work about one second; the final idle runs
    // whatever the last reply posted.
    for (int i = 0; i < 50; i++) {
      ShadowLooper.idleMainLooper();
      try {
        Thread.sleep(20);
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
      }
    }
    ShadowLooper.idleMainLooper();
  }
}
