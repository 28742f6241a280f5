/*
 * Each constant bundles three layout values for the logo view, fixed when the constant is built
 * and read through getters. The launcher applies them to its logo ImageView.
 */
package unnamed;

import android.view.Gravity;
import android.widget.ImageView;

/**
 * How the portal's logo sits on the launcher: its gravity, whether it takes the top margin
 * percent, and its scale type.
 */
public enum LogoConfig {

    /**
     * Centred at the top, below the top margin, scaled to fit.
     */
    CENTER_FIT(Gravity.TOP | Gravity.CENTER_HORIZONTAL, true, ImageView.ScaleType.FIT_CENTER);

    /**
     * Gravity flags combined with bitwise OR, for example TOP | CENTER_HORIZONTAL.
     */
    private final int gravity;
    /**
     * When true, the logo is pushed down by the top margin percent.
     */
    private final boolean topMargin;
    private final ImageView.ScaleType scaleType;

    LogoConfig(int gravity, boolean topMargin, ImageView.ScaleType scaleType) {
        this.gravity = gravity;
        this.topMargin = topMargin;
        this.scaleType = scaleType;
    }

    public int getGravity() {
        return gravity;
    }

    public boolean hasTopMargin() {
        return topMargin;
    }

    public ImageView.ScaleType getScaleType() {
        return scaleType;
    }
}
