// Stand-in for the old support library's Fragment: Glide 3 names it in overloads of with(), and
// javac needs the type to choose among them. Nothing here uses it.
package android.support.v4.app;

/**
 * Empty, unlike the support library's Fragment, which has lifecycle and view members.
 */
public class Fragment {
}
