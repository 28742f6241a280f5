package unnamed;

/**
 * Marks a screen that a presenter drives.
 */
public interface BaseView {

}
