/*
 * Adds a stream URL and a mutable favourite flag to VideoItem; RadioState sets the flag locally
 * before the portal has stored it.
 */
package unnamed;

/**
 * A radio station of the portal.
 */
public class Station extends VideoItem {

    private String url;
    private boolean favorite;

    public String getUrl() {
        return url;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }
}
