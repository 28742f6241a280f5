/*
 * A ScreenStyle with no members, for the phone style; the context is not kept.
 */
package unnamed;

import android.content.Context;

public class ScreenStylePhone implements ScreenStyle {

    public ScreenStylePhone(Context context) {
    }
}
