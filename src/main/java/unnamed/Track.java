/*
 * Pairs a player track id with an optional language code and turns them into a label for the track
 * menus.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.infomir.ministraphones.R;

import java.util.Locale;

/**
 * One audio or subtitle track of the media a player plays, or an external subtitle file. The id is
 * the one the player and TrackPreferences know it by; the language is a language code, shown by
 * its display name.
 */
public class Track {

    private final int id;
    private final String language;

    public Track(int id, String language) {
        this.id = id;
        this.language = language;
    }

    public int getId() {
        return id;
    }

    /**
     * A track without a language is shown by its number, counted from 1.
     */
    public String getName(Context context) {
        if (TextUtils.isEmpty(language)) {
            // Example: id 0 without a language is labelled with the string for track 1.
            return context.getString(R.string.video_player_track_number, id + 1);
        }
        // The name is given in the default locale, then capitalised by AppUtils. For an unknown
        // code, Locale returns the code itself as its display name.
        return AppUtils.capitalize(new Locale(language).getDisplayLanguage(Locale.getDefault()));
    }
}
