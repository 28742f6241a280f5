/*
 * Assigns the presenter directly to the fragment's package-visible field.
 */
package unnamed;

public final class PresenterBinder {
    public static void bindPresenter(AddAccountFragment target, AddAccountPresenter presenter){
        target.presenter = presenter;
    }
}
