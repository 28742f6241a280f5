/*
 * Shows a channel list and hands its loading, refreshing, scrolling and releasing to a
 * ChannelsPresenter that onCreateView builds from the host activity's current user. Every public
 * method forwards to that presenter and does nothing while it is null, which is the case when no
 * user was present and no view was made. onDestroyView destroys the presenter before the base
 * class tears down the view.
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

public class ChannelsFragment extends Fragment {

    /**
     * Assigned only in onCreateView and never reset, so after onDestroyView it still refers to the
     * destroyed presenter until a new view is created.
     */
    private ChannelsPresenter presenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host must be a LicenceBaseActivity, otherwise this cast throws ClassCastException.
        final LicenceBaseActivity activity = (LicenceBaseActivity) getActivity();
        final User user = activity.getCurrentUser();

        if (user == null) {
            // With no user the fragment has no view and the presenter stays unset, so
            // startLoading, refresh and the other forwarders become no-ops.
            return null;
        }

        final View view = inflater.inflate(R.layout.fragment_tv_channels, container, false);
        final ExtendedListView channelsList = (ExtendedListView) view.findViewById(R.id.channelsList);
        final TextView message = (TextView) view.findViewById(R.id.emptyTextView);
        final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

        presenter = new ChannelsPresenter(activity, channelsList, user);
        channelsList.setEmptyTextView(message);
        channelsList.setProgressBar(progressBar);

        return view;
    }

    @Override
    public void onDestroyView() {

        if (presenter != null) {
            presenter.destroy();
        }

        super.onDestroyView();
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

    public void refresh() {

        if (presenter != null) {
            presenter.refresh();
        }
    }

    public void scrollToTop() {

        if (presenter != null) {
            presenter.scrollToTop();
        }
    }

    public void release() {

        if (presenter != null) {
            presenter.release();
        }
    }
}
