/*
 * A plain genre value object whose equality and hash use only the id.
 */
package unnamed;

/**
 * A movie genre, belonging to one video-club category. The id -1 stands for all genres.
 */
public class Genre {

    private int id;
    private String title;
    private int categoryId;

    public Genre(int id, String title, int categoryId) {
        this.id = id;
        this.title = title;
        this.categoryId = categoryId;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getCategoryId() {
        return categoryId;
    }

    /**
     * Matched by id, so a genre kept in the settings is found again in a reloaded list.
     */
    @Override
    public boolean equals(Object o) {
        // Title and category are ignored, so two genres with id 7 are equal even if their titles
        // differ.
        if (this == o) return true;
        if (!(o instanceof Genre)) return false;
        return id == ((Genre) o).id;
    }

    @Override
    public int hashCode() {
        // The hash is the id itself, which keeps it consistent with equals.
        return id;
    }
}
