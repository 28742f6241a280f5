/*
 * Shows the create-account screen and forwards its two button clicks to an injected presenter.
 * Injection runs before super.onCreate, so the presenter field is set before the base class's
 * creation logic runs and before createPresenter can return it.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import dagger.android.support.AndroidSupportInjection;

import com.infomir.ministraphones.R;

public class CreateAccountFragment extends MvpFragment implements CreateAccountView {

  /**
   * Package-private so that CreateAccountFragmentInjector can assign it.
   */
  CreateAccountPresenter presenter;

  @Override protected MvpPresenter createPresenter() {
    return getPresenter();
  }

  protected CreateAccountPresenter getPresenter() {
    return presenter;
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    AndroidSupportInjection.inject(this);
    super.onCreate(savedInstanceState);
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);
    View view = inflater.inflate(R.layout.create_account_fragment, container, false);
    view.findViewById(R.id.create_account_button).setOnClickListener(this::onCreateAccountClicked);
    view.findViewById(R.id.login_button).setOnClickListener(this::onLoginClicked);
    return view;
  }

  private void onCreateAccountClicked(View v) {
    presenter.openWebsite();
  }

  private void onLoginClicked(View v) {
    // Passes the host activity through, although the shown implementation routes without using it.
    presenter.openLogin(getActivity());
  }

}
