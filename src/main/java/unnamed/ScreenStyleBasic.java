/*
 * A ScreenStyle with no members, for the basic style.
 */
package unnamed;

public class ScreenStyleBasic implements ScreenStyle {
}
