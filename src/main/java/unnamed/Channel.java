/*
 * Channel data set through a single constructor. id, name and number go into fields inherited from
 * VideoItem; the stream, logo, category and favourite flag are held here.
 */
package unnamed;

/**
 * A TV channel of the portal.
 */
public class Channel extends VideoItem {

    /**
     * The stream address, handed unchanged to the player by ChannelsPresenter.
     */
    private String url;
    private String logo;
    /**
     * Compared with a category's id both when filtering and when deciding whether the channel is
     * locked.
     */
    private int categoryId;
    private boolean favorite;

    public Channel(int id, String name, int number, String url, String logo, int categoryId, boolean favorite) {
        this.id = id;
        this.name = name;
        this.number = number;
        this.url = url;
        this.logo = logo;
        this.categoryId = categoryId;
        this.favorite = favorite;
    }

    public String getUrl() {
        return url;
    }

    public String getLogo() {
        return logo;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public boolean isFavorite() {
        return favorite;
    }
}
