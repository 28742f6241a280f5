/*
 * A video-club item filled from the portal's JSON. There is no constructor and no setter, so the
 * getters return what was parsed. Lists are returned as the objects themselves, not copies. The
 * favourite flag is the one piece that can change: getFavorite wraps the parsed value in a
 * BehaviorSubject on first call, and from then on the subject, not the field, carries the current
 * favourite state.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import rx.subjects.BehaviorSubject;

/**
 * A movie or a series of the video club, with its description and its files. A series has
 * seasons.
 */
public class MediaDetails {

    private int id;
    private String name;
    private String originalName;
    private int year;
    private double kinopoiskRating;
    private double imdbRating;
    /**
     * Only the genre ids matter when compared, because Genre equals by id.
     */
    private ArrayList<Genre> genres;
    private String director;
    private String actors;
    private String description;
    private String posterPath;
    private int categoryId;
    /**
     * Compared as text when sorting by date added, in MovieSettings.
     */
    private String added;
    /**
     * Only the value the portal sent; it never changes after getFavorite creates the subject.
     */
    private boolean favorite;
    private ArrayList<MediaTrack> tracks;
    private ArrayList<String> seasons;

    /**
     * Made on first use from the favourite flag the portal sent; not part of the JSON.
     */
    private transient BehaviorSubject<Boolean> favoriteState;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getOriginalName() {
        return originalName;
    }

    public int getYear() {
        return year;
    }

    public double getKinopoiskRating() {
        return kinopoiskRating;
    }

    public double getImdbRating() {
        return imdbRating;
    }

    public ArrayList<Genre> getGenres() {
        return genres;
    }

    public String getDirector() {
        return director;
    }

    public String getActors() {
        return actors;
    }

    public String getDescription() {
        return description;
    }

    public String getPosterPath() {
        return posterPath;
    }

    public int getCategoryId() {
        return categoryId;
    }

    /**
     * The day the movie was added to the portal, as "yyyy-MM-dd".
     */
    public String getAdded() {
        return added;
    }

    public List<MediaTrack> getTracks() {
        return tracks;
    }

    public ArrayList<String> getSeasons() {
        return seasons;
    }

    public boolean hasSeasons() {
        // Both a null list and an empty list mean the item is not a series.
        return seasons != null && !seasons.isEmpty();
    }

    /**
     * Synchronized so that two threads calling first at the same moment still share a single
     * subject; otherwise one thread's favourite changes could be lost on a second subject.
     */
    public synchronized BehaviorSubject<Boolean> getFavorite() {
        if (favoriteState == null)
            favoriteState = BehaviorSubject.create(favorite);
        return favoriteState;
    }
}
