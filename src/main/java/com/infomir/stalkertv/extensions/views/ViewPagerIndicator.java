/*
 * setViewPager hooks a page listener and an adapter observer into the pager. A page change only
 * recolours the existing dots, while a data-set change first rebuilds one oval child per page and
 * then recolours. Each dot owns its GradientDrawable, which updateSelection recolours in place.
 */
package com.infomir.stalkertv.extensions.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

/**
 * Row of dots, one per page of a ViewPager, with the current page's dot in full white. The dots follow
 * the pager's page changes and its adapter's data-set changes.
 */
public class ViewPagerIndicator extends LinearLayout {

    private static final int SELECTED_COLOR = Color.WHITE;
    /**
     * White at alpha 0x66, so unselected dots show as translucent white.
     */
    private static final int UNSELECTED_COLOR = 0x66FFFFFF;

    /**
     * Dot size and margin in pixels, from 8 dp and 4 dp, truncated to whole pixels.
     */
    private final int dotSize;
    private final int dotMargin;

    private ViewPager pager;

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        dotSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        dotMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
    }

    /**
     * The pager must already have its adapter.
     */
    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateSelection();
            }
        });
        // The pager handles the change before this observer runs, so its current item is
        // already the new one.
        pager.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                buildDots();
            }
        });
        // Builds the dots at once for the adapter's current count; the observer only fires on
        // later changes.
        buildDots();
    }

    private void buildDots() {
        // All children are dropped and made again, so the dot count always matches getCount,
        // including no dots for an empty adapter.
        removeAllViews();
        int count = pager.getAdapter().getCount();
        for (int i = 0; i < count; i++) {
            View dot = new View(getContext());
            // Each dot gets its own drawable, so setting one dot's colour never changes another's.
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            dot.setBackground(shape);
            LayoutParams params = new LayoutParams(dotSize, dotSize);
            params.setMargins(dotMargin, dotMargin, dotMargin, dotMargin);
            addView(dot, params);
        }
        updateSelection();
    }

    private void updateSelection() {
        // Only the dot whose index equals the current item turns white; if the current item has no
        // dot, all dots stay translucent.
        int current = pager.getCurrentItem();
        for (int i = 0; i < getChildCount(); i++) {
            ((GradientDrawable) getChildAt(i).getBackground()).setColor(i == current ? SELECTED_COLOR : UNSELECTED_COLOR);
        }
    }
}
