/*
 * Watches focus across the whole window through a global focus listener that is added on attach
 * and removed on detach. For each change it walks up the parents of the old and new focus to see
 * whether they lie in this group. It calls onFocusLost when focus leaves the group.
 */
package com.infomir.stalkertv.extensions.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RadioGroup;

import unnamed.FocusLostAware;

/**
 * Radio group that reports through its FocusLostAware listener when focus moves from one of its
 * buttons to a view outside it (or to none). onFocusLost reports the same on demand.
 */
public class RadioGroupFocused extends RadioGroup {

    private FocusLostAware focusLostListener;

    /**
     * Runs for every focus change in the window, not only this group's; a move between two buttons
     * of the group reports nothing.
     */
    private final ViewTreeObserver.OnGlobalFocusChangeListener focusChangeListener = (oldFocus, newFocus) -> {
        if (isInside(oldFocus) && !isInside(newFocus)) {
            onFocusLost();
        }
    };

    public RadioGroupFocused(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFocusLostListener(FocusLostAware focusLostListener) {
        this.focusLostListener = focusLostListener;
    }

    public void onFocusLost() {
        if (focusLostListener != null) {
            focusLostListener.focusLost();
        }
    }

    private boolean isInside(View view) {
        // Climbs the parents until it meets this group or reaches the top, whose parent is not a
        // View.
        while (view != null) {
            if (view == this) {
                return true;
            }
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        return false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnGlobalFocusChangeListener(focusChangeListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removed on detach, so a detached group no longer reports focus changes of the window it
        // has left.
        getViewTreeObserver().removeOnGlobalFocusChangeListener(focusChangeListener);
        super.onDetachedFromWindow();
    }
}
