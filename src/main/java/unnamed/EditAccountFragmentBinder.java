package unnamed;

public final class EditAccountFragmentBinder {
    /**
     * Sets the package-private field. This must happen before the fragment's onCreate calls attachView
     * on the presenter.
     */
    public static void bindPresenter(EditAccountFragment target, AddAccountPresenter presenter) {
        target.presenter = presenter;
    }
}
