/*
 * Follows the activity's current channel. Each new channel clears the list, shows loading and
 * removes expired reminders; then switchMap asks the portal for that channel's guide and drops the
 * answer for any channel that is no longer current. A second subscription passes every change in
 * the stored reminders to ReminderReceiver.schedule. stopLoading clears the subscriptions so a
 * later startLoading can subscribe again, and destroy ends them for good.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.infomir.ministraphones.R;
import com.infomir.stalkertv.TvActivity;
import com.infomir.stalkertv.extensions.views.ExtendedListView;
import com.infomir.stalkertv.users.User;

import java.util.ArrayList;

import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * The programme guide of the activity's current channel. Each time the guide loads, the user's
 * expired reminders are removed; choosing a programme that has not started stores a reminder for
 * it as a ChannelDatabase notification of the user (keyed by user.hashCode(), like the cache),
 * which ReminderReceiver delivers at the programme's start.
 */
public class EpgPresenter {

    private final LicenceBaseActivity activity;
    private final ExtendedListView epgList;
    private final User user;
    private final ProgrammeAdapter adapter;
    private final CompositeSubscription subscriptions = new CompositeSubscription();
    /**
     * Set from the stream before each guide request, so addReminder can name the channel; null
     * until the first channel arrives.
     */
    private Channel channel;

    public EpgPresenter(LicenceBaseActivity activity, ExtendedListView epgList, User user) {
        this.activity = activity;
        this.epgList = epgList;
        this.user = user;

        adapter = new ProgrammeAdapter(activity, user);
        epgList.setAdapter(adapter);
        epgList.setOnItemClickListener((parent, view, position, id) -> addReminder(adapter.getItem(position)));
    }

    public void startLoading() {
        // Prevents a second startLoading from stacking pipelines.
        subscriptions.clear();
        // observeOn comes before doOnNext, so onChannelChosen touches the views on the main
        // thread. A failed guide request shows an empty list instead of ending the stream, so
        // later channels still load.
        subscriptions.add(((TvActivity) activity).getCurrentChannel()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(this::onChannelChosen)
                .switchMap(chosen -> user.getEpg(chosen.getId())
                        .doOnError(ErrorLogger::log)
                        .onErrorReturn(error -> new ArrayList<Programme>()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showProgrammes, ErrorLogger::log));
        // Every change of the stored reminders sets their alarms.
        subscriptions.add(ChannelDatabase.getInstance(activity).queryNotifications(user.hashCode())
                .subscribe(reminders -> ReminderReceiver.schedule(activity, reminders), ErrorLogger::log));
    }

    public void stopLoading() {
        subscriptions.clear();
        // Only hides the loading indicator; the programmes already shown stay.
        epgList.setLoading(false);
    }

    public void destroy() {
        subscriptions.unsubscribe();
    }

    private void onChannelChosen(Channel chosen) {
        channel = chosen;
        adapter.clear();
        epgList.setLoading(true);
        // Runs on every channel change, so expired reminders are removed even if the user never
        // taps a row.
        ChannelDatabase.getInstance(activity).removeExpiredNotifications(user.hashCode());
    }

    private void showProgrammes(ArrayList<Programme> programmes) {
        epgList.setLoading(false);
        adapter.clear();
        adapter.addAll(programmes);
    }

    /**
     * A programme already started, or already reminded of, is left as it is.
     */
    private void addReminder(Programme programme) {
        final ChannelDatabase database = ChannelDatabase.getInstance(activity);

        // isAfterNow is false for a start equal to now, so a programme starting this instant is
        // refused too; the lookup by programme id keeps one reminder per programme per user.
        if (!programme.getStart().isAfterNow() || database.queryNotification(user.hashCode(), programme.getId()) != null) {
            return;
        }

        final ChannelNotification notification = new ChannelNotification();
        notification.setId(programme.getId());
        notification.setChannelId(programme.getChannelId());
        // A null title is stored when no channel has been chosen yet.
        notification.setTitle(channel == null ? null : channel.getName());
        notification.setMessage(programme.getName());
        notification.setTime(programme.getStart());
        notification.setUserId(user.hashCode());
        // No alarm is set here; it comes from the queryNotifications subscription made in
        // startLoading.
        database.insertNotification(notification);
        // Rebinding the rows makes the tapped row query the database again and show its mark.
        adapter.notifyDataSetChanged();
    }

    /**
     * Rows of start and end time, name, and a mark on programmes with a reminder.
     */
    private static class ProgrammeAdapter extends ArrayAdapter<Programme> {

        private final User user;

        ProgrammeAdapter(Context context, User user) {
            // Resource 0, because getView inflates the row layout itself.
            super(context, 0);
            this.user = user;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.view_tv_epg_item, parent, false);
            }
            final Programme programme = getItem(position);
            final TextView time = (TextView) view.findViewById(R.id.timeTextView);
            final TextView name = (TextView) view.findViewById(R.id.nameTextView);
            final TextView reminder = (TextView) view.findViewById(R.id.reminderTextView);
            final int textColor = user.getLogoData().getTextColor();
            // One database lookup per row bind, so the mark always matches the stored reminders.
            final boolean reminded = ChannelDatabase.getInstance(getContext()).queryNotification(user.hashCode(), programme.getId()) != null;

            // Both times are formatted in 24-hour HH:mm in each DateTime's own zone, for example
            // 21:05 - 22:00.
            time.setText(programme.getStart().toString("HH:mm") + " - " + programme.getEnd().toString("HH:mm"));
            name.setText(programme.getName());
            time.setTextColor(textColor);
            name.setTextColor(textColor);
            reminder.setTextColor(textColor);
            // GONE rather than INVISIBLE, so rows without a reminder leave no space for the mark.
            reminder.setVisibility(reminded ? View.VISIBLE : View.GONE);
            return view;
        }
    }
}
