// Stand-in for androidx.percentlayout's PercentFrameLayout (the artifact is not served here).
// Called members only; the top-margin percent of each child is applied at measure time.
package androidx.percentlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class PercentFrameLayout extends FrameLayout {

  public PercentFrameLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public LayoutParams generateLayoutParams(AttributeSet attrs) {
    return new LayoutParams(getContext(), attrs);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int height = MeasureSpec.getSize(heightMeasureSpec);
    for (int i = 0; i < getChildCount(); i++) {
      View child = getChildAt(i);
      if (child.getLayoutParams() instanceof LayoutParams) {
        LayoutParams lp = (LayoutParams) child.getLayoutParams();
        if (lp.info.topMarginPercent >= 0) {
          // The library restores the child's own margin after layout; here this value stays.
          lp.topMargin = Math.round(height * lp.info.topMarginPercent);
        }
      }
    }
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }

  public static class LayoutParams extends FrameLayout.LayoutParams {
    private final PercentLayoutHelper.PercentLayoutInfo info = new PercentLayoutHelper.PercentLayoutInfo();

    /**
     * Reads no percent attributes from XML, unlike the library.
     */
    public LayoutParams(Context context, AttributeSet attrs) {
      super(context, attrs);
    }

    public PercentLayoutHelper.PercentLayoutInfo getPercentLayoutInfo() {
      return info;
    }
  }
}
