/*
 * Reuses AudioLanguageAdapter, passing the subtitles-off string resource so that its first entry
 * reads as turning subtitles off.
 */
package unnamed;

import android.content.Context;

import com.infomir.ministraphones.R;

/**
 * Languages to prefer for subtitles, as AudioLanguageAdapter; position 0 (null) is subtitles off.
 */
public class SubtitleLanguageAdapter extends AudioLanguageAdapter {

    public SubtitleLanguageAdapter(Context context) {
        super(context, R.string.video_player_subtitles_off);
    }
}
