/*
 * Onboarding pager whose skip button reads "done" on the last page. Scroll events report the page
 * index to the presenter, which calls back updateSkipButton with the matching label. Skip clicks
 * arrive as an Rx click stream held in a CompositeSubscription. The stream is bound per view and
 * cleared in onDestroyView.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import dagger.android.support.AndroidSupportInjection;
import rx.Observable;
import rx.subscriptions.CompositeSubscription;

import com.infomir.ministraphones.R;
import com.infomir.stalkertv.extensions.pageindicator.ScrollingPagerIndicator;

public class IntroFragment extends MvpFragment implements IntroView {

  IntroPresenter presenter;
  private TextView skipButton;
  private ViewPager viewPager;
  /**
   * clear() is used instead of unsubscribe(), so the same composite can accept the next view's
   * subscription.
   */
  private CompositeSubscription subscriptions = new CompositeSubscription();

  @Override protected MvpPresenter createPresenter() {
    return getPresenter();
  }

  protected IntroPresenter getPresenter() {
    return presenter;
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    AndroidSupportInjection.inject(this);
    super.onCreate(savedInstanceState);
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);
    return inflater.inflate(R.layout.fragment_intro, container, false);
  }

  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    skipButton = view.findViewById(R.id.skipButton);
    viewPager = view.findViewById(R.id.viewPager);
    viewPager.setAdapter(new IntroPagerAdapter());
    viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override public void onPageScrolled(int pos, float posOffset, int posOffsetPx) {
        // onPageScrolled fires repeatedly during a drag, with pos being the leftmost visible page.
        // The label can therefore change mid-swipe, before a page settles.
        presenter.onPageSelected(pos);
      }

      @Override public void onPageSelected(int pos) {

      }

      @Override public void onPageScrollStateChanged(int state) {

      }
    });

    ((ScrollingPagerIndicator)view.findViewById(R.id.scrollingPagerIndicator)).attachToPager(viewPager);
    // Binding runs once per created view; onDestroyView drops it.
    bindSkipButton(skipButton);
  }

  @Override public void onDestroyView() {
    // Ends the click subscription of this view; a new view binds its own.
    subscriptions.clear();
    // Subscriptions are cleared before the base teardown runs.
    super.onDestroyView();
  }

  public void bindSkipButton(View skipButton) {
    // Errors from the click stream are logged through ErrorLogger instead of reaching the default
    // error handler.
    subscriptions.add(skipClicks(skipButton).subscribe(this::onSkipClicked, ErrorLogger::log));
  }

  private void onSkipClicked(Void v) {
    presenter.onSkipClicked();
  }

  private Observable<Void> skipClicks(View skipButton) {
    return RxViews.clicks(skipButton);
  }

  @Override public void updateSkipButton(boolean isSkip) {
    // true shows the skip text and false shows the done text.
    skipButton.setText(isSkip ? R.string.onboarding_skip_button : R.string.onboarding_done_button);
  }
}
