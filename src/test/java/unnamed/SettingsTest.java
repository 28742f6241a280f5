/*
 * Exercises the settings screen reached from the launcher against the local PortalServer:
 * switching between the user and player panes, the parent password and feedback dialogs, reset and
 * exit, and player settings written to AppPreferences as they change. settings() opens the screen
 * through LauncherTest helpers and keeps the MainActivity in activity. pane() settles and reads
 * the fragment in the right-hand container, open() clicks a button in the user pane and returns
 * the dialog it shows, and confirm() fills and submits it. Reset and exit start a new
 * MainActivity, which restarted() builds from the recorded intent.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.animation.ArgbEvaluator;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.infomir.ministraphones.R;
import com.infomir.stalkertv.MainActivity;
import com.infomir.stalkertv.extensions.views.Slider;
import com.infomir.stalkertv.users.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;
import java.util.Locale;

public class SettingsTest extends PortalTest {

  private MainActivity activity;

  /** The settings screen, opened with the launcher's settings tile. */
  private Fragment settings() {
    activity = LauncherTest.launcher();
    // The settings tile is the first entry on the launcher's second page.
    LauncherTest.pages(activity).get(1).get(0).performClick();
    return LauncherTest.shown(activity);
  }

  private Fragment pane(Fragment settings) {
    // The pane is swapped after the click has been processed, so the looper must settle before the
    // container is looked up.
    settle();
    return settings.getChildFragmentManager().findFragmentById(R.id.rightSettingsFragment);
  }

  private static Fragment restarted() {
    // Takes the intent the app started, builds a MainActivity from it as the system would, and
    // returns the fragment that activity shows.
    Intent started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    return LauncherTest.shown(Robolectric.buildActivity(MainActivity.class, started).setup().get());
  }

  private Dialog open(int button) {
    pane(settings()).getView().findViewById(button).performClick();
    // getLatestDialog returns the most recently shown dialog, so it must be read right after the
    // click that opens it.
    return ShadowDialog.getLatestDialog();
  }

  /** Fills the dialog's two fields, presses OK and gives the toast shown. */
  private String confirm(Dialog dialog, int first, String a, int second, String b) {
    ((EditText) dialog.findViewById(first)).setText(a);
    ((EditText) dialog.findViewById(second)).setText(b);
    dialog.findViewById(R.id.positiveButton).performClick();
    settle();
    // The same dialog can be confirmed several times in a row; each call returns the newest toast,
    // so every rejection can be checked in turn.
    return ShadowToast.getTextOfLatestToast();
  }

  @Test
  public void userPaneFirstThenRadioGroupSwitchesPanes() {
    loggedIn();
    Fragment settings = settings();
    assertTrue(pane(settings) instanceof UserSettingsFragment);
    settings.getView().findViewById(R.id.playerRadioButton).performClick();
    assertTrue(pane(settings) instanceof PlayerSettingsFragment);
    settings.getView().findViewById(R.id.userRadioButton).performClick();
    assertTrue(pane(settings) instanceof UserSettingsFragment);
  }

  @Test
  public void parentPasswordIsCheckedAndChanged() {
    User user = loggedIn();
    Dialog dialog = open(R.id.parentPasswordButton);
    int old = R.id.oldParentPasswordField, fresh = R.id.newParentPasswordField;
    // A blank new password is rejected even when the old password is right; a wrong old password
    // with a valid new one gets its own message.
    assertEquals("The new password is empty", confirm(dialog, old, "0000", fresh, " "));
    assertEquals("The old password is wrong", confirm(dialog, old, "9999", fresh, "4321"));
    // A rejected entry keeps the dialog open for another try.
    assertTrue(dialog.isShowing());
    assertEquals("Parent password changed", confirm(dialog, old, "0000", fresh, "4321"));
    assertFalse(dialog.isShowing());
    // Reading the password back from the user shows the change was stored, not only announced.
    assertEquals("4321", user.getParentPassword().toBlocking().first());
  }

  @Test
  public void feedbackIsCheckedAndSent() throws Exception {
    loggedIn();
    Dialog dialog = open(R.id.feedbackButton);
    int email = R.id.emailField, text = R.id.feedbackField;
    String invalid = "Enter a valid email address";
    // An empty address and an incomplete one get the same message; a valid address with a blank
    // message is rejected separately.
    assertEquals(invalid, confirm(dialog, email, "", text, "Hello"));
    assertEquals(invalid, confirm(dialog, email, "me@", text, "Hello"));
    assertEquals("Enter your message", confirm(dialog, email, "me@example.com", text, " "));
    confirm(dialog, email, "me@example.com", text, "Hello");
    assertFalse(dialog.isShowing());
    // The server writes what it received to a file; the body must hold the email and text as
    // adjacent JSON fields in that order.
    String sent = Files.readString(portal.getFeedbackFile().toPath());
    assertTrue(sent, sent.contains("\"email\":\"me@example.com\",\"text\":\"Hello\""));
  }

  @Test
  public void resetRemovesEveryAccountAndExits() {
    loggedIn();
    // A second account in the session checks that reset removes every stored user, not only the
    // current one.
    SessionManager.getInstance().add(account("test", "test"));
    open(R.id.resetButton).findViewById(R.id.positiveButton).performClick();
    assertTrue(SessionManager.getInstance().getUserStore().getUsers().isEmpty());
    // With no accounts left the restart shows the guide, whereas exit keeps the accounts and shows
    // the account list.
    assertTrue(restarted() instanceof GuideFragment);
  }

  @Test
  public void exitClearsCurrentUserAndShowsStartChoice() {
    loggedIn();
    open(R.id.exitButton).findViewById(R.id.positiveButton).performClick();
    assertNull(SessionManager.getInstance().getCurrentUser());
    assertTrue(restarted() instanceof AccountsFragment);
  }

  @Test
  public void playerSettingsAreStoredAtOnce() {
    loggedIn();
    Fragment settings = settings();
    settings.getView().findViewById(R.id.playerRadioButton).performClick();
    View pane = pane(settings).getView();

    Slider slider = pane.findViewById(R.id.bufferSlider);
    TextView bufferText = pane.findViewById(R.id.bufferText);
    // The buffer label starts at 1.0 s; slider value 3 reads 600 ms and value 6 reads 1.25 s.
    assertEquals("1.0 s", bufferText.getText().toString());
    slider.setValue(3);
    assertEquals("600 ms", bufferText.getText().toString());
    slider.setValue(6);
    assertEquals("1.25 s", bufferText.getText().toString());
    // The buffer is stored in milliseconds: 1.25 s is saved as 1250.
    assertEquals(1250, AppPreferences.getBufferSize(activity));
    // At value 6 the slider colour lies a quarter of the way from green to red (6/24).
    assertEquals(new ArgbEvaluator().evaluate(6f / 24, Color.GREEN, Color.RED),
        ReflectionHelpers.getField(slider, "mainColor"));

    ((Spinner) pane.findViewById(R.id.playerSpinner)).setSelection(1);
    settle();
    assertEquals(1, AppPreferences.getPlayerIndex(activity));

    EditText proxy = pane.findViewById(R.id.udpProxyServerField);
    // Checking the box stores the flag at once and enables the address field.
    pane.findViewById(R.id.udpProxyCheckBox).performClick();
    assertTrue(AppPreferences.isUdpProxyEnabled(activity));
    assertTrue(proxy.isEnabled());
    proxy.setText("no proxy");
    // Text that is not a valid address tints the field's background; a valid host and port clears
    // the tint and is stored.
    assertNotNull(proxy.getBackgroundTintList());
    String address = portal.getAddress().substring("http://".length());
    proxy.setText(address);
    assertNull(proxy.getBackgroundTintList());
    assertEquals(address, AppPreferences.getUdpProxyServer(activity));
    // Unchecking the box clears the flag and disables the field again.
    pane.findViewById(R.id.udpProxyCheckBox).performClick();
    assertFalse(AppPreferences.isUdpProxyEnabled(activity));
    assertFalse(proxy.isEnabled());

    Spinner audio = pane.findViewById(R.id.audioLangSpinner);
    Spinner subtitles = pane.findViewById(R.id.subtitlesLangSpinner);
    audio.setSelection(5);
    subtitles.setSelection(7);
    settle();
    // Languages are stored as the three-letter ISO 639-2 code of the chosen Locale.
    assertEquals(((Locale) audio.getItemAtPosition(5)).getISO3Language(),
        AppPreferences.getAudioLanguage(activity));
    assertEquals(((Locale) subtitles.getItemAtPosition(7)).getISO3Language(),
        AppPreferences.getSubtitleLanguage(activity));
    subtitles.setSelection(0);
    settle();
    // Position 0 of the subtitle spinner clears the stored language to null.
    assertNull(AppPreferences.getSubtitleLanguage(activity));

    pane.findViewById(R.id.hardwareDecodingButton).performClick();
    // Both the row button and the switch toggle hardware decoding: the first click turns it off,
    // the second turns it back on.
    assertFalse(AppPreferences.isHardwareDecodingEnabled(activity));
    pane.findViewById(R.id.hardwareDecodingSwitch).performClick();
    assertTrue(AppPreferences.isHardwareDecodingEnabled(activity));
  }
}
