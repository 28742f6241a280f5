package unnamed;

/**
 * Navigation of the start screens, implemented by MainActivity.
 */
public interface Router {

  /** Shows the intro pager on the back stack. */
  void showGuide();

  /** Leaves the intro pager. */
  void closeIntro();

  /** Starts the login wizard. */
  void startLogin();

  /** Shows the add-account form on the back stack. */
  void showLogin();
}
