/*
 * Binds each Station of the adapter to a row, choosing colours and the play or pause icon from the
 * current station and playing flag that setCurrentStation stores. A press on a row's play button
 * first updates that state through onPlayClicked, so the rows redraw before the listener reacts,
 * and then calls the listener's onPlay or onStop. The favourite box reports its new checked state
 * to onFavoriteChanged. Both colours come from the user's LogoData, read once in the constructor.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import com.infomir.ministraphones.R;
import com.infomir.stalkertv.users.User;

/**
 * Station rows of the radio list: number, name, favourite toggle and a play/stop button. The
 * current station's row shows its number and name in the active colour, and its button shows the
 * pause icon while it plays. The rows' activated state is the list's own (its checked row).
 */
public class RadioAdapter extends ArrayAdapter<Station> {

    private final Listener listener;
    private final LogoData logoData;
    /**
     * Compared with equals against each row's station; while null, no row counts as current.
     */
    private Station currentStation;
    private boolean playing;

    public RadioAdapter(Context context, Listener listener, User user) {
        super(context, 0);
        this.listener = listener;
        this.logoData = user.getLogoData();
    }

    /**
     * The station in the service and whether it plays; the rows are redrawn.
     */
    public void setCurrentStation(Station station, boolean playing) {
        this.currentStation = station;
        this.playing = playing;
        // Redraws every row, since both the previous and the new current station's rows change
        // colour and icon.
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so every piece of view state below is set on each bind, not only
        // after inflation; otherwise a reused row would keep the colour or icon of the station it
        // showed before.
        View view = convertView;
        if (view == null)
            view = LayoutInflater.from(getContext()).inflate(R.layout.radio_station_item, parent, false);
        final Station station = getItem(position);
        final TextView numberTextView = (TextView) view.findViewById(R.id.numberTextView);
        final TextView nameTextView = (TextView) view.findViewById(R.id.nameTextView);
        final CheckBox favoriteCheckBox = (CheckBox) view.findViewById(R.id.favoriteCheckBox);
        final ImageButton playButton = (ImageButton) view.findViewById(R.id.playButton);

        // Example: currentStation is A and playing is false; A's row gets the active colour with
        // the play icon, and every other row gets the text colour and the play icon.
        final boolean current = station.equals(currentStation);
        final boolean stationPlaying = current && playing;
        final int color = current ? logoData.getActiveColor() : logoData.getTextColor();
        numberTextView.setText(String.valueOf(station.getNumber()));
        numberTextView.setTextColor(color);
        nameTextView.setText(station.getName());
        nameTextView.setTextColor(color);
        favoriteCheckBox.setChecked(station.isFavorite());
        playButton.setImageResource(stationPlaying ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);

        // Listeners are set again on each bind and capture this row's station, so a recycled row
        // never reports the station it showed before.
        favoriteCheckBox.setOnClickListener(v -> listener.onFavoriteChanged(station, ((CheckBox) v).isChecked()));
        playButton.setOnClickListener(v -> onPlayClicked(station));
        return view;
    }

    /**
     * The row follows the press at once: a playing station stops, any other one becomes the
     * current station and plays.
     */
    private void onPlayClicked(Station station) {
        // Example: A plays and A is pressed, so A stops and onStop(A) is called. B is pressed
        // while A plays, so B becomes current and playing and only onPlay(B) is called, with no
        // onStop(A).
        if (playing && station.equals(currentStation)) {
            setCurrentStation(station, false);
            listener.onStop(station);
        } else {
            setCurrentStation(station, true);
            listener.onPlay(station);
        }
    }

    public interface Listener {
        void onPlay(Station station);

        void onStop(Station station);

        void onFavoriteChanged(Station station, boolean isCheck);
    }
}
