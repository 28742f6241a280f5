/*
 * Connects a list view to a reactive pipeline. The channel list and the set of protected category
 * ids are BehaviorSubjects, combined with the four filter states, so any change filters again and
 * redraws on the main thread. startLoading subscribes and starts a portal refresh; stopLoading
 * drops the subscriptions but keeps the subjects' last values; release stops playback; destroy
 * ends everything. playChannel is the one place a channel starts, whether from a tap or from the
 * remembered last channel.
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
import com.infomir.stalkertv.extensions.videoplayer.VideoPlayerView;
import com.infomir.stalkertv.extensions.views.ExtendedListView;
import com.infomir.stalkertv.users.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.subjects.BehaviorSubject;
import rx.subscriptions.CompositeSubscription;

/**
 * The TV channel list of one user. Channels come from the user's cache in ChannelDatabase at once
 * and from the portal (which refills the cache), and are shown as the user's FilterViewModel
 * filters and sorts them. A chosen channel plays in the activity's player, becomes the user's last
 * channel and the activity's current channel; with nothing playing, the last channel plays again.
 * A protected category's channels are listed, and play, only while that category is the chosen
 * one, which the parent password guards.
 */
public class ChannelsPresenter {

    private final LicenceBaseActivity activity;
    private final ExtendedListView channelsList;
    private final User user;
    private final ChannelAdapter adapter;
    /**
     * Keeps the latest list, so playLastChannel can read it and a later startLoading shows it
     * again at once.
     */
    private final BehaviorSubject<ArrayList<Channel>> channels = BehaviorSubject.create();
    /**
     * Until this has a value, combineLatest emits nothing, so the list appears only after the
     * category request succeeds or falls back to the empty set.
     */
    private final BehaviorSubject<Set<Integer>> protectedCategories = BehaviorSubject.create();
    /**
     * clear leaves this usable for the next startLoading; after unsubscribe in destroy, anything
     * added later is unsubscribed at once.
     */
    private final CompositeSubscription subscriptions = new CompositeSubscription();

    public ChannelsPresenter(LicenceBaseActivity activity, ExtendedListView channelsList, User user) {
        this.activity = activity;
        this.channelsList = channelsList;
        this.user = user;

        adapter = new ChannelAdapter(activity, user.getLogoData());
        channelsList.setAdapter(adapter);
        // A tap plays the channel directly; locked channels cannot be tapped because filter never
        // lists them.
        channelsList.setOnItemClickListener((parent, view, position, id) -> playChannel(adapter.getItem(position)));
    }

