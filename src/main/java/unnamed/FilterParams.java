/*
 * An unchanging holder for one radio filter state. The constructor takes all three values and the
 * getters only read them back; nothing checks them, so a null search text or sort passes through
 * as it is.
 */
package unnamed;

/**
 * One setting of the radio filter bar: search text, favourites only and sort order.
 */
public class FilterParams {

    private String searchText;
    private boolean favoritesOnly;
    private SortOption sortOption;

    public FilterParams(String searchText, boolean favoritesOnly, SortOption sortOption) {
        this.searchText = searchText;
        this.favoritesOnly = favoritesOnly;
        this.sortOption = sortOption;
    }

    public String getSearchText() {
        return searchText;
    }

    public boolean isFavoritesOnly() {
        return favoritesOnly;
    }

    public SortOption getSortOption() {
        return sortOption;
    }
}
