package unnamed;

/**
 * Assigns a TrackProvider to a fragment's package-private externalTrackSource field.
 */
public final class TrackSelectionFragmentInjector
{
    public static void injectTrackSource(TrackSelectionFragment fragment, TrackProvider trackProvider)
    {
        fragment.externalTrackSource = trackProvider;
    }
}