    public void startLoading() {
        final FilterViewModel filter = user.getFilterViewModel();

        // Drops the subscriptions of an earlier start, so repeated calls do not stack pipelines or
        // duplicate requests.
        subscriptions.clear();
        channelsList.setLoading(true);

        // The cache is read synchronously on the calling thread, so cached channels are ready for
        // the combined stream before the portal answers.
        final ArrayList<Channel> cached = ChannelDatabase.getInstance(activity).loadChannels(user);
        if (cached != null) {
            channels.onNext(cached);
        }

        // Categories the portal does not give (an error) are not known to be protected.
        subscriptions.add(user.getTvCategories()
                .map(ChannelsPresenter::protectedIds)
                .doOnError(ErrorLogger::log)
                .onErrorReturn(error -> Collections.emptySet())
                .subscribe(protectedCategories::onNext));
        // Emits only once all six sources have a value; after that, a change in any one of them
        // runs filter over the whole list again.
        subscriptions.add(Observable.combineLatest(channels, protectedCategories, filter.getSearchTextState(), filter.getFavoriteState(),
                filter.getCategoryState(), filter.getSortState(), ChannelsPresenter::filter)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showChannels, ErrorLogger::log));
        // Started after the combined stream is subscribed, so the fresh list flows straight into
        // it.
        refresh();
    }

    public void stopLoading() {
        // The subjects are not reset, so the last list and protected set remain for the next
        // start.
        subscriptions.clear();
        channelsList.setLoading(false);
    }

    /**
     * Loads the channels from the portal again.
     */
    public void refresh() {
        // Each successful load overwrites the user's cache before it is shown; the save runs on
        // whatever thread getChannels emits on.
        subscriptions.add(user.getChannels()
                .doOnNext(list -> ChannelDatabase.getInstance(activity).saveChannels(user, list))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(channels::onNext, this::onLoadError));
    }

    private void onLoadError(Throwable error) {
        ErrorLogger.log(error);
        // Only the loading indicator stops; a list already shown, cached or earlier, stays on
        // screen.
        channelsList.setLoading(false);
    }

    public void scrollToTop() {
        channelsList.setSelection(0);
    }

    /**
     * Stops the player and unchecks the channel's row.
     */
    public void release() {
        // Looks the player up again, so this works only while the activity still has the
        // videoPlayer view.
        getPlayer().stop();
        channelsList.clearChoices();
    }

    public void destroy() {
        subscriptions.unsubscribe();
    }

    /**
     * A null category or one with a negative id is all categories; a null sort is number order.
     */
    private static ArrayList<Channel> filter(ArrayList<Channel> channels, Set<Integer> protectedIds, String searchText, Boolean favorite, Category category, SortOption sort) {
        // Search is a case-insensitive substring match in the default locale; a null or empty text
        // matches every name, and a channel with no name fails any non-empty search.
        final String search = searchText == null ? "" : searchText.toLowerCase(Locale.getDefault());
        final ArrayList<Channel> result = new ArrayList<>();

        for (Channel channel : channels) {
            if (favorite && !channel.isFavorite()) {
                continue;
            }
            // For example, category id 5 keeps only channels in category 5, while id -1 keeps them
            // all.
            if (category != null && category.getId() >= 0 && channel.getCategoryId() != category.getId()) {
                continue;
            }
            // Checked after the category test, so with a protected category chosen its own
            // channels pass, while the channels of other protected categories stay hidden.
            if (isLocked(channel, protectedIds, category)) {
                continue;
            }
            if (!search.isEmpty() && (channel.getName() == null || !channel.getName().toLowerCase(Locale.getDefault()).contains(search))) {
                continue;
            }
            result.add(channel);
        }
        // The chosen SortOption's id selects the comparator from AppUtils.comparatorFor.
        Collections.sort(result, AppUtils.comparatorFor(sort == null ? 2 : sort.getId()));
        return result;
    }

    private static Set<Integer> protectedIds(ArrayList<Category> categories) {
        final Set<Integer> ids = new HashSet<>();
        for (Category category : categories) {
            if (category.isProtected()) {
                ids.add(category.getId());
            }
        }
        return ids;
    }

    private static boolean isLocked(Channel channel, Set<Integer> protectedIds, Category chosen) {
        // For example, a channel in protected category 7 is locked when the chosen category is
        // null, -1 or 3, and unlocked only when it is 7.
        return protectedIds.contains(channel.getCategoryId()) && (chosen == null || chosen.getId() != channel.getCategoryId());
    }

    private void showChannels(ArrayList<Channel> list) {
        channelsList.setLoading(false);
        adapter.clear();
        adapter.addAll(list);

        // Requires the activity to be a TvActivity; the value is null before any channel has
        // played.
        final Channel current = ((TvActivity) activity).getCurrentChannel().getValue();
        channelsList.clearChoices();
        // The row is checked only if the current channel is among the filtered rows.
        if (current != null && adapter.getPosition(current) > -1) {
            channelsList.setItemChecked(adapter.getPosition(current), true);
        }

        // A null URL means nothing has started, so the first list shown also resumes the last
        // channel; later redraws leave a playing stream alone.
        if (getPlayer().getUrl() == null) {
            playLastChannel();
        }
    }

    private void playLastChannel() {
        // When no channel matches, including the -1 of a fresh cache row, nothing plays.
        final int lastChannel = ChannelDatabase.getInstance(activity).loadLastChannel(user);

        // Searches the full unfiltered list, so a last channel hidden by the search or favourites
        // filter still plays, but one in an unchosen protected category does not.
        for (Channel channel : channels.getValue()) {
            if (channel.getId() == lastChannel
                    && !isLocked(channel, protectedCategories.getValue(), user.getFilterViewModel().getCategoryState().getValue())) {
                playChannel(channel);
                return;
            }
        }
    }

    private void playChannel(Channel channel) {
        final VideoPlayerView player = getPlayer();

        player.play(channel.getUrl(), null, null);
        // Stored at once, so a later start with nothing playing resumes this channel.
        ChannelDatabase.getInstance(activity).saveLastChannel(user, channel.getId());
        ((TvActivity) activity).getCurrentChannel().onNext(channel);

        // The position is -1 when the channel is filtered out, and then no row is checked.
        final int position = adapter.getPosition(channel);
        if (position > -1) {
            channelsList.setItemChecked(position, true);
        }

        // A null result leaves nothing to cancel; otherwise adding it to the subscriptions lets
        // stopLoading or destroy cancel the pending rotation.
        final Subscription rotation = AppUtils.autoRotateOnDelay(activity, player);
        if (rotation != null) {
            subscriptions.add(rotation);
        }
    }

    private VideoPlayerView getPlayer() {
        // Found anew on each call rather than kept in a field.
        return (VideoPlayerView) activity.findViewById(R.id.videoPlayer);
    }

    /**
     * Rows of number and name in the user's text colour.
     */
    private static class ChannelAdapter extends ArrayAdapter<Channel> {

        /**
         * The source of the text colour applied to both columns of every row.
         */
        private final LogoData logoData;

        ChannelAdapter(Context context, LogoData logoData) {
            // Resource 0, because getView inflates its own layout and never uses the adapter's
            // default one.
            super(context, 0);
            this.logoData = logoData;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.view_tv_channel_item, parent, false);
            }
            final Channel channel = getItem(position);
            final TextView number = (TextView) view.findViewById(R.id.numberTextView);
            final TextView name = (TextView) view.findViewById(R.id.nameTextView);

            // Converted with String.valueOf so setText receives text and not an int that would be
            // taken as a resource id.
            number.setText(String.valueOf(channel.getNumber()));
            name.setText(channel.getName());
            number.setTextColor(logoData.getTextColor());
            name.setTextColor(logoData.getTextColor());
            return view;
        }
    }
}
