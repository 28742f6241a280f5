package unnamed;

public abstract class BaseLicencePage extends ActivityAwareFragment {

    protected abstract String getTitle();

    public void setToolbarTitle() {
        // The host must be a BaseActivity or the cast fails. A missing action bar controller is
        // skipped.
        ActionBarController actionBarController = ((BaseActivity) o()).getActionBarController();
        if (actionBarController != null) {
            actionBarController.setTitle(getTitle());
        }
    }

    @Override
    public void e(boolean isVisible) {
        super.e(isVisible);
        if (isVisible && v() && u()) {
            updateTitle();
        }
    }

    /**
     * Subclasses may extend this; LicenceAuthFragment also clears its error here.
     */
    protected void updateTitle() {
        setToolbarTitle();
    }
}
