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

  public static void showProgress(Context paramContext)
  {
    showProgress(paramContext, R.string.please_wait);
  }

  public static void showProgress(Context paramContext, DialogInterface.OnCancelListener paramOnCancelListener)
  {
    showProgress(paramContext, R.string.please_wait, paramOnCancelListener);
  }

  public static void showProgress(Context paramContext, int paramInt)
  {
    showProgress(paramContext, paramContext.getString(paramInt));
  }

  public static void showProgress(Context paramContext, String paramString)
  {
    showProgress(paramContext, paramString, null);
  }

  public static void showProgress(Context paramContext, int paramInt, DialogInterface.OnCancelListener paramOnCancelListener)
  {
    showProgress(paramContext, paramContext.getString(paramInt), paramOnCancelListener);
  }

  public static void showProgress(Context paramContext, String paramString, DialogInterface.OnCancelListener paramOnCancelListener)
  {
    try
    {
      progressDialog.dismiss();
    }
    catch (Throwable localThrowable)
    {
    }
    progressDialog = new ProgressDialog(paramContext, R.style.ProgressDialogStyle);
    progressDialog.setMessage(paramString);
    if (paramOnCancelListener != null)
      progressDialog.setOnCancelListener(paramOnCancelListener);
    try
    {
      progressDialog.show();
    }
    catch (Throwable localThrowable)
    {
    }
  }

  public static void hideProgress()
  {
    try
    {
      progressDialog.dismiss();
    }
    catch (Exception localException)
    {
    }
    progressDialog = null;
  }

  public static void hideSystemUi(AppCompatActivity paramActivity)
  {
    View localView = paramActivity.getWindow().getDecorView();
    int i = localView.getSystemUiVisibility();
    boolean bool = ViewConfiguration.get(paramActivity).hasPermanentMenuKey();
    int j = 0;
    if (!bool)
      j = 0x0 | 0x2;
    if (Build.VERSION.SDK_INT >= 16)
    {
      j |= 1284;
      if (!bool)
        j |= 512;
    }
    if (Build.VERSION.SDK_INT >= 19)
      j |= 4096;
    if ((i & j) == j)
      return;
    localView.setSystemUiVisibility(j);
  }

  public static void deleteRecursively(String paramString)
  {
    File localFile = new File(paramString);
    if (localFile.exists())
    {
      if (localFile.isDirectory())
      {
        String[] arrayOfString = localFile.list();
        int i = arrayOfString.length;
        for (int j = 0; j < i; j++)
          deleteRecursively(localFile.getAbsolutePath() + "/" + arrayOfString[j]);
      }
      localFile.delete();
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

  public static String nullIfEmptyUrl(String paramString)
  {
    if (TextUtils.isEmpty(paramString))
      paramString = null;
    else if (!android.util.Patterns.WEB_URL.matcher(paramString).matches())
      paramString = null;
    return paramString;
  }

  public static boolean isNetworkAvailable(Context paramContext)
  {
    return ((ConnectivityManager)paramContext.getApplicationContext().getSystemService("connectivity")).getActiveNetworkInfo() != null;
  }

  public static String capitalize(String paramString)
  {
    if ((paramString == null) || (paramString.length() <= 0))
      return paramString;
    return paramString.substring(0, 1).toUpperCase() + paramString.substring(1, paramString.length());
  }

  public static boolean containsSameElements(Collection<?> paramCollection1, Collection<?> paramCollection2)
  {
    if ((paramCollection1 == null) || (paramCollection2 == null))
      return (paramCollection1 == null) && (paramCollection2 == null);
    boolean bool = false;
    if (paramCollection1.size() == paramCollection2.size())
      bool = true;
    if (bool)
    {
      Iterator localIterator = paramCollection1.iterator();
      while (localIterator.hasNext())
        if (!paramCollection2.contains(localIterator.next()))
          return false;
    }
    return bool;
  }

  public static boolean equalsNullSafe(Object paramObject1, Object paramObject2)
  {
    return ((paramObject1 == null) && (paramObject2 == null)) || ((paramObject1 != null) && (paramObject2 != null) && (paramObject1.equals(paramObject2)));
  }

  public static boolean isNullOrEmpty(Collection<?> paramCollection)
  {
    return (paramCollection == null) || (paramCollection.isEmpty());
  }

  public static boolean isNullOrEmpty(Map<?, ?> paramMap)
  {
    return (paramMap == null) || (paramMap.isEmpty());
  }

  public static void showFragment(FragmentManager paramFragmentManager, int paramInt, Fragment paramFragment)
  {
    showFragment(paramFragmentManager, paramInt, paramFragment, false);
  }

  public static void showFragment(FragmentManager paramFragmentManager, int paramInt, Fragment paramFragment, boolean paramBoolean)
  {
    try
    {
      FragmentTransaction localTransaction = paramFragmentManager.beginTransaction();
      localTransaction.setTransition(4097);
      localTransaction.replace(paramInt, paramFragment);
      if (paramBoolean)
        localTransaction.addToBackStack("");
      localTransaction.commitAllowingStateLoss();
      return;
    }
    catch (Exception localException)
    {
    }
  }

  public static void removeFragment(FragmentManager paramFragmentManager, int paramInt)
  {
    FragmentTransaction localTransaction = paramFragmentManager.beginTransaction();
    Fragment localFragment = paramFragmentManager.findFragmentById(paramInt);
    if ((localFragment != null) && (localFragment.isAdded()))
    {
      localTransaction.remove(localFragment);
      localTransaction.commit();
      paramFragmentManager.popBackStack();
    }
  }

  public static float dpToPx(Context paramContext, float paramFloat)
  {
    float f = paramFloat * 1.0F * paramContext.getResources().getDisplayMetrics().density;
    return f;
  }

  public static String encrypt(Context paramContext, String paramString)
  {
    if (TextUtils.isEmpty(paramString))
      return paramString;
    String str1 = null;
    String str2 = Settings.Secure.getString(paramContext.getContentResolver(), "android_id");
    try
    {
      DESKeySpec localDESKeySpec = new DESKeySpec(str2.getBytes("UTF8"));
      SecretKey localSecretKey = SecretKeyFactory.getInstance("DES").generateSecret(localDESKeySpec);
      byte[] arrayOfByte = paramString.getBytes("UTF8");
      Cipher localCipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
      localCipher.init(1, localSecretKey);
      str1 = Base64.encodeToString(localCipher.doFinal(arrayOfByte), 2);
      return str1;
    }
    catch (Throwable localThrowable)
    {
    }
    return str1;
  }

  public static String decrypt(Context paramContext, String paramString)
  {
    if (TextUtils.isEmpty(paramString))
      return paramString;
    String str1 = null;
    String str2 = Settings.Secure.getString(paramContext.getContentResolver(), "android_id");
    try
    {
      DESKeySpec localDESKeySpec = new DESKeySpec(str2.getBytes("UTF8"));
      SecretKey localSecretKey = SecretKeyFactory.getInstance("DES").generateSecret(localDESKeySpec);
      byte[] arrayOfByte = Base64.decode(paramString, 2);
      Cipher localCipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
      localCipher.init(2, localSecretKey);
      str1 = new String(localCipher.doFinal(arrayOfByte));
      return str1;
    }
    catch (Throwable localThrowable)
    {
    }
    return str1;
  }

  public static Drawable getDrawable(Context paramContext, int paramInt)
  {
    if (paramInt <= 0)
      return null;
    return AppCompatDrawableManager.get().getDrawable(paramContext, paramInt);
  }

  public static Spanned fromHtml(String paramString)
  {
    if (Build.VERSION.SDK_INT >= 24)
      return Html.fromHtml(paramString, 0);
    return Html.fromHtml(paramString);
  }

  public static View buildQualityList(Context paramContext, int paramInt, List<MediaTrack> paramList, FileSelectListener paramFileSelectListener)
  {
    LinearLayout localLinearLayout = new LinearLayout(paramContext);
    localLinearLayout.setOrientation(1);
    int i = 0;
    List localList = sortVideoTracks(paramList);
    Iterator localIterator = localList.iterator();
    while (localIterator.hasNext())
    {
      int j = i;
      MediaTrack localMediaTrack = (MediaTrack)localIterator.next();
      View localView = LayoutInflater.from(paramContext).inflate(R.layout.quality_layout, localLinearLayout, false);
      TextView localTextView1 = (TextView)localView.findViewById(R.id.languageTextView);
      TextView localTextView2 = (TextView)localView.findViewById(R.id.qualityTextView);
      localTextView1.setCompoundDrawablesWithIntrinsicBounds(getDrawable(paramContext, R.drawable.ic_film_compound), null, getDrawable(paramContext, R.drawable.ic_circle_compound), null);
      VideoQuality localVideoQuality = localMediaTrack.getQuality();
      StringBuilder localStringBuilder = new StringBuilder();
      ArrayList localArrayList = localMediaTrack.getLanguages();
      if ((localArrayList != null) && (!localArrayList.isEmpty()))
        for (int k = 0; k < localArrayList.size(); k++)
        {
          localStringBuilder.append(capitalize(new Locale((String)localArrayList.get(k)).getDisplayName(Locale.getDefault())));
          if (k < -1 + localArrayList.size())
            localStringBuilder.append(", ");
        }
      localTextView1.setText(localStringBuilder.toString());
      if (localVideoQuality != null)
        localTextView2.setText(qualityLabel(paramContext, localVideoQuality, localStringBuilder.toString()));
      localLinearLayout.addView(localView);
      localView.setOnClickListener(paramView -> onQualityClicked(paramFileSelectListener, localList, j, paramView));
      i++;
    }
    return localLinearLayout;
  }

  private static void onQualityClicked(FileSelectListener paramFileSelectListener, List paramList, int paramInt, View paramView)
  {
    paramFileSelectListener.onFileSelected((MediaTrack)paramList.get(paramInt));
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
