/*
 * Holds one user's video-club filter and turns it into a stream of movie lists. Each setter
 * updates its field and then emits on changes. getMovies switchMaps over changes, so every
 * emission starts a new portal query, and an answer still in flight for an older filter is
 * dropped. The portal query receives the category, the genre and the search text. Favourites-only
 * and the sort are applied afterwards in arrange, which copies the list. The sort lives in a
 * subject of its own so that views can also follow it.
 */
package unnamed;

import com.infomir.stalkertv.users.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import rx.Observable;
import rx.subjects.BehaviorSubject;

/**
 * The video-club state of one user: the filter (search, favourites only, category, genre, sort)
 * and the selected movie. A null category or genre, or one with a negative id, means all.
 */
public class MovieSettings {

    private final User user;
    /**
     * Volatile fields let the switchMap lambda see values set on another thread. Search starts
     * empty rather than null.
     */
    private volatile String searchQuery = "";
    private volatile boolean favoritesOnly;
    private volatile Category category;
    private volatile Genre genre;
    private final BehaviorSubject<SortOption> sort = BehaviorSubject.create((SortOption) null);
    /**
     * Created without a value, so getValue gives null until a movie is chosen.
     */
    private final BehaviorSubject<MediaDetails> selectedMovie = BehaviorSubject.create();
    // Emits on every filter change; getMovies queries the portal again for each.
    private final BehaviorSubject<MovieSettings> changes;

    public MovieSettings(User user) {
        this.user = user;
        // Seeded with this, so the first subscriber to getMovies starts loading at once, without
        // waiting for a setter.
        this.changes = BehaviorSubject.create(this);
    }

    public String getSearchQuery() {
        return searchQuery;
    }

    public void setSearchQuery(String searchQuery) {
        this.searchQuery = searchQuery;
        changes.onNext(this);
    }

    public boolean isFavoritesOnly() {
        return favoritesOnly;
    }

    public void setFavoritesOnly(boolean favoritesOnly) {
        this.favoritesOnly = favoritesOnly;
        changes.onNext(this);
    }

    public Category getCategory() {
        return category;
    }

    /**
     * A new category starts with all its genres. The filter picks the genre spinner's first row
     * just before, while the genre list may still be the one in force before (it is narrowed to
     * the category in the background): that genre is dropped here.
     */
    public void setCategory(Category category) {
        this.category = category;
        // This runs before the emission, so the single query that follows already goes out without
        // a genre.
        this.genre = null;
        changes.onNext(this);
    }

    public Genre getGenre() {
        return genre;
    }

    public void setGenre(Genre genre) {
        this.genre = genre;
        changes.onNext(this);
    }

    public BehaviorSubject<SortOption> getSort() {
        return sort;
    }

    public void setSort(SortOption option) {
        // The sort subject is updated before changes emits, because getMovies reads
        // sort.getValue() when it handles that emission.
        sort.onNext(option);
        changes.onNext(this);
    }

    /**
     * Both lists come straight from the user's own streams; the filter does not narrow them.
     */
    public Observable<ArrayList<Category>> getCategories() {
        return user.getVodCategories();
    }

    public Observable<ArrayList<Genre>> getGenres() {
        return user.getVodGenres();
    }

    /**
     * The portal's movies for the filter in force, loaded again on each change; a newer change
     * drops the answer to an older one. Favourites only and the sort are applied here.
     */
    public Observable<ArrayList<MediaDetails>> getMovies() {
        return changes.switchMap(settings -> {
            // All values are read when the change arrives, not when the answer comes back, so a
            // slow answer is arranged with the filter it was asked for.
            final boolean onlyFavorites = favoritesOnly;
            final SortOption option = sort.getValue();
            // Null means all, sent as -1. For example, category 3 with no genre and search "ab"
            // asks the portal for (3, -1, "ab").
            return user.getMovies(category == null ? -1 : category.getId(), genre == null ? -1 : genre.getId(), searchQuery)
                    .map(list -> arrange(list, onlyFavorites, option));
        });
    }

    private static ArrayList<MediaDetails> arrange(ArrayList<MediaDetails> list, boolean onlyFavorites, SortOption option) {
        // A new list is built, so the portal's list is never reordered in place.
        ArrayList<MediaDetails> result = new ArrayList<>();
        for (MediaDetails movie : list) {
            // Reads the favourite subject's current value, so favourites marked since loading
            // count here.
            if (!onlyFavorites || movie.getFavorite().getValue())
                result.add(movie);
        }
        if (option != null)
            Collections.sort(result, comparatorFor(option.getId()));
        return result;
    }

    /**
     * 0 name, 1 name descending, 4 year, 5 rating, 6 date added; year, rating and date put the
     * newest or best first.
     */
    private static Comparator<MediaDetails> comparatorFor(int sortId) {
        // For ids not handled below, such as 2 or 3, the default branch sorts by name ascending,
        // the same as 0.
        switch (sortId) {
            case 1:
                // The arguments are swapped for descending order. For example, "Film 10" comes
                // before "Film 9", since 10 > 9 under NaturalOrder.
                return (a, b) -> NaturalOrder.compare(b.getName(), a.getName());
            case 4:
                return (a, b) -> Integer.compare(b.getYear(), a.getYear());
            case 5:
                // Rating sorting uses the IMDb rating only; the Kinopoisk rating is not used.
                return (a, b) -> Double.compare(b.getImdbRating(), a.getImdbRating());
            case 6:
                // NaturalOrder compares the digit runs of "yyyy-MM-dd" by value. So "2021-12-01"
                // vs "2021-03-05" ties on 2021, then 12 > 3, and the December date comes first.
                return (a, b) -> NaturalOrder.compare(b.getAdded(), a.getAdded());
            default:
                return (a, b) -> NaturalOrder.compare(a.getName(), b.getName());
        }
    }

    public BehaviorSubject<MediaDetails> getSelectedMovie() {
        return selectedMovie;
    }

    public void setSelectedMovie(MediaDetails movie) {
        // A choice is pushed here for any observer of the selected movie; the movie list does not
        // reload.
        selectedMovie.onNext(movie);
    }
}
