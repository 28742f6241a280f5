/*
 * Shows a list driven by an EpgPresenter that onCreateView builds for the host activity's current
 * user. startLoading and stopLoading forward to it, and onDestroyView destroys it before the base
 * teardown. With no current user no view or presenter is created, and every call becomes a no-op.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.infomir.ministraphones.R;
import com.infomir.stalkertv.extensions.views.ExtendedListView;
import com.infomir.stalkertv.users.User;

public class EpgFragment extends Fragment {

    private static final String TAG = EpgFragment.class.getSimpleName();

    private EpgPresenter presenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final LicenceBaseActivity activity = (LicenceBaseActivity) getActivity();
        final User user = activity.getCurrentUser();

        // Returning null leaves presenter null, which the null checks in the forwarding methods
        // rely on.
        if (user == null) {
            return null;
        }

        final View view = inflater.inflate(R.layout.fragment_tv_epg, container, false);
        final ExtendedListView epgList = (ExtendedListView) view.findViewById(R.id.epgList);
        final TextView emptyTextView = (TextView) view.findViewById(R.id.emptyTextView);
        final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

        // A null divider together with a zero height removes the separators between rows.
        epgList.setDivider(null);
        epgList.setDividerHeight(0);
        epgList.setEmptyTextView(emptyTextView);
        epgList.setProgressBar(progressBar);

        // The presenter gets the list only after its divider, empty text and progress bar are set.
        this.presenter = new EpgPresenter(activity, epgList, user);

        return view;
    }

    public void startLoading() {

        if (presenter != null) {
            presenter.startLoading();
        }
    }

    public void stopLoading() {

        if (presenter != null) {
            presenter.stopLoading();
        }
    }

    @Override
    public void onDestroyView() {

        if (presenter != null) {
            presenter.destroy();
        }

        super.onDestroyView();
    }
}
