package unnamed;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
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
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class AppUtils
{
  private static ProgressDialog progressDialog;
  private static final String[] SUPPORTED_MODELS = { "MAG260", "MAG260-A20" };
  private static Handler mainHandler = new Handler(Looper.getMainLooper());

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
    progressDialog = null;
  }

  public static void hideSystemUi(AppCompatActivity activity)
  {
    View decorView = activity.getWindow().getDecorView();
    int currentFlags = decorView.getSystemUiVisibility();
    boolean hasMenuKey = ViewConfiguration.get(activity).hasPermanentMenuKey();
    int flags = 0;
    if (!hasMenuKey)
      flags = 0x0 | 0x2;
    if (Build.VERSION.SDK_INT >= 16)
    {
      flags |= 1284;
      if (!hasMenuKey)
        flags |= 512;
    }
    if (Build.VERSION.SDK_INT >= 19)
      flags |= 4096;
    if ((currentFlags & flags) == flags)
      return;
    decorView.setSystemUiVisibility(flags);
  }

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

  public static int getMajorVersion()
  {
	  return 5;
  }

  public static String getVersionName()
  {
	  return "5.2.0";
  }

  public static String nullIfEmptyUrl(String url)
  {
    if (TextUtils.isEmpty(url))
      url = null;
    else if (!android.util.Patterns.WEB_URL.matcher(url).matches())
      url = null;
    return url;
  }

  public static boolean isNetworkAvailable(Context context)
  {
    return ((ConnectivityManager)context.getApplicationContext().getSystemService("connectivity")).getActiveNetworkInfo() != null;
  }

  public static String capitalize(String text)
  {
    if ((text == null) || (text.length() <= 0))
      return text;
    return text.substring(0, 1).toUpperCase() + text.substring(1, text.length());
  }

  public static boolean containsSameElements(Collection<?> first, Collection<?> second)
  {
    if ((first == null) || (second == null))
      return (first == null) && (second == null);
    boolean sameSize = false;
    if (first.size() == second.size())
      sameSize = true;
    if (sameSize)
    {
      Iterator iterator = first.iterator();
      while (iterator.hasNext())
        if (!second.contains(iterator.next()))
          return false;
    }
    return sameSize;
  }

  public static boolean equalsNullSafe(Object first, Object second)
  {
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

  public static void showFragment(FragmentManager fragmentManager, int containerId, Fragment fragment, boolean addToBackStack)
  {
    try
    {
      FragmentTransaction transaction = fragmentManager.beginTransaction();
      transaction.setTransition(4097);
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

  public static float dpToPx(Context context, float dp)
  {
    float f = dp * 1.0F * context.getResources().getDisplayMetrics().density;
    return f;
  }

  public static String encrypt(Context context, String text)
  {
    if (TextUtils.isEmpty(text))
      return text;
    String encrypted = null;
    String androidId = Settings.Secure.getString(context.getContentResolver(), "android_id");
    try
    {
      DESKeySpec keySpec = new DESKeySpec(androidId.getBytes("UTF8"));
      SecretKey key = SecretKeyFactory.getInstance("DES").generateSecret(keySpec);
      byte[] input = text.getBytes("UTF8");
      Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
      cipher.init(1, key);
      encrypted = Base64.encodeToString(cipher.doFinal(input), 2);
      return encrypted;
    }
    catch (Throwable ignored)
    {
    }
    return encrypted;
  }

  public static String decrypt(Context context, String text)
  {
    if (TextUtils.isEmpty(text))
      return text;
    String decrypted = null;
    String androidId = Settings.Secure.getString(context.getContentResolver(), "android_id");
    try
    {
      DESKeySpec keySpec = new DESKeySpec(androidId.getBytes("UTF8"));
      SecretKey key = SecretKeyFactory.getInstance("DES").generateSecret(keySpec);
      byte[] input = Base64.decode(text, 2);
      Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
      cipher.init(2, key);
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
    if (drawableId <= 0)
      return null;
    return AppCompatDrawableManager.get().getDrawable(context, drawableId);
  }

  public static Spanned fromHtml(String html)
  {
    if (Build.VERSION.SDK_INT >= 24)
      return Html.fromHtml(html, 0);
    return Html.fromHtml(html);
  }

  public static View buildQualityList(Context context, int unused, List<MediaTrack> tracks, FileSelectListener listener)
  {
    LinearLayout list = new LinearLayout(context);
    list.setOrientation(1);
    int index = 0;
    List videoTracks = sortVideoTracks(tracks);
    Iterator iterator = videoTracks.iterator();
    while (iterator.hasNext())
    {
      int position = index;
      MediaTrack track = (MediaTrack)iterator.next();
      View row = LayoutInflater.from(context).inflate(R.layout.quality_layout, list, false);
      TextView languageView = (TextView)row.findViewById(R.id.languageTextView);
      TextView qualityView = (TextView)row.findViewById(R.id.qualityTextView);
      languageView.setCompoundDrawablesWithIntrinsicBounds(getDrawable(context, R.drawable.ic_film_compound), null, getDrawable(context, R.drawable.ic_circle_compound), null);
      VideoQuality quality = track.getQuality();
      StringBuilder languageNames = new StringBuilder();
      ArrayList languages = track.getLanguages();
      if ((languages != null) && (!languages.isEmpty()))
        for (int k = 0; k < languages.size(); k++)
        {
          languageNames.append(capitalize(new Locale((String)languages.get(k)).getDisplayName(Locale.getDefault())));
          if (k < -1 + languages.size())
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

  private static void onQualityClicked(FileSelectListener listener, List tracks, int position, View view)
  {
    listener.onFileSelected((MediaTrack)tracks.get(position));
  }

  public static Observable<Pair<String, List<String>>> loadSubtitles(Context paramContext, List<MediaTrack> paramList)
  {
    return Observable.from(paramList).filter(paramMediaTrack -> isSubtitleTrack(paramMediaTrack)).flatMap(paramMediaTrack -> loadSubtitleFile(paramContext, paramMediaTrack));
  }

  private static Boolean isSubtitleTrack(MediaTrack paramMediaTrack)
  {
    return Boolean.valueOf("sub".equals(paramMediaTrack.getType()));
  }

  private static Observable loadSubtitleFile(Context paramContext, MediaTrack paramMediaTrack)
  {
    return SubtitleLoader.load(paramContext, paramMediaTrack.getUrl()).map(paramString -> toPair(paramMediaTrack, paramString)).toObservable();
  }

  private static Pair<String, List<String>> toPair(MediaTrack paramMediaTrack, String paramString)
  {
    return new Pair(paramString, paramMediaTrack.getLanguages());
  }

  public static boolean hasMultipleVideoTracks(MediaDetails paramMediaDetails)
  {
    List localList = paramMediaDetails.getTracks();
    if ((localList != null) && (localList.size() > 1))
    {
      int i = 0;
      Iterator localIterator = localList.iterator();
      while (localIterator.hasNext())
      {
        if ("video".equals(((MediaTrack)localIterator.next()).getType()))
        {
          i++;
          if (i > 1)
            return true;
        }
      }
    }
    return false;
  }

  public static String getFileExtension(String paramString)
  {
    if (paramString == null)
      return null;
    int i = extensionDotIndex(paramString);
    if (i == -1)
      return "";
    return paramString.substring(i + 1);
  }

  private static int extensionDotIndex(String paramString)
  {
    if (paramString == null)
      return -1;
    int i = paramString.lastIndexOf('.');
    if (lastSeparatorIndex(paramString) > i)
      i = -1;
    return i;
  }

  private static int lastSeparatorIndex(String paramString)
  {
    if (paramString == null)
      return -1;
    return Math.max(paramString.lastIndexOf('/'), paramString.lastIndexOf('\\'));
  }

  // Keeps only video tracks: those with a quality sorted by it, those without appended at the end
  private static List<MediaTrack> sortVideoTracks(List<MediaTrack> paramList)
  {
    // A copy is sorted, so the caller's list keeps all its tracks.
    paramList = new ArrayList<>(paramList);
    ArrayList<MediaTrack> localArrayList = new ArrayList<>();
    List<MediaTrack> localList = new ArrayList<>();
    Iterator<MediaTrack> localIterator = paramList.iterator();
    while (localIterator.hasNext())
    {
      MediaTrack localMediaTrack = localIterator.next();
      if (!"video".equals(localMediaTrack.getType()))
      {
        localIterator.remove();
      }
      else
      {
        if (localMediaTrack.getQuality() != null)
          continue;
        localList.add(localMediaTrack);
        localIterator.remove();
      }
    }
    localArrayList.addAll(paramList);
    Collections.sort(localArrayList, (paramMediaTrack1, paramMediaTrack2) -> compareByQuality(paramMediaTrack1, paramMediaTrack2));
    localArrayList.addAll(localList);
    return localArrayList;
  }

  private static int compareByQuality(MediaTrack paramMediaTrack1, MediaTrack paramMediaTrack2)
  {
    return Integer.compare(paramMediaTrack1.getQuality().getLevel(), paramMediaTrack2.getQuality().getLevel());
  }

  private static String qualityLabel(Context paramContext, VideoQuality paramVideoQuality, String paramString)
  {
    switch (paramVideoQuality.getLevel())
    {
    case 1:
      paramString = paramContext.getString(R.string.normal_quality) + " (240)";
      break;
    case 2:
      paramString = paramContext.getString(R.string.normal_quality) + " (360)";
      break;
    case 3:
      paramString = paramContext.getString(R.string.good_quality) + " (480)";
      break;
    case 4:
      paramString = paramContext.getString(R.string.good_quality) + " (576)";
      break;
    case 5:
      paramString = paramContext.getString(R.string.excellent_quality) + " (720)";
      break;
    case 6:
      paramString = paramContext.getString(R.string.excellent_quality) + " (1080)";
      break;
    case 7:
      paramString = paramContext.getString(R.string.best_quality) + " (4K)";
      break;
    default:
      break;
    }
    return paramString;
  }

  public static void showErrorDialog(Activity paramActivity, LogoData paramLogoData, String paramString1, String paramString2)
  {
    AlertDialogBuilder localAlertDialogBuilder = new AlertDialogBuilder(paramActivity);
    localAlertDialogBuilder.applyColors(paramActivity, paramLogoData.getBackgroundColor().intValue(), paramLogoData.getAccentColor().intValue());
    localAlertDialogBuilder.setCancelable(false);
    localAlertDialogBuilder.setTitle(paramString1);
    localAlertDialogBuilder.setMessage(paramString2);
    localAlertDialogBuilder.setPositiveButton(R.string.ok, AlertDialogBuilder::dismiss);
    if (!paramActivity.isFinishing())
      localAlertDialogBuilder.show();
  }

  public static void showMessageNotification(Context paramContext, String paramString)
  {
    if (SessionManager.getInstance().getCurrentUser() == null)
      return;
    Intent localIntent1 = new Intent(paramContext, MainActivity.class);
    localIntent1.putExtra("message", paramString);
    TaskStackBuilder localTaskStackBuilder = TaskStackBuilder.create(paramContext);
    localTaskStackBuilder.addNextIntentWithParentStack(localIntent1);
    // Android 12 and later require the mutability flag.
    PendingIntent localPendingIntent = localTaskStackBuilder.getPendingIntent(0, 134217728 | PendingIntent.FLAG_IMMUTABLE);
    NotificationCompat.Builder localNotificationBuilder = new NotificationCompat.Builder(paramContext, "ministra_notify_message_channel").setContentIntent(localPendingIntent).setContentTitle((CharSequence)paramContext.getString(R.string.you_have_new_message)).setAutoCancel(true).setColor(ContextCompat.getColor(paramContext, R.color.notificationColor)).setSmallIcon(R.drawable.ic_stat_launcher);
    NotificationChannel localNotificationChannel = null;
    if (Build.VERSION.SDK_INT >= 26)
      localNotificationChannel = new NotificationChannel("ministra_notify_message_channel", paramContext.getString(R.string.tv_notifications), 3);
    int i = NotificationHelper.postNotification(paramContext, localNotificationBuilder.build(), localNotificationChannel);
    Intent localIntent2 = new Intent(MainActivity.ACTION_MESSAGE);
    localIntent2.putExtra("id", i);
    localIntent2.putExtra("message", paramString);
    new Handler(Looper.getMainLooper()).postDelayed(() -> sendMessageBroadcast(paramContext, localIntent2), 3000L);
  }

  private static void sendMessageBroadcast(Context paramContext, Intent paramIntent)
  {
    paramContext.sendBroadcast(paramIntent);
  }

  private static String padSegments(String paramString1, String paramString2, int paramInt)
  {
    String[] arrayOfString = Pattern.compile(paramString2, 16).split(paramString1);
    StringBuilder localStringBuilder = new StringBuilder();
    int i = arrayOfString.length;
    for (int j = 0; j < i; j++)
      localStringBuilder.append(String.format("%" + paramInt + "s", new Object[] { arrayOfString[j] }));
    return localStringBuilder.toString();
  }

  public static int compareVersions(String paramString1, String paramString2)
  {
    String str1 = padVersion(paramString1);
    String str2 = padVersion(paramString2);
    return str1.compareTo(str2);
  }

  private static String padVersion(String paramString)
  {
    return padSegments(paramString, ".", 4);
  }

  public static void hideKeyboard(View paramView)
  {
    ((InputMethodManager)paramView.getContext().getSystemService("input_method")).hideSoftInputFromWindow(paramView.getWindowToken(), 0);
  }

  public static AlertDialogBuilder showParentPasswordDialog(Context paramContext, User paramUser, CompositeSubscription paramSubscriptions, PasswordCallback paramPasswordCallback)
  {
    AlertDialogBuilder localAlertDialogBuilder = new AlertDialogBuilder(paramContext);
    localAlertDialogBuilder.setTitle(R.string.fragment_tv_channels_dialog_parent_password_title);
    localAlertDialogBuilder.setContentLayout(R.layout.dialog_parent_password_enter);
    EditText localEditText = (EditText)localAlertDialogBuilder.findViewById(R.id.passwordField);
    localAlertDialogBuilder.setFocusedViewId(localEditText.getId());
    localAlertDialogBuilder.setPositiveButton(R.string.ok, paramDialog -> onPasswordConfirmed(paramUser, paramContext, localEditText, paramPasswordCallback, paramSubscriptions, paramDialog));
    localAlertDialogBuilder.setNegativeButton(R.string.cancel, AlertDialogBuilder::cancel);
    localAlertDialogBuilder.setOnDismissListener(paramDialogInterface -> onPasswordDialogDismiss(paramPasswordCallback, paramDialogInterface));
    localAlertDialogBuilder.show();
    return localAlertDialogBuilder;
  }

  private static void onPasswordConfirmed(User paramUser, Context paramContext, EditText paramEditText, PasswordCallback paramPasswordCallback, CompositeSubscription paramSubscriptions, AlertDialogBuilder paramAlertDialogBuilder)
  {
    paramSubscriptions.add(paramUser.getParentPassword().observeOn(AndroidSchedulers.mainThread()).subscribe(paramString -> checkPasswordInput(paramContext, paramEditText, paramPasswordCallback, paramAlertDialogBuilder, paramString), paramThrowable -> {
      showPasswordError(paramContext, paramThrowable);
    }));
  }

  private static void checkPasswordInput(Context paramContext, EditText paramEditText, PasswordCallback paramPasswordCallback, AlertDialogBuilder paramAlertDialogBuilder, String paramString)
  {
    if (TextUtils.isEmpty(paramString))
    {
      ToastHelper.show(paramContext, R.string.fragment_tv_channels_dialog_parent_password_unknown);
      return;
    }
    if (equalsNullSafe(paramString, paramEditText.getText().toString()))
    {
      paramPasswordCallback.onPasswordAccepted();
      paramAlertDialogBuilder.dismiss();
    }
    else
    {
      ToastHelper.show(paramContext, R.string.fragment_tv_channels_dialog_parent_password_incorrect);
    }
  }

  private static void showPasswordError(Context paramContext, Throwable paramThrowable)
  {
    ToastHelper.show(paramContext, R.string.fragment_tv_channels_dialog_parent_password_unknown);
  }

  private static void onPasswordDialogDismiss(PasswordCallback paramPasswordCallback, DialogInterface paramDialogInterface)
  {
    paramPasswordCallback.onPasswordDismissed();
  }

  public static ScreenStyle createScreenStyle(Context paramContext, int paramInt)
  {
    return createScreenStyleFor(paramContext, paramInt);
  }

  private static ScreenStyle createScreenStyleFor(Context paramContext, int paramInt)
  {
    switch (paramInt)
    {
    default:
      return new ScreenStylePhone(paramContext);
    case 0:
      return new ScreenStyleBasic();
    case 2:
    }
    return new ScreenStyleTablet(paramContext);
  }

  public static String removeWhitespace(String paramString)
  {
    return paramString.replaceAll("\\s", "");
  }

  public static void adjustPasswordToggle(TextInputLayout paramTextInputLayout)
  {
    CheckableImageButton localCheckableImageButton = (CheckableImageButton)paramTextInputLayout.findViewById(R.id.text_input_end_icon);
    if ((localCheckableImageButton == null) || (!(localCheckableImageButton.getLayoutParams() instanceof FrameLayout.LayoutParams)))
      return;
    FrameLayout.LayoutParams localLayoutParams = (FrameLayout.LayoutParams)localCheckableImageButton.getLayoutParams();
    localLayoutParams.setMargins(localLayoutParams.leftMargin, localLayoutParams.topMargin, localLayoutParams.rightMargin, paramTextInputLayout.getContext().getResources().getDimensionPixelOffset(R.dimen.auth_toggle_button_bottom_button));
  }

  public static void noOp(ArrayList<String> paramArrayList)
  {
  }

  public static ArrayList<SortOption> getChannelSortOptions(Context paramContext)
  {
    ArrayList localArrayList = new ArrayList();
    localArrayList.add(new SortOption(2, paramContext.getString(R.string.fragment_tv_filter_sort_number)));
    localArrayList.add(new SortOption(3, paramContext.getString(R.string.fragment_tv_filter_sort_number_dec)));
    localArrayList.add(new SortOption(0, paramContext.getString(R.string.fragment_tv_filter_sort_name)));
    localArrayList.add(new SortOption(1, paramContext.getString(R.string.fragment_tv_filter_sort_name_dec)));
    return localArrayList;
  }

  public static int getUserVersionCode(User paramUser)
  {
    String str = paramUser.getVersion();
    if (str == null)
      return 50300;
    Matcher localMatcher = Pattern.compile("\\d+\\.\\d+\\.\\d+").matcher(str);
    if (!localMatcher.find())
      return 50300;
    // Every non-digit becomes 0, so "5.6.0" turns into 50600
    return Integer.parseInt(localMatcher.group().replaceAll("[\\D]", "0"));
  }

  public static boolean isUserVersionAtLeast50600(User paramUser)
  {
    int i = getUserVersionCode(paramUser);
    boolean bool = false;
    if (i >= 50600)
      bool = true;
    return bool;
  }

  public static ArrayList<SortOption> getVideoSortOptions(Context paramContext, boolean paramBoolean)
  {
    ArrayList localArrayList = new ArrayList();
    localArrayList.add(new SortOption(6, paramContext.getString(R.string.fragment_video_filter_sort_date)));
    localArrayList.add(new SortOption(0, paramContext.getString(R.string.fragment_video_filter_sort_name)));
    localArrayList.add(new SortOption(5, paramContext.getString(R.string.fragment_video_filter_sort_rating)));
    if (paramBoolean)
    {
      localArrayList.add(new SortOption(4, paramContext.getString(R.string.fragment_video_filter_sort_year)));
      localArrayList.add(2, new SortOption(1, paramContext.getString(R.string.fragment_video_filter_sort_name_dec)));
    }
    return localArrayList;
  }

  public static Comparator<VideoItem> comparatorFor(int paramInt)
  {
    switch (paramInt)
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

  private static int compareNamesAsc(VideoItem paramVideoItem1, VideoItem paramVideoItem2)
  {
    return NaturalOrder.compare(paramVideoItem1.getName(), paramVideoItem2.getName());
  }

  private static Comparator<VideoItem> nameAscComparator()
  {
    return (paramVideoItem1, paramVideoItem2) -> compareNamesAsc(paramVideoItem1, paramVideoItem2);
  }

  private static int compareNamesDesc(VideoItem paramVideoItem1, VideoItem paramVideoItem2)
  {
    return NaturalOrder.compare(paramVideoItem2.getName(), paramVideoItem1.getName());
  }

  private static Comparator<VideoItem> nameDescComparator()
  {
    return (paramVideoItem1, paramVideoItem2) -> compareNamesDesc(paramVideoItem1, paramVideoItem2);
  }

  private static int compareNumbersAsc(VideoItem paramVideoItem1, VideoItem paramVideoItem2)
  {
    return paramVideoItem1.getNumber() - paramVideoItem2.getNumber();
  }

  private static Comparator<VideoItem> numberAscComparator()
  {
    return (paramVideoItem1, paramVideoItem2) -> compareNumbersAsc(paramVideoItem1, paramVideoItem2);
  }

  private static int compareNumbersDesc(VideoItem paramVideoItem1, VideoItem paramVideoItem2)
  {
    return paramVideoItem2.getNumber() - paramVideoItem1.getNumber();
  }

  private static Comparator<VideoItem> numberDescComparator()
  {
    return (paramVideoItem1, paramVideoItem2) -> compareNumbersDesc(paramVideoItem1, paramVideoItem2);
  }

  // paramFlags is Context.RECEIVER_EXPORTED or RECEIVER_NOT_EXPORTED, which Android 13 and later
  // take as is. Before, a receiver not exported takes only broadcasts from holders of the app's
  // own signature permission (the manifest's), that is from this app and the system.
  public static void registerReceiver(Context paramContext, BroadcastReceiver paramReceiver, IntentFilter paramFilter, int paramFlags)
  {
    if (Build.VERSION.SDK_INT >= 33)
      paramContext.registerReceiver(paramReceiver, paramFilter, paramFlags);
    else if (paramFlags == Context.RECEIVER_NOT_EXPORTED)
      paramContext.registerReceiver(paramReceiver, paramFilter, paramContext.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
    else
      paramContext.registerReceiver(paramReceiver, paramFilter);
  }

  public static Observable<Intent> playbackEvents(Context paramContext, List<String> paramList)
  {
    IntentFilter localIntentFilter = new IntentFilter();
    localIntentFilter.addAction("com.infomir.stalkertv.VideoPlayerView.ACTION_NEXT");
    localIntentFilter.addAction("com.infomir.stalkertv.VideoPlayerView.ACTION_PAUSE");
    localIntentFilter.addAction("com.infomir.stalkertv.VideoPlayerView.ACTION_PLAY");
    localIntentFilter.addAction("com.infomir.stalkertv.VideoPlayerView.ACTION_PLAY_PAUSE");
    localIntentFilter.addAction("com.infomir.stalkertv.VideoPlayerView.ACTION_PREVIOUS");
    localIntentFilter.addAction("android.media.AUDIO_BECOMING_NOISY");
    localIntentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
    if ((paramList != null) && (!paramList.isEmpty()))
    {
      Iterator localIterator = paramList.iterator();
      while (localIterator.hasNext())
      {
        String str = (String)localIterator.next();
        localIntentFilter.addAction(str);
      }
    }
    return ActionReceiverRx.register(paramContext, localIntentFilter).debounce(500L, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread());
  }

  public static Observable<Intent> playbackEvents(Context paramContext)
  {
    return playbackEvents(paramContext, null);
  }

  public static void tintLeftDrawable(int paramInt, TextView paramTextView)
  {
    paramTextView.getCompoundDrawables()[0].setColorFilter(paramInt, PorterDuff.Mode.SRC_ATOP);
  }

  public static void setBackgroundTint(View paramView, int paramInt)
  {
    if (Build.VERSION.SDK_INT >= 21)
      paramView.getBackground().setColorFilter(paramInt, PorterDuff.Mode.SRC_IN);
    else
      paramView.setBackgroundColor(paramInt);
  }

  public static StateListDrawable createPressedSelector(int paramInt1, int paramInt2)
  {
    StateListDrawable localStateListDrawable = new StateListDrawable();
    localStateListDrawable.addState(new int[] { 16842908 }, new ColorDrawable(paramInt2));
    localStateListDrawable.addState(new int[] { 16842919 }, new ColorDrawable(paramInt2));
    localStateListDrawable.addState(new int[0], new ColorDrawable(paramInt1));
    return localStateListDrawable;
  }

  public static void loadBackground(LogoData paramLogoData, View paramView)
  {
    String str;
    if (paramLogoData.getUrl() == null)
      str = null;
    else
      str = nullIfEmptyUrl(paramLogoData.getUrl());
    if (!TextUtils.isEmpty(str))
      Glide.with(paramView.getContext()).load(str).placeholder(R.drawable.bg).error(R.drawable.bg).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(new SimpleTarget<GlideDrawable>()
      {
        @Override
        public void onResourceReady(GlideDrawable paramAnonymousDrawable, GlideAnimation<? super GlideDrawable> paramAnonymousTransition)
        {
          paramView.setBackground(paramAnonymousDrawable);
        }
      });
  }

  public static void applyCascadeTheme(LogoData paramLogoData, CascadeView paramCascadeView)
  {
    if ((paramLogoData == null) || (paramCascadeView == null))
      return;
    paramCascadeView.setCentralTitleBackgroundColor(paramLogoData.getBackgroundColor());
    paramCascadeView.setCentralBackgroundColor(paramLogoData.getBackgroundColor());
    paramCascadeView.setMenuBackgroundColor(paramLogoData.getBackgroundColor());
    paramCascadeView.setMenuTitleBackgroundColor(paramLogoData.getBackgroundColor());
    paramCascadeView.setTitlesTextColor(paramLogoData.getTextColor());
    paramCascadeView.setCloseButtonColor(paramLogoData.getTextColor());
  }

  public static Subscription autoRotateOnDelay(Activity paramActivity, VideoPlayerView paramVideoPlayerView)
  {
    if (DeviceChecker.isTablet(paramActivity))
      return null;
    return Observable.timer(500L, TimeUnit.MILLISECONDS).doOnNext((Action1<Long>) paramLong -> {
      rotateToLandscape(paramActivity, paramVideoPlayerView, paramLong);
    }).observeOn(Schedulers.io()).subscribe();
  }

  private static void rotateToLandscape(Activity paramActivity, VideoPlayerView paramVideoPlayerView, Long paramLong)
  {
    if ((!isAutoRotateEnabled(paramActivity)) || (paramVideoPlayerView.getOrientationManager().isLocked()) || (paramVideoPlayerView.isRotationLocked()) || (paramActivity.getRequestedOrientation() == 2))
      return;
    paramActivity.setRequestedOrientation(2);
  }

  public static boolean isAutoRotateEnabled(Context paramContext)
  {
    try
    {
      int i = Settings.System.getInt(paramContext.getContentResolver(), "accelerometer_rotation");
      boolean bool = false;
      if (i == 1)
        bool = true;
      return bool;
    }
    catch (Settings.SettingNotFoundException localSettingNotFoundException)
    {
      localSettingNotFoundException.printStackTrace();
    }
    return false;
  }

  public static void clearTimeshiftCacheAsync(Context paramContext)
  {
    new Thread(() -> clearTimeshiftCache(paramContext)).start();
  }

  private static void clearTimeshiftCache(Context paramContext)
  {
    deleteRecursively(paramContext.getCacheDir().getAbsolutePath() + "/timeshift");
  }

  public static String formatDuration(long paramLong)
  {
    return String.format(Locale.getDefault(), "%02d:%02d:%02d", new Object[] { Long.valueOf(TimeUnit.MILLISECONDS.toHours(paramLong)), Long.valueOf(TimeUnit.MILLISECONDS.toMinutes(paramLong) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(paramLong))), Long.valueOf(TimeUnit.MILLISECONDS.toSeconds(paramLong) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(paramLong))) });
  }

  public static String getTimeshiftDir(Context paramContext)
  {
    String str = paramContext.getCacheDir().getAbsolutePath() + "/timeshift";
    File localFile = new File(str);
    if (!localFile.exists())
      localFile.mkdir();
    return str;
  }

  public static abstract interface PasswordCallback
  {
    public abstract void onPasswordAccepted();

    public abstract void onPasswordDismissed();
  }

  public static abstract interface FileSelectListener
  {
    public abstract void onFileSelected(MediaTrack paramMediaTrack);
  }
}
