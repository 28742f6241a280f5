/*
 * A square launcher tile that inflates its own layout and scales itself to 90%. Its button is
 * drawn as a top-to-bottom gradient from the chosen color to a darker shade, with an optional
 * title, icon, inner margin and numeric badge. Values come from XML attributes in init or from the
 * public setters. Each setter both stores its value and updates the child views, so
 * onRestoreInstanceState rebuilds the tile by replaying the setters with the values written in
 * onSaveInstanceState. onMeasure forces equal width and height.
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.infomir.ministraphones.R;

public class LauncherButton extends FrameLayout {

    /**
     * This is the side length used when the parent sets no limit in onMeasure: 100dp in pixels,
     * for example 300 px at density 3. Field initializers run after super(context), so
     * getResources is already usable here.
     */
    private final int defaultSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getResources().getDisplayMetrics());

    private TextView    titleView;
    private ImageView   iconView;
    private View        counterWrapper;
    private TextView    counterView;
    private View        buttonView;
    private View        buttonWrapper;

    private String  titleText;
    private int     iconResource;
    private int     buttonColor;
    private int     buttonPadding;
    /**
     * This is the fraction by which the gradient's bottom color is darkened. It is read from a
     * dimension resource, so it can differ per resource configuration. It is not saved in instance
     * state, because init reads it again.
     */
    private float   darkness;
    /**
     * The last badge value, kept only so it can be saved and restored.
     */
    private int     counter;

    private Context context;

    public LauncherButton(Context context) {
        super(context);
        init(null);
    }

    public LauncherButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        context = getContext();

        // Attaches the layout's children to this FrameLayout; every findViewById call below
        // depends on it.
        inflate(context, R.layout.view_launcher_button, this);
        setScaleX(0.9f);
        setScaleY(0.9f);

        // current theme darkness
        TypedValue value = new TypedValue();
        // Passing true resolves resource references to their final value before getFloat reads it.
        getResources().getValue(R.dimen.launcher_buttons_darkness, value, true);
        darkness = value.getFloat();

        titleView = findViewById(R.id.titleView);
        iconView = findViewById(R.id.iconView);

        buttonWrapper = findViewById(R.id.buttonWrapper);

        counterWrapper = findViewById(R.id.counterWrapper);
        counterView = findViewById(R.id.counterView);

        buttonView = findViewById(R.id.buttonView);

        // Makes the tile able to take focus when the user navigates with keys.
        setFocusable(true);

        // Without attributes (the code-only constructor), no setter runs here. The child views
        // keep their layout defaults until the caller invokes the setters.
        if (attrs != null) {
            // A missing title attribute gives null, which hides the title view.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LauncherButton);
            titleText = a.getString(R.styleable.LauncherButton_tileTitle);
            // The defaults are the current field values, which are still zero here. Missing
            // attributes therefore give no icon, a fully transparent color and no margin.
            iconResource = a.getResourceId(R.styleable.LauncherButton_tileSrc, iconResource);
            buttonColor = a.getColor(R.styleable.LauncherButton_tileColor, buttonColor);
            buttonPadding = a.getDimensionPixelSize(R.styleable.LauncherButton_tilePadding, buttonPadding);
            // The TypedArray must be recycled once read; its values are already copied into
            // fields.
            a.recycle();

            // update ui
            setTitleText(titleText);
            setIconResource(iconResource);
            setButtonColor(buttonColor);
            setButtonPadding(buttonPadding);
        }
    }

    /**
     * Scales each RGB channel by (1 - factor) and keeps alpha. For example, factor 0.2 turns a red
     * of 200 into 160. The compound assignment truncates each result back to int.
     */
    private int darkenColor(int color, float factor) {
        int alpha = Color.alpha(color);
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);

        red *= (1f - factor);
        green *= (1f - factor);
        blue *= (1f - factor);

        return Color.argb(alpha, red, green, blue);
    }

    // api

    public void setTitleText(String titleText) {
        this.titleText = titleText;
        // A null or empty title sets GONE, so the hidden title takes no space in the layout.
        if (TextUtils.isEmpty(this.titleText)) {
            titleView.setVisibility(GONE);
        } else {
            titleView.setText(this.titleText);
            titleView.setVisibility(VISIBLE);
        }
    }

    /**
     * The resource is resolved to text right away, so titleText and the saved state hold the
     * string, not the resource id.
     */
    public void setTitleText(int stringRes) {
        titleText = context.getString(stringRes);
        if (TextUtils.isEmpty(titleText)) {
            titleView.setVisibility(GONE);
        } else {
            titleView.setText(titleText);
            titleView.setVisibility(VISIBLE);
        }
    }

    public void setIconResource(int drawableRes) {
        this.iconResource = drawableRes;
        // An id of zero or below clears the icon instead of loading a drawable.
        Drawable drawable = this.iconResource > 0? AppUtils.getDrawable(getContext(), drawableRes) : null;
        iconView.setImageDrawable(drawable);
    }

    public void setButtonColor(int color) {
        buttonColor = color;
        // A new drawable is built on each call. The base color is the top end and the darkened
        // color is the bottom end.
        GradientDrawable background = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{
                color,
                darkenColor(color, darkness)
        });
        ViewCompat.setBackground(buttonView, background);
    }

    /**
     * @param paddingPx: a padding in Px (not in Dpi)
     */
    public void setButtonPadding(int paddingPx) {
        // Negative input is clamped to 0, so the margins are never negative.
        paddingPx = Math.max(paddingPx, 0);
        buttonPadding = paddingPx;
        // The margins are changed on the wrapper's existing layout params. requestLayout is needed
        // for the new margins to take effect.
        FrameLayout.LayoutParams params = (LayoutParams) buttonWrapper.getLayoutParams();
        params.leftMargin = paddingPx;
        params.rightMargin = paddingPx;
        params.topMargin = paddingPx;
        params.bottomMargin = paddingPx;
        buttonWrapper.requestLayout();
    }

    public void setCounter(int counterValue) {
        this.counter = counterValue;
        // A count of zero or below hides the badge. The text is only updated when the badge is
        // shown.
        if (counterValue <= 0) {
            counterWrapper.setVisibility(GONE);
        } else {
            counterWrapper.setVisibility(VISIBLE);
            counterView.setText(String.valueOf(counterValue));
        }
    }

    public void setSize(int size) {
        setMeasuredDimension(size, size);
        requestLayout();
        invalidate();
    }

    // overrides

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // UNSPECIFIED means the parent sets no limit, so defaultSize is used. AT_MOST and EXACTLY
        // both use the given size as the bound.
        int heightSize = heightMode != MeasureSpec.UNSPECIFIED ? MeasureSpec.getSize(heightMeasureSpec) : defaultSize;
        int widthSize = widthMode != MeasureSpec.UNSPECIFIED ? MeasureSpec.getSize(widthMeasureSpec) : defaultSize;

        // keep squared appearance
        int finalSize = Math.min(widthSize, heightSize);

        // The smaller side is passed as EXACTLY for both dimensions. For example, 300x200
        // available gives 200x200 for the frame and its children.
        super.onMeasure(
                MeasureSpec.makeMeasureSpec(finalSize, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(finalSize, MeasureSpec.EXACTLY)
        );
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // The superclass state is wrapped, so the framework's own view state is kept next to these
        // fields.
        Parcelable superState = super.onSaveInstanceState();
        SavedState savedState = new SavedState(superState);
        savedState.titleText = titleText;
        savedState.iconResource = iconResource;
        savedState.buttonColor = buttonColor;
        savedState.buttonPadding = buttonPadding;
        savedState.counter = counter;
        return savedState;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // State that this class did not create goes straight to the superclass.
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }

        SavedState savedState = (SavedState) state;
        // The superclass gets its own state first. The setters then reapply each saved value to
        // the child views.
        super.onRestoreInstanceState(savedState.getSuperState());

        setTitleText(savedState.titleText);
        setIconResource(savedState.iconResource);
        setButtonColor(savedState.buttonColor);
        setButtonPadding(savedState.buttonPadding);
        setCounter(savedState.counter);
    }

    /**
     * Parcelable holder for the tile's settings. The read order in the Parcel constructor must
     * match writeToParcel exactly: icon, title, color, padding, counter. Otherwise values land in
     * the wrong fields.
     */
    static final class SavedState extends BaseSavedState {

        /**
         * Parcelable requires this so the system can rebuild SavedState from a Parcel.
         */
        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        private String titleText;
        private int iconResource;
        private int buttonColor;
        private int buttonPadding;
        private int counter;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        public SavedState(Parcel in) {
            super(in);
            iconResource = in.readInt();
            titleText = in.readString();
            buttonColor = in.readInt();
            buttonPadding = in.readInt();
            counter = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel destination, int flags) {
            super.writeToParcel(destination, flags);
            destination.writeInt(iconResource);
            destination.writeString(titleText);
            destination.writeInt(buttonColor);
            destination.writeInt(buttonPadding);
            destination.writeInt(counter);
        }
    }
}
