/*
 * Keeps the field's text in the grouped key format. A text watcher rewrites the Editable after
 * every change with applyMask, and the formatting flag stops that rewrite from being formatted
 * again.
 */
package com.infomir.stalkertv.extensions.views;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;

import com.google.android.material.textfield.TextInputEditText;

import unnamed.SimpleTextWatcher;

/**
 * Licence key field. Whatever is typed or set is kept in the mask "#### #### #### ####": letters
 * and digits fill the '#' places, the spaces are put in by the field, other characters and
 * characters past the mask are dropped. A full key is 19 characters long (license_key_valid_length).
 */
public class MaskEditText extends TextInputEditText {

    private static final String MASK = "#### #### #### ####";

    /**
     * True while the watcher is replacing the text, because replace fires afterTextChanged again.
     */
    private boolean formatting;

    public MaskEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (formatting) {
                    return;
                }
                String masked = applyMask(s.toString());
                // Replacing only when the text differs leaves text that already fits untouched.
                if (!masked.contentEquals(s)) {
                    formatting = true;
                    s.replace(0, s.length(), masked);
                    formatting = false;
                }
            }
        });
    }

    private static String applyMask(String text) {
        // Example: "ab-12cd345" gives raw "ab12cd345" and masked "ab12 cd34 5". The loop stops
        // when raw runs out, so no trailing space is added. It also stops at the mask's end,
        // dropping the characters after the sixteenth.
        String raw = text.replaceAll("[^A-Za-z0-9]", "");
        StringBuilder masked = new StringBuilder();
        int next = 0;
        for (int i = 0; i < MASK.length() && next < raw.length(); i++) {
            char c = MASK.charAt(i);
            masked.append(c == '#' ? raw.charAt(next++) : c);
        }
        return masked.toString();
    }
}
