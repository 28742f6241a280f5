package unnamed;

import android.content.Context;

import androidx.fragment.app.Fragment;

/**
 * Holds the host from onAttach until onDetach. Attaching to a Context that is not a
 * LicenceBaseActivity fails the cast.
 */
public class ActivityAwareFragment  extends Fragment {

    private LicenceBaseActivity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (LicenceBaseActivity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        activity = null;
    }

    public void onWindowFocusChange(boolean hasFocus) {}

    public LicenceBaseActivity getLicenceActivity() {
        return activity;
    }
}
