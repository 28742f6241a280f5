/*
 * Reads the portal's logo settings once, in the constructor, and keeps them as final fields. The
 * string helper turns a missing key, a JSON null or a null object into null. The color helper
 * builds on it and falls back to a colour resource whenever no value or no readable colour is
 * given. As a result, the colour fields from this constructor always hold a value, and only the
 * url can be null.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;

import androidx.core.content.ContextCompat;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.infomir.ministraphones.R;

/**
 * The portal's look: logo address and the screens' colours. A colour the portal does not give
 * (or gives in a form Color.parseColor cannot read) comes from the app's colour resources.
 */
public class LogoData {

    /**
     * Null when the portal sends no "url".
     */
    private final String url;
    /**
     * These are boxed Integers, but the constructor always fills them, either from the portal or
     * from a resource.
     */
    private final Integer backgroundColor;
    private final Integer textColor;
    private final Integer accentColor;
    private final Integer activeColor;
    private final Integer hintColor;
    private final Integer highlightColor;
    private final Integer secondaryColor;

    /**
     * logo is the "logo" object of the portal's account answer ({url, background_color, ...} with
     * "#RRGGBB" colours); null gives the defaults.
     */
    public LogoData(Context context, JsonObject logo) {
        url = string(logo, "url");
        backgroundColor = color(context, logo, "background_color", R.color.logo_background);
        textColor = color(context, logo, "text_color", R.color.logo_text);
        accentColor = color(context, logo, "accent_color", R.color.logo_accent);
        activeColor = color(context, logo, "active_color", R.color.logo_active);
        hintColor = color(context, logo, "hint_color", R.color.logo_hint);
        highlightColor = color(context, logo, "highlight_color", R.color.logo_highlight);
        secondaryColor = color(context, logo, "secondary_color", R.color.logo_secondary);
    }

    private static String string(JsonObject logo, String key) {
        // A null logo object makes every field take its default, because color sees null here too.
        if (logo == null) return null;
        JsonElement value = logo.get(key);
        // A key that is missing and a key set to JSON null are treated the same way.
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static Integer color(Context context, JsonObject logo, String key, int defaultColor) {
        String value = string(logo, key);
        if (value != null) {
            try {
                // For example, "#FF0000" parses to 0xFFFF0000, since a value without alpha is made
                // fully opaque.
                return Color.parseColor(value);
            } catch (IllegalArgumentException e) {
                // an unreadable colour falls back to the default
            }
        }
        // Reached both when no value was given and when parseColor rejected it.
        return ContextCompat.getColor(context, defaultColor);
    }

    public String getUrl() {
        return url;
    }

    public Integer getBackgroundColor() {
        return backgroundColor;
    }

    public Integer getTextColor() {
        return textColor;
    }

    public Integer getAccentColor() {
        return accentColor;
    }

    public Integer getActiveColor() {
        return activeColor;
    }

    public Integer getHintColor() {
        return hintColor;
    }

    public Integer getHighlightColor() {
        return highlightColor;
    }

    /**
     * The secondary colour as "#RRGGBB" (alpha dropped), for HTML.
     */
    public String getSecondaryColorHex() {
        // The mask keeps only red, green and blue. For example, 0x80336699 gives "#336699", and
        // %06X pads with zeros, so 0x0000FF gives "#0000FF".
        return String.format("#%06X", secondaryColor & 0xFFFFFF);
    }
}
