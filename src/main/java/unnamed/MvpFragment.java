/*
 * Ties a presenter to the fragment's life. onCreate asks the subclass for a presenter and attaches
 * this fragment as its view; onDestroy ends it and drops the reference. The presenter therefore
 * exists only between those two calls.
 */
package unnamed;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * A fragment driven by the presenter that createPresenter() gives: attached to this fragment in
 * onCreate, done in onDestroy.
 */
public abstract class MvpFragment extends Fragment implements BaseView {

  private MvpPresenter presenter;

  protected abstract MvpPresenter createPresenter();

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // This runs after super.onCreate, so a subclass's createPresenter can use what the base
    // Fragment set up.
    presenter = createPresenter();
    presenter.attachView(this);
  }

  @Override public void onDestroy() {
    // The presenter is ended before super.onDestroy, while the fragment is still whole.
    presenter.onDestroy();
    presenter = null;
    super.onDestroy();
  }
}
