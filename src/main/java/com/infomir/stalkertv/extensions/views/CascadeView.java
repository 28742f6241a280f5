/*
 * Builds its whole view tree in code. A horizontal row holds a vertical menu column and a vertical
 * central column, weighted 1 to 2, so the menu takes a third of the width. Each column has a title
 * above a body that fills the rest of its height, and the central title shares its bar with a
 * close button. The setters only recolour these parts and store nothing themselves.
 */
package com.infomir.stalkertv.extensions.views;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Two panes side by side: a menu (title over a body) and a central pane (title and close button
 * over a body). Each part's colour can be set, as AppUtils.applyCascadeTheme does with a portal's
 * colours.
 */
public class CascadeView extends LinearLayout {

    private TextView menuTitle;
    private FrameLayout menuBody;
    private LinearLayout centralTitleBar;
    private TextView centralTitle;
    private ImageView closeButton;
    private FrameLayout centralBody;

    public CascadeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);

        LinearLayout menu = new LinearLayout(context);
        menu.setOrientation(VERTICAL);
        menuTitle = new TextView(context);
        menuBody = new FrameLayout(context);
        menu.addView(menuTitle, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // A height of 0 with weight 1 lets the body take all the height the title leaves.
        menu.addView(menuBody, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        // Width 0 with weight 1 here, and weight 2 for the central column, splits the width one
        // third to two thirds; for example, 900 px becomes 300 px and 600 px.
        addView(menu, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));

        LinearLayout central = new LinearLayout(context);
        central.setOrientation(VERTICAL);
        centralTitleBar = new LinearLayout(context);
        centralTitleBar.setGravity(Gravity.CENTER_VERTICAL);
        centralTitle = new TextView(context);
        closeButton = new ImageView(context);
        // A platform icon, recoloured later by setCloseButtonColor.
        closeButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        closeButton.setClickable(true);
        // The title takes all the bar's free width, which pushes the close button to the bar's
        // right end.
        centralTitleBar.addView(centralTitle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        centralTitleBar.addView(closeButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        centralBody = new FrameLayout(context);
        central.addView(centralTitleBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        central.addView(centralBody, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        addView(central, new LayoutParams(0, LayoutParams.MATCH_PARENT, 2));
    }

    public void setCentralTitleBackgroundColor(int color) {
        // Colours the whole bar, behind both the title and the close button. The menu title, by
        // contrast, is coloured on its TextView alone.
        centralTitleBar.setBackgroundColor(color);
    }

    public void setCentralBackgroundColor(int color) {
        centralBody.setBackgroundColor(color);
    }

    public void setMenuBackgroundColor(int color) {
        menuBody.setBackgroundColor(color);
    }

    public void setMenuTitleBackgroundColor(int color) {
        menuTitle.setBackgroundColor(color);
    }

    public void setTitlesTextColor(int color) {
        menuTitle.setTextColor(color);
        centralTitle.setTextColor(color);
    }

    public void setCloseButtonColor(int color) {
        // SRC_ATOP keeps the icon's shape and alpha but replaces its colour.
        closeButton.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }
}
