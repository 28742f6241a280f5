/*
 * Animates view height and alpha over a fixed 200 ms. expand and collapse both go through
 * animateHeight, which drives the layout height from a ValueAnimator and keeps one animator per
 * view in a static weak map. A new height animation cancels the view's earlier one. The cancelled
 * animation's end step is skipped, so quick opposite calls end with only the last call's layout.
 * Alpha uses the view's own property animator and does not use the map.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Short view animations: a height that opens or closes, an alpha that fades.
 */
public final class AnimationUtils {

    private static final long DURATION = 200;

    /**
     * The height animation running on each view, so a new one stops the earlier one.
     */
    private static final Map<View, Animator> running = new WeakHashMap<>();

    private AnimationUtils() {
    }

    /**
     * Shows the view and grows its height from its current one (0 when hidden) to targetHeight;
     * WRAP_CONTENT or MATCH_PARENT grow to the measured height and are set as the height at the
     * end.
     */
    public static void expand(View view, int targetHeight) {
        int endHeight = targetHeight;
        // Negative targets are the layout constants WRAP_CONTENT (-2) and MATCH_PARENT (-1), which
        // carry no pixel size, so the view is measured to get one.
        if (targetHeight < 0) {
            View parent = (View) view.getParent();
            // The width inside the parent's padding: for example, a 1080 px parent with 32 px
            // padding on each side gives 1016. Without a laid-out parent the width is 0, and the
            // measure is left unconstrained.
            int width = parent != null ? parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight() : 0;
            int widthSpec = width > 0
                    ? View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY)
                    : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            view.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            endHeight = view.getMeasuredHeight();
        }
        // A hidden view starts from 0, while a visible one continues from its drawn height, so
        // expanding a half-collapsed view does not jump.
        int startHeight = view.getVisibility() == View.VISIBLE ? view.getHeight() : 0;
        // The height is pinned before the view turns visible, so it does not flash at full size
        // for a frame.
        view.getLayoutParams().height = startHeight;
        view.setVisibility(View.VISIBLE);
        animateHeight(view, startHeight, endHeight, () -> {
            // Restores the real target, so a WRAP_CONTENT view keeps following its content instead
            // of staying at the measured pixel height.
            view.getLayoutParams().height = targetHeight;
            view.requestLayout();
        });
    }

    /**
     * Shrinks the view's height to 0, then hides it (GONE) and gives it back its own height.
     */
    public static void collapse(View view) {
        int height = view.getLayoutParams().height;
        // A stored height of 0 would bring the view back empty on its next show, so WRAP_CONTENT
        // is restored in its place.
        if (height == 0) {
            height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        final int ownHeight = height;
        // Starts from the drawn height, not the params, so a WRAP_CONTENT view collapses from its
        // real size.
        animateHeight(view, view.getHeight(), 0, () -> {
            view.setVisibility(View.GONE);
            view.getLayoutParams().height = ownHeight;
            view.requestLayout();
        });
    }

    /**
     * Fades the view's alpha to the given value.
     */
    public static void setAlpha(View view, float alpha) {
        // animate() replaces any alpha animation already running on the view, so repeated calls
        // need no tracking.
        view.animate().alpha(alpha).setDuration(DURATION).start();
    }

    private static void animateHeight(View view, int from, int to, Runnable onEnd) {
        // cancel() fires onAnimationCancel and then onAnimationEnd on the old animator; its
        // cancelled flag keeps that end from running the old call's final step.
        Animator previous = running.remove(view);
        if (previous != null) {
            previous.cancel();
        }
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(DURATION);
        animator.addUpdateListener(animation -> {
            // The params are written and layout requested on every frame, so parents reflow around
            // the changing height.
            view.getLayoutParams().height = (Integer) animation.getAnimatedValue();
            view.requestLayout();
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled) {
                    running.remove(view);
                    onEnd.run();
                }
            }
        });
        running.put(view, animator);
        animator.start();
    }
}
