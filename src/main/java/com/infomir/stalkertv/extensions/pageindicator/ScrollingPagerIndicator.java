/*
 * Draws a row of dots for a pager's pages, at most five at once, and follows the pager's
 * scrolling. attachToPager stores the pager and adds a listener that records the page and the
 * fraction scrolled, then redraws. onDraw reads the adapter's count on every pass, picks the
 * window of dots to show, and blends colour and size between the current dot and the next by that
 * fraction. Nothing is drawn until a pager is attached.
 */
package com.infomir.stalkertv.extensions.pageindicator;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.core.graphics.ColorUtils;
import androidx.viewpager.widget.ViewPager;

/**
 * Dots for the pages of a ViewPager. At most VISIBLE_DOT_COUNT dots are shown; with more pages the
 * row scrolls so that the current page's dot stays in view. The selection moves between two dots
 * as the pager is dragged, in the theme's accent colour.
 */
public class ScrollingPagerIndicator extends View {

    private static final int VISIBLE_DOT_COUNT = 5;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float dotRadius;
    private final float selectedDotRadius;
    private final float spacing;
    private final int selectedColor;
    private final int dotColor;

    private ViewPager pager;
    private int position;
    private float offset;

    public ScrollingPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 3 dp, 4 dp and 16 dp are converted to pixels for this screen's density.
        dotRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
        selectedDotRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        spacing = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        TypedArray a = context.obtainStyledAttributes(new int[] {android.R.attr.colorAccent});
        // Grey is used when the theme has no accent colour. Unselected dots use the same colour at
        // alpha 0x55.
        selectedColor = a.getColor(0, 0xFF808080);
        a.recycle();
        dotColor = ColorUtils.setAlphaComponent(selectedColor, 0x55);
    }

    /**
     * The pager must already have its adapter.
     */
    public void attachToPager(ViewPager pager) {
        this.pager = pager;
        position = pager.getCurrentItem();
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // position is the page on the left of the scroll, and positionOffset is the
                // fraction moved toward the next page, in [0, 1). At rest it is the current page
                // with an offset of 0.
                ScrollingPagerIndicator.this.position = position;
                offset = positionOffset;
                invalidate();
            }
        });
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Always wide enough for five dot slots, whatever the page count; fewer dots are centred
        // within that width.
        int width = (int) (VISIBLE_DOT_COUNT * spacing) + getPaddingLeft() + getPaddingRight();
        int height = (int) (2 * selectedDotRadius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (pager == null)
            return;
        // The count is read on each draw, so a change in the adapter shows on the next redraw. A
        // count of 0 gives visible 0, and nothing is drawn.
        int count = pager.getAdapter().getCount();
        int visible = Math.min(count, VISIBLE_DOT_COUNT);
        // The window of shown dots is centred on the nearer of the two pages being scrolled
        // between, and clamped to the ends of the row.
        int center = offset < 0.5f ? position : position + 1;
        // With 10 pages and visible 5, a centre of 1 gives 1 - 2 = -1, clamped to 0, so dots 0 to
        // 4 show. A centre of 8 gives 6, capped at 10 - 5 = 5, so dots 5 to 9 show.
        int first = Math.max(0, Math.min(center - visible / 2, count - visible));

        // Centres the visible slots within the width left inside the padding.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - visible * spacing) / 2;
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = first; i < first + visible; i++) {
            // 1 for the current page, shifting to the next page's dot as the pager is dragged.
            float selection = 0f;
            // Example: at position 2 with offset 0.25, dot 2 gets selection 0.75, dot 3 gets 0.25,
            // and every other dot gets 0.
            if (i == position)
                selection = 1f - offset;
            else if (i == position + 1)
                selection = offset;
            paint.setColor(ColorUtils.blendARGB(dotColor, selectedColor, selection));
            // The radius grows linearly from 3 dp at selection 0 to 4 dp at selection 1.
            float radius = dotRadius + (selectedDotRadius - dotRadius) * selection;
            // Each dot sits in the middle of its own slot, one spacing wide.
            canvas.drawCircle(left + (i - first) * spacing + spacing / 2, y, radius, paint);
        }
    }
}
