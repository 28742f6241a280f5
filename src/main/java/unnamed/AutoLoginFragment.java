/*
 * Runs one automatic login for the current user as soon as the view exists, then routes either to
 * the main screen or to the account list. onCreateView caches the fragment manager, user, session
 * manager and context from the licence activity, and reads the skip-guide flag. onViewCreated
 * starts a stream that runs the blocking login on an io thread, holds the response for one second,
 * and passes it to handleLoginResult on the main thread. A progress panel is posted to appear 4.5
 * seconds after subscription. onDestroyView cancels both the stream and the pending reveal.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.infomir.ministraphones.R;
import com.infomir.stalkertv.users.User;

import java.util.concurrent.TimeUnit;

import rx.Emitter;
import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AutoLoginFragment extends ActivityAwareFragment {

  private View progressLayout;
  private FragmentManager fragmentManager;
  private User user;
  private SessionManager sessionManager;
  private Context context;
  /**
   * Stays false when the fragment has no arguments.
   */
  private boolean skipGuide = false;
  /**
   * The no-argument Handler binds to the looper of the thread that constructs the fragment, so
   * showProgress runs on that thread.
   */
  private final Handler handler = new Handler();
  /**
   * onDestroyView unsubscribes this field, so subscribeAutoLogin must have assigned it by then.
   */
  private Subscription loginSubscription;

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_auto_login, container, false);
    progressLayout = view.findViewById(R.id.progress_bar_layout);

    fragmentManager = getFragmentManager();
    // User and context both come from the licence activity, so the fragment must be attached when
    // its view is created.
    user = getLicenceActivity().getCurrentUser();
    sessionManager = SessionManager.getInstance();
    context = getLicenceActivity();

    if (getArguments() != null) {
      // Bundle.getBoolean returns false when the key is absent.
      skipGuide = getArguments().getBoolean("isNeedSkipGuideFragment");
    }
    return view;
  }

  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    subscribeAutoLogin();
  }

  // The login and the progress reveal end with the view, so no late result reaches a gone screen.
  @Override public void onDestroyView() {
    super.onDestroyView();
    loginSubscription.unsubscribe();
    handler.removeCallbacksAndMessages(null);
  }

  private void subscribeAutoLogin() {
    // The stream emits exactly one value, so backpressure buffering is not needed.
    loginSubscription = Observable.create(this::requestLogin, Emitter.BackpressureMode.NONE)

        .delay(1000L, TimeUnit.MILLISECONDS)

        // Запрос выполняем в отдельном потоке
        .subscribeOn(Schedulers.io())

        // Обработка результата в главном потоке
        .observeOn(AndroidSchedulers.mainThread())

        .doOnSubscribe(this::scheduleProgressReveal)

        .subscribe(this::handleLoginResult);
  }

  private void requestLogin(Emitter<AuthResponse> emitter) {
    // The login call blocks on the io thread, and its result may be null, which handleLoginResult
    // treats as a failure.
    emitter.onNext(AuthRequests.getInstance(getActivity()).login(user));
    emitter.onCompleted();
  }

  private void scheduleProgressReveal() {
    // The delay counts from subscription, not from the result. With the one-second hold on the
    // response, a login slower than 3.5 seconds shows the panel unless onDestroyView removes the
    // callback first.
    handler.postDelayed(this::showProgress, 4500);
  }

  private void showProgress() {
    progressLayout.setVisibility(View.VISIBLE);
  }

  private void handleLoginResult(AuthResponse response) {
    // Any non-null response counts as success unless its error code is 1003. A null response and
    // code 1003 both take the account-list branch.
    if (response != null && response.getErrorCode() != 1003) {
      AppUtils.showFragment(fragmentManager, R.id.main_fragment, new MainFragment(), skipGuide);
    } else {
      Bundle bundle = new Bundle();
      bundle.putString("auto_login_error_message", context.getResources().getString(R.string.internal_server_error_try_again));
      // The hash is read before user.reset() runs below.
      bundle.putInt("auto_login_user_hash", user.hashCode());
      Fragment accountsFragment = new AccountsFragment();
      accountsFragment.setArguments(bundle);
      user.reset();
      sessionManager.setCurrent(null);
      // The guide is added under the account list in the same container. commitAllowingStateLoss
      // still commits after the activity has saved its state.
      fragmentManager.beginTransaction().add(R.id.main_fragment, new GuideFragment()).commitAllowingStateLoss();
      AppUtils.showFragment(fragmentManager, R.id.main_fragment, accountsFragment, skipGuide);
    }
  }
}
