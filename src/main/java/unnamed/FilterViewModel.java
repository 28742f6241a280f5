/*
 * Holds each filter value in its own BehaviorSubject. A setter pushes the new value with onNext,
 * and the plain getters read the latest one back with getValue. The get…State accessors hand out
 * the subjects themselves, so an observer receives the current value at once and then every later
 * change. The values are independent; changing one never resets another.
 */
package unnamed;

import rx.subjects.BehaviorSubject;

/**
 * The TV filter of one user: search text, favourites only, category and sort. Each value is a
 * subject that starts with its current value, so the channel list can follow every change. A null
 * category means all categories; a null sort means the default order.
 */
public class FilterViewModel {

    /**
     * Starts at "" and false, so getSearchText and isFavorite never find an empty subject.
     */
    private final BehaviorSubject<String> searchTextState = BehaviorSubject.create("");
    private final BehaviorSubject<Boolean> favoriteState = BehaviorSubject.create(false);
    private final BehaviorSubject<Category> categoryState = BehaviorSubject.create((Category) null);
    private final BehaviorSubject<SortOption> sortState = BehaviorSubject.create((SortOption) null);

    public String getSearchText() {
        return searchTextState.getValue();
    }

    public void setSearchText(String searchText) {
        searchTextState.onNext(searchText);
    }

    public boolean isFavorite() {
        // The Boolean is unboxed here; it stays non-null as long as setFavorite, which takes a
        // primitive, is the only way in.
        return favoriteState.getValue();
    }

    public void setFavorite(boolean favorite) {
        favoriteState.onNext(favorite);
    }

    public void setCategory(Category category) {
        categoryState.onNext(category);
    }

    public void setSort(SortOption sort) {
        sortState.onNext(sort);
    }

    /**
     * The caller gets the live subject, so it can both observe and push values, bypassing the
     * setters.
     */
    public BehaviorSubject<String> getSearchTextState() {
        return searchTextState;
    }

    public BehaviorSubject<Boolean> getFavoriteState() {
        return favoriteState;
    }

    public BehaviorSubject<Category> getCategoryState() {
        return categoryState;
    }

    public BehaviorSubject<SortOption> getSortState() {
        return sortState;
    }
}
