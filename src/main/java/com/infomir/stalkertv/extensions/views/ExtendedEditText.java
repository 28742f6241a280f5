/*
 * Marks an invalid field by tinting its background instead of showing error text. The tint
 * replaces any earlier one, and false sets it to null, so the background falls back to its default
 * tint.
 */
package com.infomir.stalkertv.extensions.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import androidx.core.view.ViewCompat;

import com.google.android.material.color.MaterialColors;
import com.google.android.material.textfield.TextInputEditText;
import com.infomir.ministraphones.R;

/**
 * Text field that can be marked invalid without a message: setError(true) tints its background
 * with the theme's error colour, setError(false) gives back the normal tint.
 */
public class ExtendedEditText extends TextInputEditText {

    public ExtendedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setError(boolean error) {
        ViewCompat.setBackgroundTintList(this,
                error ? ColorStateList.valueOf(MaterialColors.getColor(this, R.attr.colorError)) : null);
    }
}
