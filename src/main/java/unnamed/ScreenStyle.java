package unnamed;

/**
 * The screen style AppUtils.createScreenStyle picks for a style code: basic (0), tablet (2) or
 * phone (any other).
 */
public interface ScreenStyle {
}
