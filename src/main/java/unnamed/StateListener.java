package unnamed;

/**
 * Source of state changes that an ObserverRegistry registers an observer with.
 */
public interface StateListener {

}
