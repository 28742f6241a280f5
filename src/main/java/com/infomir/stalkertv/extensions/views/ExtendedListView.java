/*
 * Keeps two outside views in step with its loading flag and its adapter's contents. Every change
 * that could affect them calls updateState, which recomputes both from scratch: a new view, a new
 * loading flag, a new adapter, or the adapter reporting changed data.
 */
package com.infomir.stalkertv.extensions.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * List with a progress bar shown while loading and an empty text shown when, not loading, the
 * adapter has no rows. Both views live outside the list and are only shown or hidden by it.
 */
public class ExtendedListView extends ListView {

    private TextView emptyTextView;
    private ProgressBar progressBar;
    private boolean loading;
    private ListAdapter adapter;

    /**
     * Registered only on the current adapter, so changes to that adapter's data refresh the two
     * views.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            updateState();
        }

        @Override
        public void onInvalidated() {
            updateState();
        }
    };

    public ExtendedListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEmptyTextView(TextView emptyTextView) {
        this.emptyTextView = emptyTextView;
        updateState();
    }

    public void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
        updateState();
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
        updateState();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The old adapter is unregistered first; otherwise it would keep calling back into this
        // list after being replaced.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        super.setAdapter(adapter);
        updateState();
    }

    private void updateState() {
        if (progressBar != null) {
            progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
        if (emptyTextView != null) {
            // A null adapter counts as empty, and loading always hides the empty text. Loading
            // true shows the progress bar and hides the text; loading false with 0 rows shows the
            // text and hides the progress bar.
            final boolean empty = adapter == null || adapter.isEmpty();
            emptyTextView.setVisibility(!loading && empty ? View.VISIBLE : View.GONE);
        }
    }
}
