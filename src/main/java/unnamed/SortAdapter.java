/*
 * Fills a spinner with SortOption titles from AppUtils. One bind routine serves both the closed
 * spinner and its drop-down, so both use the user's LogoData text colour, read at construction.
 * The constructor chosen decides which option list the spinner offers.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.infomir.ministraphones.R;
import com.infomir.stalkertv.users.User;

/**
 * Sort choices of a filter bar, in the user's text colour: the channel (and station) orders, or
 * the video club's orders.
 */
public class SortAdapter extends ArrayAdapter<SortOption> {

    private final LogoData logoData;

    public SortAdapter(Context context, User user) {
        super(context, 0, AppUtils.getChannelSortOptions(context));
        logoData = user.getLogoData();
    }

    /**
     * The flag is passed on to AppUtils.getVideoSortOptions.
     */
    public SortAdapter(Context context, boolean allOptions, User user) {
        super(context, 0, AppUtils.getVideoSortOptions(context, allOptions));
        logoData = user.getLogoData();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bind(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bind(position, convertView, parent);
    }

    private View bind(int position, View convertView, ViewGroup parent) {
        // The cast requires the item layout's root to be a TextView. A recycled view is reused as
        // it is, so its text and colour are set again on every call.
        TextView text = (TextView) convertView;
        if (text == null) {
            text = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.view_spinner_item, parent, false);
        }
        // An option with a null title shows as empty text.
        text.setText(getItem(position).getTitle());
        text.setTextColor(logoData.getTextColor());
        return text;
    }
}
