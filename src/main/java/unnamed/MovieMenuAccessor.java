package unnamed;

/**
 * Writes the package-private presenter field, which playMovie uses when play is pressed.
 */
public final class MovieMenuAccessor {
    public static void setPresenter(MovieMenuFragment instance, TrackProvider trackProvider) {
        instance.presenter = trackProvider;
    }
}
