/*
 * Turns broadcast registration into an RxJava 1 Observable of Intents whose receiver lives exactly
 * as long as one subscription. Each subscriber runs the create lambda and so gets its own
 * receiver.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import rx.Emitter;
import rx.Observable;

public final class ActionReceiverRx {

    private ActionReceiverRx() {
    }

    /**
     * The broadcasts matching the filter, from this app or the system, received while subscribed: a
     * receiver is registered on subscribe and unregistered on unsubscribe.
     */
    public static Observable<Intent> register(Context context, IntentFilter filter) {
        // BUFFER keeps intents that arrive faster than the subscriber requests them, so none are
        // dropped.
        return Observable.create(emitter -> {
            BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent intent) {
                    emitter.onNext(intent);
                }
            };
            AppUtils.registerReceiver(context, receiver, filter, Context.RECEIVER_NOT_EXPORTED);
            // Without this cancellation the receiver would stay registered after unsubscribe,
            // still holding the context and emitter.
            emitter.setCancellation(() -> context.unregisterReceiver(receiver));
        }, Emitter.BackpressureMode.BUFFER);
    }
}
