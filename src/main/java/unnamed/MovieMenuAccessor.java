package unnamed;

/**
 * Writes the package-private trackProvider field, which playMovie uses when play is pressed.
 */
public final class MovieMenuAccessor {
    public static void setTrackProvider(MovieMenuFragment instance, TrackProvider trackProvider) {
        instance.trackProvider = trackProvider;
    }
}
