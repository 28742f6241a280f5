/*
 * Lists the player names from the string array settings_player_names, so the row index matches the
 * stored player index.
 */
package unnamed;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.infomir.ministraphones.R;

/**
 * The players the user can choose from. A position is the player index that AppPreferences stores.
 */
public class PlayerAdapter extends ArrayAdapter<String> {

    public PlayerAdapter(Context context, int resource) {
        // resource is the row layout used for each name.
        super(context, resource, context.getResources().getStringArray(R.array.settings_player_names));
    }
}
