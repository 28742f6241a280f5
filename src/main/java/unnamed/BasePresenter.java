/*
 * Holds one view reference between attachView and detachView, and onDestroy only detaches. Callers
 * must check isViewAttached, or test getView for null, before using the view.
 */
package unnamed;

/**
 * Keeps the attached view. getView() is null while no view is attached.
 */
public abstract class BasePresenter<V extends BaseView> implements MvpPresenter<V> {

  private V view;

  @Override public void attachView(V view) {
    this.view = view;
  }

  @Override public void detachView() {
    view = null;
  }

  public V getView() {
    return view;
  }

  public boolean isViewAttached() {
    return view != null;
  }

  @Override public void onDestroy() {
    detachView();
  }
}
