/*
 * Static helper that resolves a drawable through AppCompat resources and sets it as a view's
 * background through ViewCompat; the class cannot be instantiated.
 */
package unnamed;

import android.view.View;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.view.ViewCompat;

public final class ViewUtils {

    private ViewUtils() {
    }

    /**
     * Sets the drawable resource as the view's background.
     */
    public static void setBackgroundDrawable(View view, int drawableId) {
        ViewCompat.setBackground(view, AppCompatResources.getDrawable(view.getContext(), drawableId));
    }
}
