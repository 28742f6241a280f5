/*
 * Lays out its visible children in a fixed grid whose size comes from integer resources read once
 * in the constructor. onMeasure gives each child its cell as an AT_MOST bound. onLayout counts the
 * visible children and picks how many columns and rows to use (all of them in full-width mode). It
 * then centres that block in the layout and centres each child in its cell in row order. GONE
 * children take no cell and do not move the index.
 */
package com.infomir.stalkertv.extensions.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.infomir.ministraphones.R;

/**
 * Grid of launcher tiles, launcherColumnCount x launcherRowCount cells, filled row by row. Every
 * cell has the same size, so tiles look alike on every page. In full-width mode the grid spans the
 * whole layout and the tiles fill it from the first cell; otherwise only as many columns and rows
 * as the tiles need are used, centred in the layout.
 */
public class LauncherLayout2 extends ViewGroup {

    /**
     * Read from resources and final, so they do not change after construction; they divide the
     * width and height in both passes.
     */
    private final int columnCount;
    private final int rowCount;
    private boolean fullWidthMode;

    public LauncherLayout2(Context context, AttributeSet attrs) {
        super(context, attrs);
        columnCount = getResources().getInteger(R.integer.launcherColumnCount);
        rowCount = getResources().getInteger(R.integer.launcherRowCount);
    }

    /**
     * Only the layout pass depends on the mode, so requestLayout is enough to move the tiles.
     */
    public void setFullWidthMode(boolean fullWidthMode) {
        this.fullWidthMode = fullWidthMode;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Integer division: a width of 1000 over 3 columns gives cells 333 wide and leaves 1 pixel
        // over, which the centring offset in onLayout takes up.
        int cellWidth = width / columnCount;
        int cellHeight = height / rowCount;

        // Tiles get the cell as their bound; a LauncherButton squares itself within it.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.measure(
                        MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.AT_MOST),
                        MeasureSpec.makeMeasureSpec(cellHeight, MeasureSpec.AT_MOST));
            }
        }
        // The layout always takes the full size it is offered, whatever the children need.
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        int cellWidth = width / columnCount;
        int cellHeight = height / rowCount;

        int count = 0;
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).getVisibility() != GONE)
                count++;
        }

        int usedColumns = columnCount;
        int usedRows = rowCount;
        if (!fullWidthMode) {
            // Example: 5 tiles in a 4 by 3 grid use min(5, 4) = 4 columns and (5 + 3) / 4 = 2
            // rows; 2 tiles use 2 columns and 1 row. With no visible tiles both stay at 1, so the
            // index division below never divides by 0.
            usedColumns = Math.max(1, Math.min(count, columnCount));
            usedRows = Math.max(1, Math.min((count + usedColumns - 1) / usedColumns, rowCount));
        }
        // Offset that centres the used block; in full-width mode it is only the rounding rest, for
        // example (1000 - 3 * 333) / 2 = 0.
        int left = (width - usedColumns * cellWidth) / 2;
        int top = (height - usedRows * cellHeight) / 2;

        int index = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE)
                continue;
            // Filled row by row: with 4 used columns the fifth tile, index 4, goes to column 0 of
            // row 1.
            int column = index % usedColumns;
            int row = index / usedColumns;
            index++;

            // Each tile is centred in its cell.
            int childLeft = left + column * cellWidth + (cellWidth - child.getMeasuredWidth()) / 2;
            int childTop = top + row * cellHeight + (cellHeight - child.getMeasuredHeight()) / 2;
            child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
        }
    }
}
