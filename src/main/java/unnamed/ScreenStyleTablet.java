/*
 * A ScreenStyle with no members, for the tablet style; the context is not kept.
 */
package unnamed;

import android.content.Context;

public class ScreenStyleTablet implements ScreenStyle {

    public ScreenStyleTablet(Context context) {
    }
}
