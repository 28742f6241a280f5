/*
 * Assigns the given TrackProvider straight to a MoviesActivity's trackProvider field, overwriting
 * it.
 */
package unnamed;

import com.infomir.stalkertv.MoviesActivity;

public final class MoviesActivityInjector {

    public static void setTrackProvider(MoviesActivity activity, TrackProvider trackProvider) {
        activity.trackProvider = trackProvider;
    }
}
