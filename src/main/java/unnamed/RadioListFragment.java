/*
 * Shows the current user's radio stations in a list and drives playback through a bound
 * RadioService. onCreateView wires three RxJava subscriptions on the user's RadioState: the
 * station list, the current station and playback errors. Each is delivered on the main thread and
 * gathered in one CompositeSubscription. onViewCreated then starts and binds the service. Play and
 * stop taps from the adapter reach the service only after the connection has set radioService, and
 * onDestroyView unbinds and unsubscribes.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.infomir.ministraphones.R;
import com.infomir.stalkertv.extensions.views.ExtendedListView;
import com.infomir.stalkertv.services.RadioService;
import com.infomir.stalkertv.users.User;

import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

public class RadioListFragment extends ActivityAwareFragment {

    private CompositeSubscription subscriptions;
    private User user;
    private RadioState radioState;
    private RadioAdapter adapter;
    /**
     * Set from bindService's result and from the connection callbacks. unbindRadioService calls
     * unbindService only while it is true.
     */
    private boolean bound;
    /**
     * Null until onServiceConnected and again after onServiceDisconnected. isPlaying and the play
     * and stop taps all check it.
     */
    private RadioService radioService;

    // ==========================================================================================
    // View Creation
    // ==========================================================================================

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.user = getLicenceActivity().getCurrentUser();
        this.radioState = user == null ? null : user.getRadioState();
        // Without a user or radio state, no view is created and none of the fields below are set,
        // so onDestroyView checks subscriptions for null.
        if (radioState == null) {
            return null;
        }
        this.subscriptions = new CompositeSubscription();
        this.adapter = createAdapter();

        View v = inflater.inflate(R.layout.fragment_radio, container, false);
        ExtendedListView radioList = (ExtendedListView) v.findViewById(R.id.radioList);
        ProgressBar progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        TextView emptyText = (TextView) v.findViewById(R.id.emptyTextView);
        radioList.setProgressBar(progressBar);
        radioList.setEmptyTextView(emptyText);
        radioList.setAdapter(adapter);
        // The list starts in its loading state. showStations or onLoadError clears it when the
        // first station result or error arrives.
        radioList.setLoading(true);
        radioList.setItemsCanFocus(true);

        subscriptions.add(loadStations(radioList, adapter));
        subscriptions.add(subscribeSelection(radioList, adapter));
        subscriptions.add(subscribePlaybackErrors(adapter));
        return v;
    }

    private Subscription subscribePlaybackErrors(RadioAdapter adapter) {
        return radioState.getPlaybackErrors()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(error -> {
                    onPlaybackError(adapter, error);
                });
    }
    private void onPlaybackError(RadioAdapter adapter, Throwable error) {
        // The adapter is reset to the state's current station with the service's playing flag, and
        // then the error is shown as a short toast. The error itself is not inspected.
        adapter.setCurrentStation(radioState.getCurrentStation().getValue(), isPlaying());
        Toast.makeText(getContext(), getString(R.string.playback_error), Toast.LENGTH_SHORT).show();
    }
    private RadioAdapter createAdapter() {
        return new RadioAdapter(
                getLicenceActivity(),
                new RadioAdapter.Listener() {
                    @Override
                    public void onPlay(Station station) {
                        // A play tap before the service connects does nothing: the station is
                        // neither stored nor played.
                        if (radioService != null) {
                            radioState.setCurrentStation(station);
                            radioService.play();
                        }
                    }

                    @Override
                    public void onStop(Station station) {
                        if (radioService != null) {
                            radioService.stop();
                        }
                    }

                    @Override
                    public void onFavoriteChanged(Station station, boolean isCheck) {
                        // Favourite state is stored in RadioState and the list is redrawn at once.
                        radioState.setFavorite(station, isCheck);
                        adapter.notifyDataSetChanged();
                    }
                },
                user
        );
    }

    private Subscription subscribeSelection(ExtendedListView stationList, RadioAdapter adapter) {
        // Null stations are filtered out, so each emission marks a real station in the adapter and
        // scrolls to it. Errors go to ErrorLogger.
        return radioState.getCurrentStation()
                .observeOn(AndroidSchedulers.mainThread())
                .filter(RadioListFragment::isNotNull)
                .subscribe(station -> {
                    showCurrentStation(adapter, stationList, station);
                }, ErrorLogger::log);
    }
    private static boolean isNotNull(Station station) {
        return station != null;
    }
    private void showCurrentStation(RadioAdapter adapter, ExtendedListView radioList, Station station) {
        adapter.setCurrentStation(station, isPlaying());
        scrollToStation(radioList, adapter, station);
    }

    private Subscription loadStations(ExtendedListView stationList, RadioAdapter adapter) {
        return radioState.getStations()
                .observeOn(AndroidSchedulers.mainThread())
                .distinctUntilChanged()
                .subscribe(stationListResult -> {
                    showStations(stationList, adapter, stationListResult);
                }, error -> {
                    onLoadError(stationList, error);
                });
    }
    /**
     * Replaces the adapter's whole content with the new list and ends the loading state.
     */
    private static void showStations(ExtendedListView stationList, RadioAdapter adapter, List stationListResult) {
        stationList.setLoading(false);

        adapter.clear();
        adapter.addAll(stationListResult);
        adapter.notifyDataSetChanged();
    }
    private static void onLoadError(ExtendedListView stationList, Throwable error) {
        stationList.setLoading(false);
    }

    private void scrollToStation(ExtendedListView radioList, RadioAdapter adapter, Station station) {
        int position = adapter.getPosition(station);
        // A station already between the first and last visible rows is left as it is, so the list
        // does not jump. Otherwise it is checked and moved into view.
        if (position >= radioList.getFirstVisiblePosition() && position <= radioList.getLastVisiblePosition()) {
            return;
        }
        radioList.setItemChecked(position, true);
        radioList.setSelection(position);
    }

    private boolean isPlaying() {
        return radioService != null && radioService.isPlaying();
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        startRadioService();
    }
    // ==========================================================================================
    // View Destruction
    // ==========================================================================================

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // bound is true from a successful bindService on, so the binding is undone even before its
        // connection arrives, and no connection reaches this view afterwards.
        unbindRadioService();
        if (subscriptions != null) {
            subscriptions.unsubscribe();
        }
        subscriptions = null;
        radioState = null;
    }

    // ==========================================================================================
    // Service
    // ==========================================================================================

    private void startRadioService() {
        Intent intent = new Intent(getContext(), RadioService.class);
        // The service is started as well as bound, so it keeps running after onDestroyView
        // unbinds, until it is stopped.
        getActivity().startService(intent);
        bindRadioService();
    }
    private void bindRadioService() {
        Intent serviceIntent = new Intent(getContext(), RadioService.class);
        bound = getActivity().bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }
    private void unbindRadioService() {
        if (bound) {
            // bound is cleared before unbindService, so a second call does nothing.
            bound = false;
            getActivity().unbindService(serviceConnection);
        }
    }

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            bound = true;
            // The cast to RadioService.RadioBinder holds only because this connection is bound to
            // RadioService.
            RadioService.RadioBinder radioBinder = (RadioService.RadioBinder) service;
            radioService = radioBinder.getService();

            // After onDestroyView there is no radio state and no list to refresh.
            if (adapter != null && radioState != null) {
                adapter.setCurrentStation(radioState.getCurrentStation().getValue(), isPlaying());
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Called when the service connection is lost. radioService becomes null, so taps are
            // ignored and isPlaying reports false until it reconnects.
            bound = false;
            radioService = null;
        }
    };
}
