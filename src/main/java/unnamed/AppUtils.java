/*
 * Static helpers shared across the app's screens, with no instance state except one progress
 * dialog that every showProgress overload replaces and hideProgress clears. The helpers cover UI
 * chrome (system bars, fragments, dialogs, tints, backgrounds), media track handling that sorts
 * video tracks into a clickable quality list and turns subtitle tracks into downloaded file paths,
 * parental password checks, version comparison, sort options with matching comparators, and
 * broadcast registration. The parental password dialog, the quality list and the notification path
 * hand their results back through the two nested callback interfaces, a subscription container, or
 * a delayed broadcast. The timeshift helpers all build the same cache subdirectory path, so
 * clearing and creating it stay in step.
 */
package unnamed;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Pair;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatDrawableManager;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import com.google.android.material.internal.CheckableImageButton;
import com.google.android.material.textfield.TextInputLayout;
import com.infomir.ministraphones.R;
import com.infomir.stalkertv.MainActivity;
import com.infomir.stalkertv.extensions.videoplayer.VideoPlayerView;
import com.infomir.stalkertv.extensions.views.CascadeView;
import com.infomir.stalkertv.users.User;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class AppUtils
{
  /**
   * The one dialog shown by showProgress; a new call dismisses the previous dialog first, so at
   * most one is visible at a time.
   */
  private static ProgressDialog progressDialog;
  private static final String[] SUPPORTED_MODELS = { "MAG260", "MAG260-A20" };
  private static Handler mainHandler = new Handler(Looper.getMainLooper());

  /**
   * Overloads fill in the default please-wait message and a null cancel listener, and all end in
   * the String and listener version below.
   */
  public static void showProgress(Context context)
  {
    showProgress(context, R.string.please_wait);
  }

  public static void showProgress(Context context, DialogInterface.OnCancelListener onCancelListener)
  {
    showProgress(context, R.string.please_wait, onCancelListener);
  }

  public static void showProgress(Context context, int messageId)
  {
    showProgress(context, context.getString(messageId));
  }

  public static void showProgress(Context context, String message)
  {
    showProgress(context, message, null);
  }

  public static void showProgress(Context context, int messageId, DialogInterface.OnCancelListener onCancelListener)
  {
    showProgress(context, context.getString(messageId), onCancelListener);
  }

  public static void showProgress(Context context, String message, DialogInterface.OnCancelListener onCancelListener)
  {
    // On the first call the field is still null, and the resulting exception is swallowed along
    // with any dismiss failure.
    try
    {
      progressDialog.dismiss();
    }
    catch (Throwable ignored)
    {
    }
    progressDialog = new ProgressDialog(context, R.style.ProgressDialogStyle);
    progressDialog.setMessage(message);
    if (onCancelListener != null)
      progressDialog.setOnCancelListener(onCancelListener);
    // A failure to show, for example with a context that can no longer host a window, is ignored,
    // and the field still holds the unshown dialog.
    try
    {
      progressDialog.show();
    }
    catch (Throwable ignored)
    {
    }
  }

  public static void hideProgress()
  {
    try
    {
      progressDialog.dismiss();
    }
    catch (Exception ignored)
    {
    }
    // Clearing the field lets the next showProgress skip dismissing a dialog that is already gone.
    progressDialog = null;
  }

  /**
   * Builds the immersive flag set that the running platform supports and applies it only if some
   * of those flags are missing.
   */
  public static void hideSystemUi(AppCompatActivity activity)
  {
    View decorView = activity.getWindow().getDecorView();
    int currentFlags = decorView.getSystemUiVisibility();
    boolean hasMenuKey = ViewConfiguration.get(activity).hasPermanentMenuKey();
    int flags = 0;
    // Devices with a hardware menu key keep their navigation bar; only devices without one get the
    // hide-navigation flags.
    if (!hasMenuKey)
      flags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
    {
      flags |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN;
      if (!hasMenuKey)
        flags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
      flags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    // If every wanted flag is already set, nothing is rewritten, so repeated calls do not
    // re-trigger a system UI layout pass.
    if ((currentFlags & flags) == flags)
      return;
    decorView.setSystemUiVisibility(flags);
  }

  /**
   * Depth-first delete: children go first because File.delete does not remove a directory that
   * still has entries; each delete result is ignored.
   */
  public static void deleteRecursively(String path)
  {
    File file = new File(path);
    if (file.exists())
    {
      if (file.isDirectory())
      {
        String[] names = file.list();
        int count = names.length;
        for (int i = 0; i < count; i++)
          deleteRecursively(file.getAbsolutePath() + "/" + names[i]);
      }
      file.delete();
    }
  }

  /**
   * Both version values are fixed in code rather than read from the package.
   */
  public static int getMajorVersion()
  {
	  return 5;
  }

  public static String getVersionName()
  {
	  return "5.2.0";
  }

  /**
   * Returns the input unchanged only when it is non-empty and matches the platform's web URL
   * pattern; otherwise it returns null.
   */
  public static String validUrlOrNull(String url)
  {
    if (TextUtils.isEmpty(url))
      url = null;
    else if (!Patterns.WEB_URL.matcher(url).matches())
      url = null;
    return url;
  }

  /**
   * Only checks that some active network exists, not whether it currently has a working
   * connection.
   */
  public static boolean isNetworkAvailable(Context context)
  {
    return ((ConnectivityManager)context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo() != null;
  }

  /**
   * Uppercases just the first character with the default locale, so "english" becomes "English";
   * null and "" come back as they are.
   */
  public static String capitalize(String text)
  {
    if ((text == null) || (text.length() <= 0))
      return text;
    return text.substring(0, 1).toUpperCase() + text.substring(1, text.length());
  }

  /**
   * Two nulls count as equal and one null as unequal. Otherwise the sizes must match and every
   * element of first must be in second, so [a, a, b] against [a, b, b] also returns true because
   * counts are not compared.
   */
  public static boolean containsSameElements(Collection<?> first, Collection<?> second)
  {
    if ((first == null) || (second == null))
      return (first == null) && (second == null);
    boolean sameSize = false;
    if (first.size() == second.size())
      sameSize = true;
    if (sameSize)
    {
      Iterator<?> iterator = first.iterator();
      while (iterator.hasNext())
        if (!second.contains(iterator.next()))
          return false;
    }
    return sameSize;
  }

  public static boolean equalsNullSafe(Object first, Object second)
  {
    // Two nulls compare equal; otherwise the first object's equals decides.
    return ((first == null) && (second == null)) || ((first != null) && (second != null) && (first.equals(second)));
  }

  public static boolean isNullOrEmpty(Collection<?> collection)
  {
    return (collection == null) || (collection.isEmpty());
  }

  public static boolean isNullOrEmpty(Map<?, ?> map)
  {
    return (map == null) || (map.isEmpty());
  }

  public static void showFragment(FragmentManager fragmentManager, int containerId, Fragment fragment)
  {
    showFragment(fragmentManager, containerId, fragment, false);
  }

  /**
   * Replaces whatever is in the container. commitAllowingStateLoss lets the change go through even
   * after the activity's state has been saved, and any exception is dropped, so the caller cannot
   * tell whether it succeeded.
   */
  public static void showFragment(FragmentManager fragmentManager, int containerId, Fragment fragment, boolean addToBackStack)
  {
    try
    {
      FragmentTransaction transaction = fragmentManager.beginTransaction();
      transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
      transaction.replace(containerId, fragment);
      if (addToBackStack)
        transaction.addToBackStack("");
      transaction.commitAllowingStateLoss();
      return;
    }
    catch (Exception ignored)
    {
    }
  }

  /**
   * Does nothing unless the container holds an added fragment; after committing the removal it
   * also pops the top back-stack entry.
   */
  public static void removeFragment(FragmentManager fragmentManager, int containerId)
  {
    FragmentTransaction transaction = fragmentManager.beginTransaction();
    Fragment fragment = fragmentManager.findFragmentById(containerId);
    if ((fragment != null) && (fragment.isAdded()))
    {
      transaction.remove(fragment);
      transaction.commit();
      fragmentManager.popBackStack();
    }
  }

  /**
   * Multiplies by the display density, so 16 dp on a density-2.0 screen gives 32 px.
   */
  public static float dpToPx(Context context, float dp)
  {
    return dp * context.getResources().getDisplayMetrics().density;
  }

  /**
   * The key comes from the device's ANDROID_ID bytes, so text encrypted here decrypts only on the
   * same device. Null or empty text is returned unchanged, any failure returns null, and the
   * output is Base64 without line breaks so decrypt can read it back.
   */
  public static String encrypt(Context context, String text)
  {
    if (TextUtils.isEmpty(text))
      return text;
    String encrypted = null;
    String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    try
    {
      DESKeySpec keySpec = new DESKeySpec(androidId.getBytes("UTF8"));
      SecretKey key = SecretKeyFactory.getInstance("DES").generateSecret(keySpec);
      byte[] input = text.getBytes("UTF8");
      Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
      cipher.init(Cipher.ENCRYPT_MODE, key);
      encrypted = Base64.encodeToString(cipher.doFinal(input), Base64.NO_WRAP);
      return encrypted;
    }
    catch (Throwable ignored)
    {
    }
    return encrypted;
  }

  /**
   * Mirrors encrypt: Base64-decodes, then decrypts with the same ANDROID_ID-derived key. Empty
   * input is returned as is and any failure, such as a wrong key or bad padding, yields null.
   */
  public static String decrypt(Context context, String text)
  {
    if (TextUtils.isEmpty(text))
      return text;
    String decrypted = null;
    String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    try
    {
      DESKeySpec keySpec = new DESKeySpec(androidId.getBytes("UTF8"));
      SecretKey key = SecretKeyFactory.getInstance("DES").generateSecret(keySpec);
      byte[] input = Base64.decode(text, Base64.NO_WRAP);
      Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
      cipher.init(Cipher.DECRYPT_MODE, key);
      decrypted = new String(cipher.doFinal(input));
      return decrypted;
    }
    catch (Throwable ignored)
    {
    }
    return decrypted;
  }

  public static Drawable getDrawable(Context context, int drawableId)
  {
    // Ids of zero or below mean "no drawable", so callers can pass 0 and get null without a
    // resource lookup.
    if (drawableId <= 0)
      return null;
    return AppCompatDrawableManager.get().getDrawable(context, drawableId);
  }

  public static Spanned fromHtml(String html)
  {
    // From Android N on, the flagged overload is required; FROM_HTML_MODE_LEGACY keeps the same
    // output as the older call.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
      return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
    return Html.fromHtml(html);
  }

  /**
   * Builds one row per video track in the order sortVideoTracks returns. Each row shows the
   * track's language names, plus a quality label when the track has a quality, and a tap passes
   * that track to the listener.
   */
  public static View buildQualityList(Context context, int unused, List<MediaTrack> tracks, FileSelectListener listener)
  {
    LinearLayout list = new LinearLayout(context);
    list.setOrientation(LinearLayout.VERTICAL);
    int index = 0;
    List<MediaTrack> videoTracks = sortVideoTracks(tracks);
    Iterator<MediaTrack> iterator = videoTracks.iterator();
    while (iterator.hasNext())
    {
      // The index is copied into a local per row so the click lambda sees that row's position in
      // videoTracks, which is the sorted list the click handler indexes into.
      int position = index;
      MediaTrack track = iterator.next();
      View row = LayoutInflater.from(context).inflate(R.layout.quality_layout, list, false);
      TextView languageView = row.findViewById(R.id.languageTextView);
      TextView qualityView = row.findViewById(R.id.qualityTextView);
      languageView.setCompoundDrawablesWithIntrinsicBounds(getDrawable(context, R.drawable.ic_film_compound), null, getDrawable(context, R.drawable.ic_circle_compound), null);
      VideoQuality quality = track.getQuality();
      StringBuilder languageNames = new StringBuilder();
      ArrayList<String> languages = track.getLanguages();
      // Language codes become display names in the current locale, joined with ", "; a track with
      // codes [en, fr] shows "English, French" under an English locale.
      if ((languages != null) && (!languages.isEmpty()))
        for (int k = 0; k < languages.size(); k++)
        {
          languageNames.append(capitalize(new Locale(languages.get(k)).getDisplayName(Locale.getDefault())));
          if (k < languages.size() - 1)
            languageNames.append(", ");
        }
      languageView.setText(languageNames.toString());
      if (quality != null)
        qualityView.setText(qualityLabel(context, quality, languageNames.toString()));
      list.addView(row);
      row.setOnClickListener(view -> onQualityClicked(listener, videoTracks, position, view));
      index++;
    }
    return list;
  }

  private static void onQualityClicked(FileSelectListener listener, List<MediaTrack> tracks, int position, View view)
  {
    listener.onFileSelected(tracks.get(position));
  }

  /**
   * Emits one pair per track of type "sub": the path the subtitle loader produces for the track's
   * URL, paired with that track's languages. Other tracks are filtered out before any loading
   * starts.
   */
  public static Observable<Pair<String, List<String>>> loadSubtitles(Context context, List<MediaTrack> tracks)
  {
    return Observable.from(tracks).filter(track -> isSubtitleTrack(track)).flatMap(track -> loadSubtitleFile(context, track));
  }

  private static boolean isSubtitleTrack(MediaTrack track)
  {
    return "sub".equals(track.getType());
  }

  private static Observable<Pair<String, List<String>>> loadSubtitleFile(Context context, MediaTrack track)
  {
    return SubtitleLoader.load(context, track.getUrl()).map(path -> toPair(track, path)).toObservable();
  }

  private static Pair<String, List<String>> toPair(MediaTrack track, String path)
  {
    return new Pair<>(path, track.getLanguages());
  }

  /**
   * Needs more than one track overall, then counts "video" tracks and stops as soon as a second
   * one is found.
   */
  public static boolean hasMultipleVideoTracks(MediaDetails movie)
  {
    List<MediaTrack> tracks = movie.getTracks();
    if ((tracks != null) && (tracks.size() > 1))
    {
      int videoCount = 0;
      Iterator<MediaTrack> iterator = tracks.iterator();
      while (iterator.hasNext())
      {
        if ("video".equals(iterator.next().getType()))
        {
          videoCount++;
          if (videoCount > 1)
            return true;
        }
      }
    }
    return false;
  }

  /**
   * Null returns null and a path with no extension returns "". For "a.tar.gz" the last dot gives
   * "gz".
   */
  public static String getFileExtension(String path)
  {
    if (path == null)
      return null;
    int dotIndex = extensionDotIndex(path);
    if (dotIndex == -1)
      return "";
    return path.substring(dotIndex + 1);
  }

  private static int extensionDotIndex(String path)
  {
    if (path == null)
      return -1;
    // A dot that comes before the last slash or backslash belongs to a directory name: for
    // "dir.v2/file" the dot is at 3 and the separator at 6, so there is no extension.
    int dotIndex = path.lastIndexOf('.');
    if (lastSeparatorIndex(path) > dotIndex)
      dotIndex = -1;
    return dotIndex;
  }

  private static int lastSeparatorIndex(String path)
  {
    if (path == null)
      return -1;
    return Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
  }

  // Keeps only video tracks: those with a quality sorted by it, those without appended at the end
  private static List<MediaTrack> sortVideoTracks(List<MediaTrack> tracks)
  {
    // A copy is sorted, so the caller's list keeps all its tracks.
    tracks = new ArrayList<>(tracks);
    ArrayList<MediaTrack> sorted = new ArrayList<>();
    List<MediaTrack> withoutQuality = new ArrayList<>();
    Iterator<MediaTrack> iterator = tracks.iterator();
    while (iterator.hasNext())
    {
      MediaTrack track = iterator.next();
      // Non-video tracks are dropped, tracks without a quality move to withoutQuality, and only
      // quality-bearing video tracks stay in the copy to be sorted.
      if (!"video".equals(track.getType()))
      {
        iterator.remove();
      }
      else
      {
        if (track.getQuality() != null)
          continue;
        withoutQuality.add(track);
        iterator.remove();
      }
    }
    sorted.addAll(tracks);
    // Sorts by ascending quality level, so a 240 track (level 1) comes before a 1080 track (level
    // 6); the comparator relies on every track here having a quality.
    Collections.sort(sorted, (first, second) -> compareByQuality(first, second));
    sorted.addAll(withoutQuality);
    return sorted;
  }

  private static int compareByQuality(MediaTrack first, MediaTrack second)
  {
    return Integer.compare(first.getQuality().getLevel(), second.getQuality().getLevel());
  }

  private static String qualityLabel(Context context, VideoQuality quality, String label)
  {
    // Levels 1 to 7 map to a quality word plus a resolution, for example level 5 gives the
    // excellent-quality text plus " (720)"; any other level returns the label passed in.
    switch (quality.getLevel())
    {
    case 1:
      label = context.getString(R.string.normal_quality) + " (240)";
      break;
    case 2:
      label = context.getString(R.string.normal_quality) + " (360)";
      break;
    case 3:
      label = context.getString(R.string.good_quality) + " (480)";
      break;
    case 4:
      label = context.getString(R.string.good_quality) + " (576)";
      break;
    case 5:
      label = context.getString(R.string.excellent_quality) + " (720)";
      break;
    case 6:
      label = context.getString(R.string.excellent_quality) + " (1080)";
      break;
    case 7:
      label = context.getString(R.string.best_quality) + " (4K)";
      break;
    default:
      break;
    }
    return label;
  }

  /**
   * Builds a non-cancelable error dialog in the logo colors whose OK button just dismisses it. It
   * is skipped when the activity is finishing, since showing a dialog then would fail.
   */
  public static void showErrorDialog(Activity activity, LogoData logoData, String title, String message)
  {
    AlertDialogBuilder dialog = new AlertDialogBuilder(activity);
    dialog.applyColors(activity, logoData.getBackgroundColor().intValue(), logoData.getAccentColor().intValue());
    dialog.setCancelable(false);
    dialog.setTitle(title);
    dialog.setMessage(message);
    dialog.setPositiveButton(R.string.ok, AlertDialogBuilder::dismiss);
    if (!activity.isFinishing())
      dialog.show();
  }

  /**
   * Posts a "new message" notification only while a user is signed in. Tapping it opens
   * MainActivity with the message and a rebuilt parent stack.
   */
  public static void showMessageNotification(Context context, String message)
  {
    if (SessionManager.getInstance().getCurrentUser() == null)
      return;
    Intent openIntent = new Intent(context, MainActivity.class);
    openIntent.putExtra("message", message);
    TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
    stackBuilder.addNextIntentWithParentStack(openIntent);
    // Android 12 and later require the mutability flag.
    PendingIntent contentIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "ministra_notify_message_channel").setContentIntent(contentIntent).setContentTitle(context.getString(R.string.you_have_new_message)).setAutoCancel(true).setColor(ContextCompat.getColor(context, R.color.notificationColor)).setSmallIcon(R.drawable.ic_stat_launcher);
    NotificationChannel channel = null;
    // Notification channels exist only from Android O on; on older versions the helper receives
    // null.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
      channel = new NotificationChannel("ministra_notify_message_channel", context.getString(R.string.tv_notifications), NotificationManager.IMPORTANCE_DEFAULT);
    int notificationId = NotificationHelper.postNotification(context, builder.build(), channel);
    Intent broadcast = new Intent(MainActivity.ACTION_MESSAGE);
    broadcast.putExtra("id", notificationId);
    broadcast.putExtra("message", message);
    // Three seconds after posting, the notification id and message are broadcast with
    // MainActivity's message action, so a receiver can act on the message and knows which
    // notification it belongs to.
    new Handler(Looper.getMainLooper()).postDelayed(() -> sendMessageBroadcast(context, broadcast), 3000L);
  }

  private static void sendMessageBroadcast(Context context, Intent intent)
  {
    context.sendBroadcast(intent);
  }

  /**
   * Splits on the literal separator, so "." is not treated as a regex wildcard, and right-aligns
   * each segment in a field of the given width; longer segments are not cut.
   */
  private static String padSegments(String text, String separator, int width)
  {
    String[] segments = Pattern.compile(separator, Pattern.LITERAL).split(text);
    StringBuilder padded = new StringBuilder();
    int count = segments.length;
    for (int i = 0; i < count; i++)
      padded.append(String.format("%" + width + "s", segments[i]));
    return padded.toString();
  }

  /**
   * Compares left-padded strings. "5.10" becomes "   5  10" and "5.9" becomes "   5   9"; at the
   * first differing position '1' sorts after a space, so 5.10 is greater. A version with fewer
   * segments is a prefix and sorts lower, so "5.1" is less than "5.1.0".
   */
  public static int compareVersions(String first, String second)
  {
    String paddedFirst = padVersion(first);
    String paddedSecond = padVersion(second);
    return paddedFirst.compareTo(paddedSecond);
  }

  private static String padVersion(String version)
  {
    return padSegments(version, ".", 4);
  }

  public static void hideKeyboard(View view)
  {
    ((InputMethodManager)view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
  }

  /**
   * Shows the parental password prompt and returns the builder so the caller can close it. The OK
   * button fetches the stored password asynchronously, and every close of the dialog reports
   * onPasswordDismissed.
   */
  public static AlertDialogBuilder showParentPasswordDialog(Context context, User user, CompositeSubscription subscriptions, PasswordCallback callback)
  {
    AlertDialogBuilder passwordDialog = new AlertDialogBuilder(context);
    passwordDialog.setTitle(R.string.fragment_tv_channels_dialog_parent_password_title);
    passwordDialog.setContentLayout(R.layout.dialog_parent_password_enter);
    EditText passwordField = (EditText)passwordDialog.findViewById(R.id.passwordField);
    passwordDialog.setFocusedViewId(passwordField.getId());
    passwordDialog.setPositiveButton(R.string.ok, dialog -> onPasswordConfirmed(user, context, passwordField, callback, subscriptions, dialog));
    passwordDialog.setNegativeButton(R.string.cancel, AlertDialogBuilder::cancel);
    passwordDialog.setOnDismissListener(dialogInterface -> onPasswordDialogDismiss(callback, dialogInterface));
    passwordDialog.show();
    return passwordDialog;
  }

  private static void onPasswordConfirmed(User user, Context context, EditText passwordField, PasswordCallback callback, CompositeSubscription subscriptions, AlertDialogBuilder dialog)
  {
    // The subscription goes into the caller's container, so unsubscribing it, for example when the
    // screen goes away, drops a pending check.
    subscriptions.add(user.getParentPassword().observeOn(AndroidSchedulers.mainThread()).subscribe(parentPassword -> checkPasswordInput(context, passwordField, callback, dialog, parentPassword), error -> {
      showPasswordError(context, error);
    }));
  }

  private static void checkPasswordInput(Context context, EditText passwordField, PasswordCallback callback, AlertDialogBuilder dialog, String parentPassword)
  {
    // An empty stored password cannot be matched, so the user gets the "unknown" message and the
    // dialog stays open.
    if (TextUtils.isEmpty(parentPassword))
    {
      ToastHelper.show(context, R.string.fragment_tv_channels_dialog_parent_password_unknown);
      return;
    }
    // The dialog is dismissed only after a match; a wrong entry shows a toast and leaves the
    // dialog open for another try.
    if (equalsNullSafe(parentPassword, passwordField.getText().toString()))
    {
      callback.onPasswordAccepted();
      dialog.dismiss();
    }
    else
    {
      ToastHelper.show(context, R.string.fragment_tv_channels_dialog_parent_password_incorrect);
    }
  }

  private static void showPasswordError(Context context, Throwable error)
  {
    ToastHelper.show(context, R.string.fragment_tv_channels_dialog_parent_password_unknown);
  }

  private static void onPasswordDialogDismiss(PasswordCallback callback, DialogInterface dialog)
  {
    callback.onPasswordDismissed();
  }

  public static ScreenStyle createScreenStyle(Context context, int styleCode)
  {
    return createScreenStyleFor(context, styleCode);
  }

  /**
   * Style code 0 gives the basic style and 2 falls through to the tablet style; every other code,
   * including 1, gives the phone style.
   */
  private static ScreenStyle createScreenStyleFor(Context context, int styleCode)
  {
    switch (styleCode)
    {
    default:
      return new ScreenStylePhone(context);
    case 0:
      return new ScreenStyleBasic();
    case 2:
    }
    return new ScreenStyleTablet(context);
  }

  /**
   * Removes every whitespace character anywhere in the string, not just at the ends; null input
   * throws.
   */
  public static String removeWhitespace(String text)
  {
    return text.replaceAll("\\s", "");
  }

  /**
   * Changes only the bottom margin of the text field's end icon, keeping the other margins, and
   * does nothing if the icon is missing or not inside a FrameLayout.
   */
  public static void adjustPasswordToggle(TextInputLayout inputLayout)
  {
    CheckableImageButton toggleButton = inputLayout.findViewById(R.id.text_input_end_icon);
    if ((toggleButton == null) || (!(toggleButton.getLayoutParams() instanceof FrameLayout.LayoutParams)))
      return;
    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)toggleButton.getLayoutParams();
    layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.rightMargin, inputLayout.getContext().getResources().getDimensionPixelOffset(R.dimen.auth_toggle_button_bottom_button));
  }

  /**
   * The numeric ids are the sort codes the options carry; the list order is number up, number
   * down, name up, name down.
   */
  public static ArrayList<SortOption> getChannelSortOptions(Context context)
  {
    ArrayList<SortOption> options = new ArrayList<>();
    options.add(new SortOption(2, context.getString(R.string.fragment_tv_filter_sort_number)));
    options.add(new SortOption(3, context.getString(R.string.fragment_tv_filter_sort_number_dec)));
    options.add(new SortOption(0, context.getString(R.string.fragment_tv_filter_sort_name)));
    options.add(new SortOption(1, context.getString(R.string.fragment_tv_filter_sort_name_dec)));
    return options;
  }

  /**
   * Without a version string, or without an x.y.z part in it, the default 50300 is used. A
   * two-digit middle segment widens the result: "5.10.0" becomes 501000.
   */
  public static int getUserVersionCode(User user)
  {
    String version = user.getVersion();
    if (version == null)
      return 50300;
    Matcher matcher = Pattern.compile("\\d+\\.\\d+\\.\\d+").matcher(version);
    if (!matcher.find())
      return 50300;
    // Every non-digit becomes 0, so "5.6.0" turns into 50600
    return Integer.parseInt(matcher.group().replaceAll("[\\D]", "0"));
  }

  public static boolean isUserVersionAtLeast50600(User user)
  {
    int versionCode = getUserVersionCode(user);
    boolean atLeast = false;
    if (versionCode >= 50600)
      atLeast = true;
    return atLeast;
  }

  /**
   * The base list is date, name and rating. With allOptions, year is appended and name-descending
   * is inserted at index 2, giving date, name, name desc, rating, year.
   */
  public static ArrayList<SortOption> getVideoSortOptions(Context context, boolean allOptions)
  {
    ArrayList<SortOption> options = new ArrayList<>();
    options.add(new SortOption(6, context.getString(R.string.fragment_video_filter_sort_date)));
    options.add(new SortOption(0, context.getString(R.string.fragment_video_filter_sort_name)));
    options.add(new SortOption(5, context.getString(R.string.fragment_video_filter_sort_rating)));
    if (allOptions)
    {
      options.add(new SortOption(4, context.getString(R.string.fragment_video_filter_sort_year)));
      options.add(2, new SortOption(1, context.getString(R.string.fragment_video_filter_sort_name_dec)));
    }
    return options;
  }

  /**
   * Sort id 0 gives name ascending, 1 name descending and 3 falls through to number descending;
   * any other id, including 2, gives number ascending.
   */
  public static Comparator<VideoItem> comparatorFor(int sortId)
  {
    switch (sortId)
    {
    default:
      return numberAscComparator();
    case 1:
      return nameDescComparator();
    case 0:
      return nameAscComparator();
    case 3:
    }
    return numberDescComparator();
  }

  private static int compareNamesAsc(VideoItem first, VideoItem second)
  {
    // Names are compared with NaturalOrder, and the descending variant swaps the arguments instead
    // of negating the result.
    return NaturalOrder.compare(first.getName(), second.getName());
  }

  private static Comparator<VideoItem> nameAscComparator()
  {
    return (first, second) -> compareNamesAsc(first, second);
  }

  private static int compareNamesDesc(VideoItem first, VideoItem second)
  {
    return NaturalOrder.compare(second.getName(), first.getName());
  }

  private static Comparator<VideoItem> nameDescComparator()
  {
    return (first, second) -> compareNamesDesc(first, second);
  }

  private static int compareNumbersAsc(VideoItem first, VideoItem second)
  {
    // Number order comes from subtracting the numbers, so a negative result puts first ahead.
    return first.getNumber() - second.getNumber();
  }

  private static Comparator<VideoItem> numberAscComparator()
  {
    return (first, second) -> compareNumbersAsc(first, second);
  }

  private static int compareNumbersDesc(VideoItem first, VideoItem second)
  {
    return second.getNumber() - first.getNumber();
  }

  private static Comparator<VideoItem> numberDescComparator()
  {
    return (first, second) -> compareNumbersDesc(first, second);
  }

  // flags is Context.RECEIVER_EXPORTED or RECEIVER_NOT_EXPORTED, which Android 13 and later
  // take as is. Before, a receiver not exported takes only broadcasts from holders of the app's
  // own signature permission (the manifest's), that is from this app and the system.
  public static void registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter, int flags)
  {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
      context.registerReceiver(receiver, filter, flags);
    else if (flags == Context.RECEIVER_NOT_EXPORTED)
      context.registerReceiver(receiver, filter, context.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
    else
      context.registerReceiver(receiver, filter);
  }

  /**
   * Listens for the player's own control actions, headphone unplugging and connectivity changes,
   * plus any extra actions. debounce passes on only the last intent of a burst once 500 ms pass
   * with nothing new, so a quick play followed by pause delivers just the pause.
   */
  public static Observable<Intent> playbackEvents(Context context, List<String> extraActions)
  {
    IntentFilter filter = new IntentFilter();
    filter.addAction("com.infomir.stalkertv.VideoPlayerView.ACTION_NEXT");
    filter.addAction("com.infomir.stalkertv.VideoPlayerView.ACTION_PAUSE");
    filter.addAction("com.infomir.stalkertv.VideoPlayerView.ACTION_PLAY");
    filter.addAction("com.infomir.stalkertv.VideoPlayerView.ACTION_PLAY_PAUSE");
    filter.addAction("com.infomir.stalkertv.VideoPlayerView.ACTION_PREVIOUS");
    filter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
    filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
    if ((extraActions != null) && (!extraActions.isEmpty()))
    {
      Iterator<String> iterator = extraActions.iterator();
      while (iterator.hasNext())
      {
        String action = iterator.next();
        filter.addAction(action);
      }
    }
    return ActionReceiverRx.register(context, filter).debounce(500L, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread());
  }

  public static Observable<Intent> playbackEvents(Context context)
  {
    return playbackEvents(context, null);
  }

  public static void tintLeftDrawable(int color, TextView textView)
  {
    // Index 0 of getCompoundDrawables is the left drawable, so the text view needs one set before
    // this is called.
    textView.getCompoundDrawables()[0].setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
  }

  public static void setBackgroundTint(View view, int color)
  {
    // From Lollipop on, the existing background drawable is tinted in place, so it must not be
    // null; older versions replace it with a flat color.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
      view.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_IN);
    else
      view.setBackgroundColor(color);
  }

  public static StateListDrawable createPressedSelector(int normalColor, int pressedColor)
  {
    // A StateListDrawable uses the first state set that matches, so the empty catch-all set has to
    // be added last; focus and press both show pressedColor.
    StateListDrawable selector = new StateListDrawable();
    selector.addState(new int[] { android.R.attr.state_focused }, new ColorDrawable(pressedColor));
    selector.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(pressedColor));
    selector.addState(new int[0], new ColorDrawable(normalColor));
    return selector;
  }

  /**
   * Loads the logo data's background only when its URL is valid; otherwise the view is left as it
   * is. The placeholder and error images are the bundled bg drawable, and SOURCE caching keeps the
   * downloaded original on disk.
   */
  public static void loadBackground(LogoData logoData, View view)
  {
    String url;
    if (logoData.getUrl() == null)
      url = null;
    else
      url = validUrlOrNull(logoData.getUrl());
    if (!TextUtils.isEmpty(url))
      Glide.with(view.getContext()).load(url).placeholder(R.drawable.bg).error(R.drawable.bg).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(new SimpleTarget<GlideDrawable>()
      {
        @Override
        public void onResourceReady(GlideDrawable drawable, GlideAnimation<? super GlideDrawable> animation)
        {
          view.setBackground(drawable);
        }
      });
  }

  public static void applyCascadeTheme(LogoData logoData, CascadeView cascadeView)
  {
    // Either argument may be null, in which case nothing is themed.
    if ((logoData == null) || (cascadeView == null))
      return;
    cascadeView.setCentralTitleBackgroundColor(logoData.getBackgroundColor());
    cascadeView.setCentralBackgroundColor(logoData.getBackgroundColor());
    cascadeView.setMenuBackgroundColor(logoData.getBackgroundColor());
    cascadeView.setMenuTitleBackgroundColor(logoData.getBackgroundColor());
    cascadeView.setTitlesTextColor(logoData.getTextColor());
    cascadeView.setCloseButtonColor(logoData.getTextColor());
  }

  /**
   * Tablets are skipped and get null. On other devices the check runs once after 500 ms, and the
   * returned subscription lets the caller cancel it before then.
   */
  public static Subscription autoRotateOnDelay(Activity activity, VideoPlayerView playerView)
  {
    if (DeviceChecker.isTablet(activity))
      return null;
    return Observable.timer(500L, TimeUnit.MILLISECONDS).doOnNext(tick -> {
      followUserRotation(activity, playerView, tick);
    }).observeOn(Schedulers.io()).subscribe();
  }

  private static void followUserRotation(Activity activity, VideoPlayerView playerView, Long tick)
  {
    // Switches to user-controlled orientation only if system auto-rotate is on, neither the
    // player's orientation manager nor the player has rotation locked, and the orientation is not
    // already USER.
    if ((!isAutoRotateEnabled(activity)) || (playerView.getOrientationManager().isLocked()) || (playerView.isRotationLocked()) || (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_USER))
      return;
    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
  }

  public static boolean isAutoRotateEnabled(Context context)
  {
    try
    {
      // The accelerometer-rotation setting is 1 when auto-rotate is on; if the setting is missing
      // the method reports false.
      int rotation = Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
      boolean enabled = false;
      if (rotation == 1)
        enabled = true;
      return enabled;
    }
    catch (Settings.SettingNotFoundException e)
    {
      e.printStackTrace();
    }
    return false;
  }

  /**
   * Deletion runs on a new plain thread so a large cache does not block the caller; nothing
   * reports when it finishes.
   */
  public static void clearTimeshiftCacheAsync(Context context)
  {
    new Thread(() -> clearTimeshiftCache(context)).start();
  }

  private static void clearTimeshiftCache(Context context)
  {
    deleteRecursively(context.getCacheDir().getAbsolutePath() + "/timeshift");
  }

  public static String formatDuration(long millis)
  {
    // Breaks the duration into whole hours, the minutes left over and the seconds left over:
    // 3,723,000 ms gives "01:02:03". Hours do not wrap at 24.
    return String.format(Locale.getDefault(), "%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(millis), TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)), TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
  }

  /**
   * Uses the same cache subfolder that clearTimeshiftCache deletes. It creates the folder if
   * missing with a single mkdir, whose result is not checked, and returns the path either way.
   */
  public static String getTimeshiftDir(Context context)
  {
    String path = context.getCacheDir().getAbsolutePath() + "/timeshift";
    File dir = new File(path);
    if (!dir.exists())
      dir.mkdir();
    return path;
  }

  /**
   * Result of showParentPasswordDialog: acceptance comes only after a matching entry, and
   * dismissal is reported from the dialog's dismiss listener.
   */
  public interface PasswordCallback
  {
    void onPasswordAccepted();

    void onPasswordDismissed();
  }

  /**
   * Receives the track behind the row the user tapped in buildQualityList.
   */
  public interface FileSelectListener
  {
    void onFileSelected(MediaTrack track);
  }
}
