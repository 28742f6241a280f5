/*
 * A custom view that holds an integer position and a tracking flag and draws both in onDraw. Touch
 * and key handlers move the position only through setValue, which clamps it and notifies. They
 * switch tracking only through setTracking, which reports start and stop. positionAt and onDraw
 * map between positions and x with the same track ends, padding plus thumb radius on each side, so
 * the thumb is drawn where a touch put it.
 */
package com.infomir.stalkertv.extensions.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

/**
 * Horizontal slider over the whole positions 0 to maxValue, drawn as a track filled up to a thumb
 * in the main colour. A touch drags the thumb. By keys, centre or Enter starts tracking and
 * pressed again stops it, Back stops it, and left and right move one position while tracking.
 * Every change of the position, set or dragged, is reported to the listener.
 */
public class Slider extends View {

    public interface PositionListener {
        void onTrackingStarted(Slider slider);
        void onTrackingStopped(Slider slider);
        void onPositionChanged(Slider slider, int position);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Track stroke and full thumb radius in pixels, from 2 dp and 8 dp at the display's density.
     */
    private final float trackHeight;
    private final float thumbRadius;

    /**
     * Zero until setMaxValue is called; while it is zero every value clamps to 0 and the thumb
     * stays at the track start.
     */
    private int maxValue;
    private int value;
    private int mainColor = Color.GREEN;
    private boolean tracking;
    private PositionListener listener;

    public Slider(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
        thumbRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        invalidate();
    }

    public void setMainColor(int color) {
        mainColor = color;
        invalidate();
    }

    /**
     * Clamped to 0..maxValue; the listener hears of it only when the position changes.
     */
    public void setValue(int value) {
        // Example: with maxValue 10, setValue(12) stores 10 and setValue(-1) stores 0, so left and
        // right at the ends change nothing and notify nothing.
        value = Math.max(0, Math.min(value, maxValue));
        if (this.value == value)
            return;
        this.value = value;
        invalidate();
        if (listener != null)
            listener.onPositionChanged(this, value);
    }

    public void setOnPositionChangeListener(PositionListener listener) {
        this.listener = listener;
    }

    private void setTracking(boolean tracking) {
        if (this.tracking == tracking)
            return;
        this.tracking = tracking;
        if (listener != null) {
            if (tracking)
                listener.onTrackingStarted(this);
            else
                listener.onTrackingStopped(this);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                // Centre and Enter toggle tracking, so the first press starts it and the second
                // stops it; both keys are always consumed.
                setTracking(!tracking);
                return true;
            case KeyEvent.KEYCODE_BACK:
                // Back is consumed only while tracking; otherwise it falls through to the default
                // handling.
                if (tracking) {
                    setTracking(false);
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                // Left and right move the position only while tracking; otherwise they fall
                // through to View's default handling.
                if (tracking) {
                    setValue(value - 1);
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (tracking) {
                    setValue(value + 1);
                    return true;
                }
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Stops the parent, such as a scrolling container, from taking over the gesture
                // while the thumb is dragged.
                getParent().requestDisallowInterceptTouchEvent(true);
                setTracking(true);
                setValue(positionAt(event.getX()));
                return true;
            case MotionEvent.ACTION_MOVE:
                setValue(positionAt(event.getX()));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The release point is applied before tracking stops, so the listener gets the
                // final position before onTrackingStopped.
                setValue(positionAt(event.getX()));
                setTracking(false);
                return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * The nearest position to x along the track.
     */
    private int positionAt(float x) {
        float start = getPaddingLeft() + thumbRadius;
        // Example: width 200, no padding and a thumb radius of 16 give start 16 and length 168; x
        // = 100 with maxValue 10 gives round(84 / 168 * 10) = 5.
        float length = getWidth() - getPaddingRight() - thumbRadius - start;
        // Before the view has a width, or when padding leaves no track, the position stays as it
        // is.
        if (length <= 0)
            return value;
        return Math.round((x - start) / length * maxValue);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Tall enough for the full thumb plus the vertical padding; resolveSize lets the parent's
        // spec limit or override it.
        int height = (int) (2 * thumbRadius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float start = getPaddingLeft() + thumbRadius;
        float end = getWidth() - getPaddingRight() - thumbRadius;
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        // Uses the same ends as positionAt, so value 5 of 10 puts the thumb halfway between start
        // and end; with maxValue 0 the thumb sits at start and there is no division by zero.
        float thumbX = maxValue > 0 ? start + (end - start) * value / maxValue : start;

        paint.setStrokeWidth(trackHeight);
        paint.setColor(Color.GRAY);
        // The grey rest of the track runs from the thumb to the end, then the main colour from the
        // start to the thumb, with one shared paint.
        canvas.drawLine(thumbX, y, end, y, paint);
        paint.setColor(mainColor);
        canvas.drawLine(start, y, thumbX, y, paint);
        // A larger thumb while tracking.
        canvas.drawCircle(thumbX, y, tracking ? thumbRadius : thumbRadius * 0.75f, paint);
    }
}
