/*
 * Shows Genre items in a spinner and narrows them by category id through a Filter. addAll copies
 * each batch into three lists: ArrayAdapter's own list, allGenres (the filter's source) and
 * filteredGenres. Only filteredGenres backs getCount, getItem and the row views. The filter builds
 * a fresh list on its worker thread, and publishResults swaps that list in and redraws. Rows reuse
 * convertView or inflate view_spinner_item, coloured from LogoData read in the constructor.
 */
package unnamed;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.infomir.ministraphones.R;
import com.infomir.stalkertv.users.User;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GenreFilterAdapter extends ArrayAdapter implements Filterable {

    private LogoData settings;
    /**
     * Replaced wholesale by publishResults, so later addAll calls append to whichever list the
     * last filter produced.
     */
    private List<Genre> filteredGenres;
    private List<Genre> allGenres;

    @Override
    public Object getItem(int i) {
        return getGenreAt(i);
    }

    public GenreFilterAdapter(Context context, User user) {
        super(context, 0);
        settings = user.getLogoData();
        // Filtered on a worker thread while addAll may run on the main thread.
        allGenres = new CopyOnWriteArrayList<>();
        filteredGenres = new ArrayList<>();
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        Genre genre = getGenreAt(i);
        if (genre == null) {
            return convertView;
        }
        View view = convertView;
        if (convertView == null) {
            view = LayoutInflater.from(getContext())
                    .inflate(R.layout.view_spinner_item, parent, false);
        }
        TextView text = (TextView) view;
        text.setText(AppUtils.capitalize(genre.getTitle()));
        text.setTextColor(settings.getTextColor());
        Drawable d = AppUtils.getDrawable(getContext(), R.drawable.ic_genre);
        if (d != null) {
            // After a filter pass, index 0 is the all-genres entry, so its icon takes the text
            // colour and every later row takes the accent colour.
            if (i > 0) {
                d.setColorFilter(settings.getAccentColor(), PorterDuff.Mode.SRC_ATOP);
            } else {
                d.setColorFilter(settings.getTextColor(), PorterDuff.Mode.SRC_ATOP);
            }
        }
        text.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);

        return view;
    }

    @Override
    public View getDropDownView(int i, View convertView, ViewGroup parent) {
        Genre genre = getGenreAt(i);
        if (genre == null) {
            return convertView;
        }
        View view = convertView;
        if (convertView == null) {
            view = LayoutInflater.from(getContext())
                    .inflate(R.layout.view_spinner_item, parent, false);
        }
        TextView text = (TextView) view;
        text.setText(AppUtils.capitalize(genre.getTitle()));
        text.setTextColor(settings.getTextColor());

        return view;
    }

    public Genre getGenreAt(int i) {
        // Throws IndexOutOfBoundsException for a position outside filteredGenres.
        return filteredGenres.get(i);
    }

    @Override
    public int getCount() {
        return filteredGenres.size();
    }

    @Override
    public void addAll(Collection collection) {
        super.addAll(collection);
        // allGenres only grows; filtering reads it and never removes from it.
        allGenres.addAll(collection);
        filteredGenres.addAll(collection);
    }

    // Keeps the "all genres" entry plus the genres whose category id equals the constraint.
    private Filter genreFilter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            FilterResults results = new FilterResults();
            List<Genre> filterList = new ArrayList<>();
            // The all-genres entry always comes first, even when no genre matches, so a result
            // never has fewer than one item.
            filterList.add(new Genre(-1, getContext().getString(R.string.all_genres), -1));
            for (Genre genre : allGenres) {
                // Ids are compared as decimal strings, and the constraint must not be null. E.g.
                // ids 3, 5, 3 with constraint "3" give [all, first, third] and count 3, while a
                // constraint of "30" would not match id 3.
                if (String.valueOf(genre.getCategoryId()).equals(constraint.toString())) {
                    filterList.add(genre);
                }
            }
            results.count = filterList.size();
            results.values = filterList;
            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence charSequence, FilterResults results) {
            // Runs on the main thread, so getCount and getView see the new list only from here on.
            filteredGenres = (List<Genre>) results.values;
            notifyDataSetChanged();
        }
    };

    @Override
    public Filter getFilter() {
        return genreFilter;
    }
}
