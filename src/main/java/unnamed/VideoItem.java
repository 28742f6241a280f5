/*
 * Holds id, name and number for subclasses to fill, exposing them read-only. Equality rests on id
 * alone, and hashCode returns that id so equal items hash alike.
 */
package unnamed;

/**
 * A numbered, named item of a list (a TV channel or a radio station). AppUtils.comparatorFor sorts
 * these by name or number.
 */
public class VideoItem {

    protected int id;
    protected String name;
    protected int number;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getNumber() {
        return number;
    }

    /**
     * Two items are the same when they are of one class and have one id, so an item found again
     * in a reloaded list matches the old one.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass rather than instanceof, so an item of a subclass never equals one of another
        // class with the same id.
        if (o == null || getClass() != o.getClass()) return false;
        return id == ((VideoItem) o).id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
