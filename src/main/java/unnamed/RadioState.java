/*
 * Combines the portal's station list with the current FilterParams into the list the radio screen
 * shows, through BehaviorSubjects that hand the latest list and filter to late subscribers. The
 * list subject is filled only once getStations is subscribed; setFilter and setFavorite then push
 * new values that recompute the filtered list. The current station and the playback errors are
 * separate subjects that other parts publish to and read from.
 */
package unnamed;

import com.infomir.stalkertv.users.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import rx.Observable;
import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;

/**
 * The radio section of one user: the portal's stations seen through the filter bar, the current
 * station and the playback errors that RadioService reports.
 */
public class RadioState {

    private final User user;
    /**
     * Holds the last list loaded from the portal; setFavorite re-emits this same list object so
     * the combined stream filters it again.
     */
    private final BehaviorSubject<ArrayList<Station>> stations = BehaviorSubject.create();
    // Starts with no search, all stations, and the number order (sort id 2).
    private final BehaviorSubject<FilterParams> filter = BehaviorSubject.create(new FilterParams("", false, new SortOption(2, null)));
    private final BehaviorSubject<Station> currentStation = BehaviorSubject.create();
    private final PublishSubject<Throwable> playbackErrors = PublishSubject.create();

    public RadioState(User user) {
        this.user = user;
    }

    /**
     * Loads the stations from the portal, then emits a new filtered and sorted list whenever the
     * filter or a favourite changes.
     */
    public Observable<List<Station>> getStations() {
        // switchMap drops the previous combination when the portal emits a new list, so only one
        // combineLatest runs at a time. It emits as soon as both subjects have a value, which the
        // filter's initial value makes immediate.
        return user.getRadioStations()
                .switchMap(list -> {
                    stations.onNext(list);
                    return Observable.combineLatest(stations, filter, RadioState::applyFilter);
                });
    }

    private static List<Station> applyFilter(ArrayList<Station> all, FilterParams params) {
        List<Station> result = new ArrayList<>();
        // The search is case-insensitive in the default locale. Null or empty text matches every
        // station, and a station without a name is dropped only while a search is set.
        String search = params.getSearchText() == null ? "" : params.getSearchText().toLowerCase(Locale.getDefault());
        for (Station station : all) {
            if (params.isFavoritesOnly() && !station.isFavorite())
                continue;
            if (!search.isEmpty() && (station.getName() == null || !station.getName().toLowerCase(Locale.getDefault()).contains(search)))
                continue;
            result.add(station);
        }
        // A filter without a sort option falls back to sort id 2, the same order as the initial
        // filter.
        int sortId = params.getSortOption() == null ? 2 : params.getSortOption().getId();
        // Only the new result list is sorted, so the stored list keeps the portal's order.
        Collections.sort(result, AppUtils.comparatorFor(sortId));
        return result;
    }

    public BehaviorSubject<Station> getCurrentStation() {
        return currentStation;
    }

    public void setCurrentStation(Station station) {
        currentStation.onNext(station);
    }

    /**
     * RadioService sends its playback errors here.
     */
    public PublishSubject<Throwable> getPlaybackErrors() {
        return playbackErrors;
    }

    /**
     * Marks the station at once, stores the mark at the portal, and lets the list follow it.
     */
    public void setFavorite(Station station, boolean favorite) {
        station.setFavorite(favorite);
        // The local mark is set before the portal call. The call's result is ignored and a failure
        // is only logged, so the local mark stays even when storing it fails.
        user.setFavorite("radio", station.getId(), favorite).subscribe(ok -> {
        }, ErrorLogger::log);
        // Null until getStations has loaded a list; in that case there is nothing to filter again.
        ArrayList<Station> list = stations.getValue();
        if (list != null)
            stations.onNext(list);
    }

    public void setFilter(FilterParams params) {
        filter.onNext(params);
    }

    /**
     * These read the filter subject's latest value, which exists from construction thanks to its
     * initial FilterParams.
     */
    public String getSearchText() {
        return filter.getValue().getSearchText();
    }

    public boolean isFavoritesOnly() {
        return filter.getValue().isFavoritesOnly();
    }

    public SortOption getSortOption() {
        return filter.getValue().getSortOption();
    }
}
