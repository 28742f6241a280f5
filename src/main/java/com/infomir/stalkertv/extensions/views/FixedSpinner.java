/*
 * Adds a second listener, called after every setSelection(int), so picking the same item twice is
 * reported both times.
 */
package com.infomir.stalkertv.extensions.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.widget.AppCompatSpinner;

/**
 * Spinner that reports every pick of an item, the item already selected included; a plain Spinner
 * reports only a change of the selection. A pick from the drop-down goes through setSelection(int),
 * so the listener is told from there, after the selection is set.
 */
public class FixedSpinner extends AppCompatSpinner {

    private OnItemClickedListener onItemClickedListener;

    public FixedSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnItemClickedListener(OnItemClickedListener listener) {
        onItemClickedListener = listener;
    }

    @Override
    public void setSelection(int position) {
        // The selection is set first, so getSelectedView and the listener both see the new item.
        super.setSelection(position);
        // This also fires for setSelection calls made from code, not only for picks the user
        // makes.
        if (onItemClickedListener != null)
            onItemClickedListener.onItemClicked(this, getSelectedView(), position, getItemIdAtPosition(position));
    }

    public interface OnItemClickedListener {
        void onItemClicked(AdapterView<?> adapterView, View viewClicked, int position, long id);
    }
}
