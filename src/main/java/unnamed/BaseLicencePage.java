package unnamed;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

public abstract class BaseLicencePage extends ActivityAwareFragment {

    protected abstract String getTitle();

    public void setToolbarTitle() {
        // The host must be an AppCompatActivity or the cast fails. A missing action bar controller is
        // skipped.
        ActionBar actionBarController = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBarController != null) {
            actionBarController.setTitle(getTitle());
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisible) {
        super.setUserVisibleHint(isVisible);
        if (isVisible && isResumed() && isAdded()) {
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
