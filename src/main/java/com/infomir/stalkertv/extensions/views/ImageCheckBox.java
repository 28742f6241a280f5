/*
 * A clickable image view that keeps a checked flag. performClick toggles it through setChecked,
 * which refreshes the drawable state so onCreateDrawableState can add state_checked, and then
 * calls the listener. The flag is saved in a Bundle next to the parent's state and read back from
 * it.
 */
package com.infomir.stalkertv.extensions.views;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.widget.Checkable;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image that is checked or not: a click toggles it, its drawable sees the checked state, and
 * the listener hears every change. The state is kept across view recreation (the view needs an
 * id); restoring it does not call the listener.
 */
public class ImageCheckBox extends AppCompatImageView implements Checkable {

    /**
     * Merged into the drawable state while checked, so a state-list drawable with a state_checked
     * item picks its checked image.
     */
    private static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};

    private boolean checked;
    private OnCheckedChangeListener listener;

    public ImageCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A plain image view does not take clicks, so without this performClick and the toggle
        // would never run.
        setClickable(true);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void setChecked(boolean checked) {
        // Setting the same value returns early, so setChecked(true) called twice calls the
        // listener once.
        if (this.checked == checked) {
            return;
        }
        this.checked = checked;
        refreshDrawableState();
        if (listener != null) {
            listener.onCheckedChanged(this, checked);
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    public boolean performClick() {
        toggle();
        // The toggle runs before super, so any OnClickListener already sees the new state.
        return super.performClick();
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is asked for so mergeDrawableStates has room to write state_checked into
        // the array.
        int[] state = super.onCreateDrawableState(extraSpace + 1);
        if (checked) {
            mergeDrawableStates(state, CHECKED_STATE_SET);
        }
        return state;
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle state = new Bundle();
        state.putParcelable("superState", super.onSaveInstanceState());
        state.putBoolean("checked", checked);
        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        Bundle bundle = (Bundle) state;
        super.onRestoreInstanceState(bundle.getParcelable("superState"));
        // Assigned to the field rather than through setChecked; refreshDrawableState is still
        // needed for the drawable to show the restored state.
        checked = bundle.getBoolean("checked");
        refreshDrawableState();
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(ImageCheckBox checkBox, boolean isChecked);
    }
}
