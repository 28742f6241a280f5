/*
 * Adds nothing to AppCompatRadioButton but its own type, with one constructor for code and one for
 * layout inflation.
 */
package com.infomir.stalkertv.extensions.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;

/**
 * One choice of a side menu or of a player settings page, checked within its RadioGroup.
 */
public class MenuRadioButton extends AppCompatRadioButton {

    public MenuRadioButton(Context context) {
        super(context);
    }

    public MenuRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
