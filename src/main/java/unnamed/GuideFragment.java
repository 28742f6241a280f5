/*
 * Guide screen with a login button and a guide button, each forwarding its click to the injected
 * presenter. The presenter is injected in onCreate before the base onCreate runs. The buttons are
 * wired in onViewCreated, once the inflated layout exists.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import dagger.android.support.AndroidSupportInjection;

import com.infomir.ministraphones.R;

public class GuideFragment extends MvpFragment implements GuideView {

  /**
   * Package-private so that GuideFragmentInjector can assign it.
   */
  GuidePresenter presenter;

  @Override protected MvpPresenter createPresenter() {
    return getPresenter();
  }

  protected GuidePresenter getPresenter() {
    return presenter;
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    AndroidSupportInjection.inject(this);
    super.onCreate(savedInstanceState);
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);
    return inflater.inflate(R.layout.fragment_guide, container, false);
  }

  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    Button loginButton = view.findViewById(R.id.login_button);
    Button guideButton = view.findViewById(R.id.guide_button);
    // Sets both buttons to the activated state, which state_activated selectors in their
    // backgrounds respond to.
    loginButton.setActivated(true);
    guideButton.setActivated(true);
    loginButton.setOnClickListener(this::onLoginClicked);
    guideButton.setOnClickListener(this::onGuideClicked);
  }

  private void onLoginClicked(View v) {
    presenter.onLoginClicked();
  }

  private void onGuideClicked(View v) {
    presenter.onGuideClicked();
  }

}
