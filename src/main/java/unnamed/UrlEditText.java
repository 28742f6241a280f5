/*
 * Sets the input type in the constructor, after the superclass has applied the XML attributes, so
 * it replaces any inputType given in the layout.
 */
package unnamed;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;

import com.google.android.material.textfield.TextInputEditText;

/**
 * Single-line field for a web address: the keyboard is the URL keyboard, without suggestions.
 */
public class UrlEditText extends TextInputEditText {

    public UrlEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI
                | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
    }
}
