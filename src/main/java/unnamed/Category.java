/*
 * A value type filled only by JSON deserialisation. Two categories with the same id are equal even
 * if their titles or protected flags differ.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

/**
 * A category of TV channels or of movies. A negative id stands for all categories; a protected
 * category is shown only after the parent password.
 */
public class Category {

    private int id;
    private String title;
    /**
     * protected is a Java keyword, so the JSON key is mapped onto a field with a different name.
     */
    @SerializedName("protected")
    private boolean isProtected;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public boolean isProtected() {
        return isProtected;
    }

    /**
     * Matched by id, so a category kept in the filter is found again in a reloaded list.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Category)) return false;
        return id == ((Category) o).id;
    }

    @Override
    public int hashCode() {
        // Consistent with equals: equal ids give equal hashes.
        return id;
    }
}
