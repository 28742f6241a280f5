/*
 * Pairs a sort id with a display title. Equality and hash depend on the id alone, so an option
 * works as a selection key and in hashed collections whatever its title is.
 */
package unnamed;

/**
 * One entry of a sort spinner: the sort id (0 name, 1 name descending, 2 number, 3 number
 * descending, 4 year, 5 rating, 6 date) and its title.
 */
public class SortOption {

    private int id;
    private String title;

    public SortOption(int id, String title) {
        this.id = id;
        this.title = title;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public String toString() {
        // May return null: RadioState's default option has no title.
        return title;
    }

    /**
     * Matched by id, so a stored option is found among the options a spinner builds anew.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SortOption)) return false;
        // Example: new SortOption(2, null) equals the option with id 2 that a spinner builds with
        // a title, so the default filter finds its entry.
        return id == ((SortOption) o).id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
