package unnamed;

/**
 * Groups the injector interface and base class bound to MoviesFragment.
 */
public abstract class MoviesInjectorHolder {

    public interface MoviesInjector extends axd<MoviesFragment> {
        abstract class MoviesInjectorBase extends axd.a<MoviesFragment> {
        }
    }
}
