/*
 * Shows the movie list of the video club and follows the user's MovieSettings. onCreateView builds
 * the view and subscribes to getMovies on the main thread, keeping one Subscription per view;
 * onDestroyView ends it. Each emitted list replaces the adapter's rows and checks the selected
 * movie again. A row click writes the movie back to MovieSettings as the selected movie. Errors
 * stop the spinner and go to ErrorLogger.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.infomir.ministraphones.R;
import com.infomir.stalkertv.extensions.views.ExtendedListView;
import com.infomir.stalkertv.users.User;

import java.util.List;

import dagger.android.support.AndroidSupportInjection;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * The movie list of the video club: the portal's movies for the filter in force in the user's
 * MovieSettings, reloaded on each filter change. Choosing a movie makes it the selected movie.
 */
public class MoviesFragment extends ActivityAwareFragment {

    /**
     * Lives only as long as the view: it is set in onCreateView and cleared in onDestroyView.
     */
    private Subscription disposable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Injection runs before super.onCreate, so injected members are ready for anything the
        // base class does while creating the fragment.
        AndroidSupportInjection.inject(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final User user = getLicenceActivity().getCurrentUser();
        // With no current user there is nothing to load, so the base class's view is used and no
        // subscription is made.
        if (user == null) return super.onCreateView(inflater, container, savedInstanceState);
        final View result = inflater.inflate(R.layout.fragment_movies, container, false);
        final ExtendedListView moviesList = (ExtendedListView) result.findViewById(R.id.moviesList);
        final TextView emptyText = (TextView) result.findViewById(R.id.emptyTextView);
        final ProgressBar progressBar = (ProgressBar) result.findViewById(R.id.progressBar);
        final MovieSettings settings = user.getMovieSettings();
        // The row text colours come from the portal's look, held in LogoData.
        final MoviesAdapter adapter = new MoviesAdapter(getLicenceActivity(), user.getLogoData());

        emptyText.setTextColor(user.getLogoData().getTextColor());
        moviesList.setProgressBar(progressBar);
        moviesList.setEmptyTextView(emptyText);
        moviesList.setAdapter(adapter);
        // Shows the progress bar until the first answer or an error arrives.
        moviesList.setLoading(true);
        // A click only updates the selection in MovieSettings; the checked row itself is handled
        // by the list view.
        moviesList.setOnItemClickListener((parent, view, position, id) -> onMovieClicked(settings, parent, position));

        // Unsubscribed in onDestroyView.
        disposable = settings.getMovies()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        movies -> showMovies(moviesList, adapter, settings, movies),
                        error -> onLoadError(moviesList, error)
                );
        return result;
    }

    private static void onMovieClicked(MovieSettings settings, AdapterView<?> parent, int position) {
        // The adapter's item at the clicked position is always a MediaDetails, so the cast holds.
        settings.setSelectedMovie((MediaDetails) parent.getItemAtPosition(position));
    }

    /**
     * Replaces the rows, and checks the row of the selected movie when it is among them.
     */
    private static void showMovies(ExtendedListView moviesList, MoviesAdapter adapter, MovieSettings settings, List<MediaDetails> movies) {
        moviesList.setLoading(false);
        // Clear, then add, so a shorter new list leaves no old rows behind.
        adapter.clear();
        adapter.addAll(movies);

        // Old checks are dropped first, because positions from the previous list no longer match.
        moviesList.clearChoices();
        final MediaDetails selected = settings.getSelectedMovie().getValue();
        if (selected == null)
            return;
        for (int i = 0; i < movies.size(); i++) {
            // Matched by id, because each load brings new MediaDetails objects and the class does
            // not override equals.
            if (movies.get(i).getId() == selected.getId()) {
                moviesList.setItemChecked(i, true);
                break;
            }
        }
    }

    private static void onLoadError(ExtendedListView moviesList, Throwable error) {
        // Stops the spinner even on failure; the rows from the last good load stay as they were.
        moviesList.setLoading(false);
        ErrorLogger.log(error);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unsubscribing stops a late answer from filling a list view that is gone.
        if (disposable != null) {
            disposable.unsubscribe();
            disposable = null;
        }
    }

    /**
     * One row per movie: its name, and its year when known (greater than 0).
     */
    private static class MoviesAdapter extends ArrayAdapter<MediaDetails> {

        private final LogoData logoData;

        MoviesAdapter(Context context, LogoData logoData) {
            // Resource 0 is never inflated, because getView inflates the row layout itself.
            super(context, 0);
            this.logoData = logoData;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // A recycled row is reused as it is and only its text is refreshed, so every field is
            // set on every call.
            if (view == null)
                view = LayoutInflater.from(getContext()).inflate(R.layout.movie_item, parent, false);
            final MediaDetails movie = getItem(position);
            final TextView nameTextView = (TextView) view.findViewById(R.id.nameTextView);
            final TextView yearTextView = (TextView) view.findViewById(R.id.yearTextView);
            nameTextView.setText(movie.getName());
            nameTextView.setTextColor(logoData.getTextColor());
            // A year of 0 or less gives an empty year field instead of "0".
            yearTextView.setText(movie.getYear() > 0 ? String.valueOf(movie.getYear()) : "");
            yearTextView.setTextColor(logoData.getTextColor());
            return view;
        }
    }
}
