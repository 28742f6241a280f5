/*
 * Wraps view listeners as Observables made with Observable.create and an emitter, so each
 * subscription installs a listener and its cancellation removes it again. filled builds on
 * textChanges, adding an initial value before the later changes.
 */
package unnamed;

import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import rx.Emitter;
import rx.Observable;

/**
 * Rx streams of view events. Each stream sets its listener on subscribe and removes it on
 * unsubscribe; subscribe on the main thread. A view has one click and one focus listener, so a
 * new subscription to those replaces the earlier one.
 */
public final class RxViews {

    private RxViews() {
    }

    /**
     * One null (Void) item per click.
     */
    public static Observable<Void> clicks(View view) {
        // BUFFER keeps every click when the subscriber falls behind, since each click counts.
        return Observable.create(emitter -> {
            view.setOnClickListener(v -> emitter.onNext(null));
            // Unsubscribing clears the view's only click listener, including one set after this
            // subscription by another subscription or by other code.
            emitter.setCancellation(() -> view.setOnClickListener(null));
        }, Emitter.BackpressureMode.BUFFER);
    }

    /**
     * The field's whole text after each change (not its text at subscription).
     */
    public static Observable<String> textChanges(TextView view) {
        // LATEST keeps only the newest text when the subscriber falls behind, which loses nothing
        // because each item is the whole text. A view holds a list of text watchers, so several
        // subscriptions can watch one field, and each removes only its own watcher.
        return Observable.create(emitter -> {
            SimpleTextWatcher watcher = new SimpleTextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    emitter.onNext(s.toString());
                }
            };
            view.addTextChangedListener(watcher);
            emitter.setCancellation(() -> view.removeTextChangedListener(watcher));
        }, Emitter.BackpressureMode.LATEST);
    }

    /**
     * True when the view gains the focus, false when it loses it.
     */
    public static Observable<Boolean> focusChanges(View view) {
        return Observable.create(emitter -> {
            // Unsubscribing clears the view's only focus listener, even one set later by another
            // subscriber.
            view.setOnFocusChangeListener((v, hasFocus) -> emitter.onNext(hasFocus));
            emitter.setCancellation(() -> view.setOnFocusChangeListener(null));
        }, Emitter.BackpressureMode.LATEST);
    }

    /**
     * Whether the field holds any text: its state at subscription, then after each change.
     */
    public static Observable<Boolean> filled(TextView view) {
        // defer reads the text at each subscription, not when filled is called. Example: a field
        // holding "abc" first gives true, and clearing it then gives false.
        return Observable.defer(() -> textChanges(view).startWith(view.getText().toString()))
                .map(text -> !TextUtils.isEmpty(text));
    }
}
