/*
 * Builds a spinner's language choices once, in the constructor, and binds the closed spinner and
 * its drop-down rows through one shared method. The constructor reduces the platform's ISO
 * language list to one Locale per ISO3 code, sorts them by display name, and puts a null entry
 * first. bindView shows the none text for null and the capitalised display name for every other
 * Locale.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.infomir.ministraphones.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Languages to prefer for audio tracks. Position 0 is null, no preferred language; the others are
 * one Locale per three-letter language code, sorted by their names in the current locale.
 */
public class AudioLanguageAdapter extends ArrayAdapter<Locale> {

    /**
     * String resource id shown for the null first entry; subclasses can pass a different one
     * through the protected constructor.
     */
    private final int noneTitle;

    public AudioLanguageAdapter(Context context) {
        this(context, R.string.settings_language_none);
    }

    protected AudioLanguageAdapter(Context context, int noneTitle) {
        super(context, R.layout.view_spinner_item);
        this.noneTitle = noneTitle;

        // Old and new codes of one language (in and id, iw and he) share a three-letter code,
        // which is what gets stored, so each three-letter code is listed once.
        Map<String, Locale> byCode = new HashMap<>();
        // When two two-letter codes map to the same three-letter code, the one later in
        // getISOLanguages replaces the earlier one in the map.
        for (String language : Locale.getISOLanguages()) {
            Locale locale = new Locale(language);
            byCode.put(locale.getISO3Language(), locale);
        }
        List<Locale> locales = new ArrayList<>(byCode.values());
        // The comparison ignores case, and the order follows the default locale at construction
        // time; it is not sorted again if the locale changes later.
        Collections.sort(locales, (a, b) -> a.getDisplayLanguage().compareToIgnoreCase(b.getDisplayLanguage()));

        // Added before the sorted locales, so the none entry is always at position 0.
        add(null);
        addAll(locales);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bindView(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bindView(position, convertView, parent);
    }

    private View bindView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // The item layout's root must be a TextView, because the view is cast to one directly
            // below.
            view = LayoutInflater.from(getContext()).inflate(R.layout.view_spinner_item, parent, false);
        }
        Locale locale = getItem(position);
        ((TextView) view).setText(locale == null ? getContext().getString(noneTitle) : AppUtils.capitalize(locale.getDisplayLanguage()));
        return view;
    }
}
