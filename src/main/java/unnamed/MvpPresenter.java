/*
 * The life of a presenter: it is bound to one view, can be unbound, and is ended by onDestroy.
 */
package unnamed;

/**
 * A presenter that drives one view at a time, from attachView until detachView.
 */
public interface MvpPresenter<V extends BaseView> {

  /**
   * The view this presenter drives, until detachView or onDestroy.
   */
  void attachView(V view);

  void detachView();

  /** The presenter is done: the view is detached. */
  void onDestroy();
}
