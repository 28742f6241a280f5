/*
 * Implemented by a settings page so it can be told when focus leaves it and close itself.
 */
package unnamed;

/**
 * A page that is told when the focus leaves it.
 */
public interface FocusLostAware {

  void focusLost();
}
