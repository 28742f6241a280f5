/*
 * Starts MainActivity against the running PortalServer, lets background work settle, then prints
 * the server address and every non-empty text visible in the activity's window. print walks the
 * view tree depth-first, and a view that is not VISIBLE is skipped together with all of its
 * children.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.infomir.stalkertv.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The README's start command (outside the normal test run): starts the portal stand-in on a free
 * local port, starts MainActivity and prints the texts its screen shows.
 */
public class StartApp extends PortalTest {

  @Test
  public void start() {
    // portal is already running here, because startPortal in PortalTest runs before every test.
    System.out.println("Portal stand-in: " + portal.getAddress());
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    settle();
    System.out.println("MainActivity shows:");
    print(activity.getWindow().getDecorView());
  }

  private static void print(View view) {
    if (view.getVisibility() != View.VISIBLE) {
      return;
    }
    if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
      System.out.println("  " + ((TextView) view).getText());
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        print(((ViewGroup) view).getChildAt(i));
      }
    }
  }
}
